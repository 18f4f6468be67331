/*
 * Single callback that receives one int value from a media player.
 */
package com.valratro.library.xinterface;

public interface CustomMdeiaPlayerDurationListener {
    void CurrentPlayerDuration(int CurrentPlayerDuration);
}
