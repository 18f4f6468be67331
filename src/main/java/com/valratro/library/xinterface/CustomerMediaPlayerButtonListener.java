/*
 * Callbacks for a player's play and pause buttons, each given the clicked view.
 */
package com.valratro.library.xinterface;

import android.view.View;

public interface CustomerMediaPlayerButtonListener {
    void PlayerPlayBtnClick(View playerPlayBtn);

    void PlayerPauseBtnClick(View playerPauseBtn);
}
