/*
 * Player event callbacks: completion with the MediaPlayer, the index of the playing item, and
 * progress as an int.
 */
package com.valratro.library.xinterface;

import android.media.MediaPlayer;

public interface CustomerMediaPlayerListener {

    //播放完成
    void onPlayerCompletion(MediaPlayer mediaPlayer);

    //正在播放--position 正在播放的位置
    void onPlayingItemListener(int position);

    //播放进度
    void onPlayingProgressChanged(int progress);
}
