package com.nordemex.mobile.isai.appbabyschool.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * MediaPlayer wrapper for the digital-teaching audio and video screens. A url starts playing as
 * soon as it is prepared, and while it plays the position (ms) goes to the listener every second.
 * Video screens set the display on mMediaPlayer directly.
 */
public class CustomerMediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final int PROGRESS_INTERVAL = 1000;

    /**
     * The display set by the caller, kept because reset() drops it and the next url needs it.
     */
    private SurfaceHolder mDisplay;

    public MediaPlayer mMediaPlayer = new MediaPlayer() {
        @Override
        public void setDisplay(SurfaceHolder sh) {
            // Every setDisplay call, from outside or from playerMedia, passes through here, so
            // mDisplay always holds the last surface.
            mDisplay = sh;
            super.setDisplay(sh);
        }
    };

    private CustomerMediaPlayerListener mListener;

    /**
     * Bound to the Looper of the constructing thread. The progress runnable runs there, and a
     * thread without a Looper throws here.
     */
    private Handler mHandler = new Handler();
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer.isPlaying() && mListener != null) {
                mListener.onCustomerPlayerProgress(mMediaPlayer.getCurrentPosition());
            }
            // Reposts itself even while paused, so progress resumes after onPlayerStart. Only
            // removeCallbacks in playerMedia or ClearPlayer stops it.
            mHandler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public interface CustomerMediaPlayerListener {
        void onCustomerPlayerPrepared(MediaPlayer mediaPlayer);

        void onCustomerPlayerProgress(int progress);

        void onCustomerPlayerCompletion(MediaPlayer mediaPlayer);
    }

    public CustomerMediaPlayer(Context context) {
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
    }

    public void setOnCustomerMediaPlayerListener(CustomerMediaPlayerListener listener) {
        mListener = listener;
    }

    /**
     * Stops whatever plays and loads url; playback starts in onPrepared.
     */
    public void playerMedia(String url) {
        // Removed first, so the old loop does not keep running alongside the one posted again in
        // onPrepared.
        mHandler.removeCallbacks(mProgressRunnable);
        try {
            // reset() returns the player to idle, which setDataSource requires. It also drops the
            // display, which is why mDisplay is set again.
            mMediaPlayer.reset();
            if (mDisplay != null) {
                mMediaPlayer.setDisplay(mDisplay);
            }
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            // Only IOException is caught. The player then stays idle and no prepared callback
            // follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Started before the listener runs, so the listener sees a playing player.
        mp.start();
        if (mListener != null) {
            mListener.onCustomerPlayerPrepared(mp);
        }
        // Posted rather than run, so the first progress report comes after this callback returns.
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mListener != null) {
            mListener.onCustomerPlayerCompletion(mp);
        }
    }

    public void onPlayerPause() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    public void onPlayerStart() {
        // After a completion, this restarts from the beginning.
        mMediaPlayer.start();
    }

    public boolean getIsPlayering() {
        return mMediaPlayer.isPlaying();
    }

    public void setSeekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    /**
     * Releases the player; the object cannot be used afterwards.
     */
    public void ClearPlayer() {
        // Removed before release, since the runnable would otherwise call isPlaying on a released
        // player.
        mHandler.removeCallbacks(mProgressRunnable);
        mMediaPlayer.release();
    }
}
