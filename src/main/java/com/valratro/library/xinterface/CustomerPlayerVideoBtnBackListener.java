/*
 * Single no-argument callback for a player's back action.
 */
package com.valratro.library.xinterface;

public interface CustomerPlayerVideoBtnBackListener {
    void onPlayerBack();
}
