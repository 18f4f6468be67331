/*
 * Records microphone audio into an MPEG-4/AAC file under the app's external music folder and shows
 * a countdown of the time left. One button toggles the flow. The first press builds and starts a
 * MediaRecorder and marks the activity as recording. The second press stops it, keeps the file,
 * asks the media scanner to index it, returns its URI as the result and finishes. While recording,
 * a Handler runs tick every 100 ms; tick refreshes the countdown, samples the amplitude and
 * presses the button itself when time runs out. Leaving the screen mid-recording stops the
 * recorder and deletes the partial file.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecordingActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTimerTextView;
    private Button mRecordButton;
    private MediaRecorder mRecorder;
    private File mOutputFile;
    private long mStartTime = 0L;
    private boolean mIsRecording;
    /**
     * Ring buffer of max-amplitude readings, filled one per tick while a recorder exists; the
     * index wraps from 99 back to 0.
     */
    private int[] amplitudes = new int[100];
    private int amplitudeIndex = 0;

    private Handler mHandler = new Handler();

    /**
     * Re-posts itself every 100 ms for as long as tick returns true; stopRecording removes any
     * pending run.
     */
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            if (tick()) {
                mHandler.postDelayed(mTickExecutor, 100);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_recording);

        mTimerTextView = (TextView) findViewById(R.id.timer);

        mRecordButton = (Button) findViewById(R.id.record_button);
        mRecordButton.setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();

        setHeaderTitle(getString(R.string.record_audio));
        hiddenHeaderRightBtn();

        // With mStartTime still 0 this shows the full allowed duration before recording starts;
        // nothing re-posts it here.
        tick();
    }

    @Override
    protected void onStop() {
        // A screen that stops mid-recording discards the take, because stopRecording(false)
        // deletes the output file.
        if (mIsRecording && mRecorder != null) {
            stopRecording(false);
        }

        super.onStop();
    }

    private void startRecording() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        mOutputFile = getOutputFile();
        // Creates the Voice_Recorder subfolder if it does not exist; the result of mkdirs is
        // ignored.
        mOutputFile.getParentFile().mkdirs();
        mRecorder.setOutputFile(mOutputFile.getAbsolutePath());

        try {
            mRecorder.prepare();
            mRecorder.start();
            // The countdown base and tick loop are set only after start succeeds; on IOException
            // the failure is just logged and no timer is posted.
            mStartTime = SystemClock.elapsedRealtime();
            mHandler.postDelayed(mTickExecutor, 100);

            Log.d("Voice Recorder", "started recording to " + mOutputFile.getAbsolutePath());
        } catch (IOException e) {
            Log.e("Voice Recorder", "prepare() failed " + e.getMessage());
        }
    }

    /**
     * Clears the recording flag first; stop() may throw a RuntimeException, which is swallowed,
     * and release in finally frees the recorder either way.
     */
    protected void stopRecording(boolean saveFile) {
        mIsRecording = false;
        if (mRecorder != null) {
            try{
                mRecorder.stop();
            } catch(RuntimeException e) {
            }finally {
                mRecorder.release();
                mRecorder = null;
            }
        }

        // remove timer callback
        mStartTime = 0;
        mHandler.removeCallbacks(mTickExecutor);


        // Deletes the file only when the take is discarded; a saved take keeps mOutputFile so
        // onClick can build its URI.
        if (saveFile == false && mOutputFile != null) {
            mOutputFile.delete();
        }



    }

    private File getOutputFile() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File musicDir = cw.getExternalFilesDir(Environment.DIRECTORY_MUSIC);

        // The name carries the current time, e.g. a recording started at 14:05:09 ends in
        // _140509.mp3 after the yyMMdd part.
        return new File(musicDir + "/Voice_Recorder/RECORDING_"+simpleDateFormat.format(new Date())+".mp3");
    }

    private boolean tick() {
        // Example with a 60 s limit and 15,500 ms elapsed: millis is 44,500, giving 0 minutes and
        // 44 seconds, shown as "0:44".
        long duration = mStartTime > 0 ? SystemClock.elapsedRealtime() - mStartTime : 0;
        long millis = AUDIO_MAX_DURATION * 1000 - duration;
        int minutes = (int) (millis / 60000);
        int seconds = (int) (millis / 1000) % 60;
        int milliseconds = (int) (millis / 100) % 10;

        mTimerTextView.setText(""+minutes+":"+(seconds < 10 ? "0"+seconds : seconds));

        if(mRecorder != null) {
            amplitudes[amplitudeIndex] = mRecorder.getMaxAmplitude();
            if (amplitudeIndex >= (amplitudes.length - 1) ) {
                amplitudeIndex = 0;
            }else{
                amplitudeIndex++;
            }
        }

        // Once time is up, a running recording is ended through performClick, so it follows the
        // same save-and-finish path as a user tap; returning false stops the loop.
        if (millis <= 0) {
            if (mIsRecording) {
                mRecordButton.performClick();
            }

            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                if (mIsRecording) {
                    stopRecording(true);

                    // The same file URI is used for the scanner broadcast and as the data of the
                    // returned result.
                    Uri audioUri = Uri.parse("file://" + mOutputFile.getAbsolutePath());

                    // ask the media scanner to index the new recording
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, audioUri));

                    setResult(RESULT_OK, new Intent().setData(audioUri));
                    finish();
                } else {
                    mRecordButton.setText(R.string.save_record);
                    startRecording();
                    mIsRecording = true;
                }
                break;

        }
    }
}
