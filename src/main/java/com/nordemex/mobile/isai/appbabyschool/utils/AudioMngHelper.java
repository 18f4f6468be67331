package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads and sets the media (music stream) volume on a 0 to 100 scale.
 */
public class AudioMngHelper {

    private AudioManager mAudioManager;

    public AudioMngHelper(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int get100CurrentVolume() {
        // Integer math truncates, so step 4 of 15 gives 26. Multiplying before dividing keeps
        // small steps from rounding to 0.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100
                / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Rounds up to the next volume step, so any value above 0 unmutes. For example, 25 with 15
     * steps gives step 4.
     */
    public void setVoice100(int num) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 100d makes this a floating division. In integer math 25 * 15 / 100 is 3, and ceil could
        // no longer round up to 4.
        int volume = (int) Math.ceil(num * max / 100d);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
