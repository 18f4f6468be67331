/*
 * Records one camera clip into the app's external Movies folder and returns its file URI as the
 * activity result. onCreate picks a 1080p profile, falling back to low quality, and builds a
 * VideoRecordingManager whose handler reports mIsRecording. It also sizes the preview to the
 * screen width and shows the full countdown. The first button press starts recording and the tick
 * loop. A second press, or the countdown reaching zero, saves the file, requests a media scan and
 * finishes. onStop stops an unsaved recording and deletes its file.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.skd.androidrecording.video.AdaptiveSurfaceView;
import com.skd.androidrecording.video.CameraHelper;
import com.skd.androidrecording.video.VideoRecordingHandler;
import com.skd.androidrecording.video.VideoRecordingManager;
import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoRecordingActivity extends BaseActivity implements View.OnClickListener {
    private AdaptiveSurfaceView mVideoView;
    private TextView mTimerTextView;
    private Button mRecordButton;

    private File mOutputFile;
    private VideoRecordingManager mRecordingManager;
    private boolean mIsRecording;

    private long mStartTime = 0;
    private Handler mHandler = new Handler();
    /**
     * The first run records the start time, then reschedules itself every 100 ms for as long as
     * tick reports time left.
     */
    private Runnable mTickExecutor = new Runnable() {
        @Override
        public void run() {
            if (mStartTime == 0) {
                mStartTime = SystemClock.elapsedRealtime();
            }

            if (tick()) {
                mHandler.postDelayed(mTickExecutor, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recording);

        mVideoView = (AdaptiveSurfaceView) findViewById(R.id.videoView);
        mTimerTextView = (TextView) findViewById(R.id.timer);
        mRecordButton = (Button) findViewById(R.id.record_button);
        mRecordButton.setOnClickListener(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        CamcorderProfile profile;
        try {
            // If the 1080p profile can't be obtained for the default camera, the catch falls back
            // to the low-quality profile.
            profile = CamcorderProfile.get(CameraHelper.getDefaultCameraID(), CamcorderProfile.QUALITY_1080P);
        } catch (RuntimeException e) {
            profile = CamcorderProfile.get(CameraHelper.getDefaultCameraID(), CamcorderProfile.QUALITY_LOW);
        }

        mRecordingManager = new VideoRecordingManager(profile, mVideoView, new VideoRecordingHandler() {

            @Override
            public boolean onPrepareRecording() {
                return mIsRecording;
            }

            @Override
            public int getDisplayRotation() {
                return 0;
            }
        });

        initView();
        setHeaderTitle(getString(R.string.record_video));
        hiddenHeaderRightBtn();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        params.width = size.x;
        // Height uses frame width over frame height for a portrait preview. Example: a 1080-wide
        // screen and a 1920x1080 profile give 1080 * 1920 / 1080 = 1920.
        params.height = size.x * profile.videoFrameWidth / profile.videoFrameHeight;
        mVideoView.setLayoutParams(params);

        // mStartTime is still 0 here, so the timer shows the full VIDEO_MAX_DURATION.
        tick();
    }

    @Override
    protected void onStop() {
        // Leaving the screen mid-recording discards the clip, because saveFile is false.
        if (mIsRecording && mRecordingManager != null) {
            stopRecording(false);
        }

        super.onStop();
    }

    private void startRecording() {
        mOutputFile = getOutputFile();
        mOutputFile.getParentFile().mkdirs();
        try {
            mRecordingManager.startRecording(mOutputFile.getAbsolutePath());
            // The first tick runs after 600 ms, and mStartTime is taken then, so the countdown
            // starts from that moment.
            mHandler.postDelayed(mTickExecutor, 150*4);
        } catch (Exception e) {
            e.printStackTrace();
            // A null output file tells onClick that the start failed.
            mOutputFile = null;
        }
    }

    /**
     * Clears the flag and the start time and stops the tick loop. The manager is nulled after
     * stopping, so this activity cannot record again. The file is deleted only when saveFile is
     * false.
     */
    protected void stopRecording(boolean saveFile) {
        mIsRecording = false;
        if (mRecordingManager != null) {
            mRecordingManager.stopRecording();
            mRecordingManager = null;
        }

        mStartTime = 0;
        mHandler.removeCallbacks(mTickExecutor);
        if (!saveFile && mOutputFile != null) {
            mOutputFile.delete();
        }
    }

    private File getOutputFile() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        File outDir = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // File name pattern is "RECORDING_" + yyMMdd_HHmmss + ".mp4", inside Movies/Video_Recorder
        // under the app's external files directory.
        return new File(outDir + "/Video_Recorder/" + "RECORDING_" + dateFormat.format(new Date()) + ".mp4");
    }

    private boolean tick() {
        // Remaining milliseconds. Example: VIDEO_MAX_DURATION 60 with 12.5 s elapsed gives 47500,
        // shown as "0:47".
        long time = VIDEO_MAX_DURATION *1000 - (mStartTime > 0 ? (SystemClock.elapsedRealtime() - mStartTime) : 0);
        int minutes = (int) (time / (60 * 1000));
        int seconds = (int) (time / 1000) % 60;
        int sectionSeconds = (int) (time / 100) % 10;

        if (time < 0) {
            time = 0;
        }

        mTimerTextView.setText("" + minutes + ":" + (seconds < 10 ? "0" + seconds : seconds));
        // At zero, a running recording is stopped and saved through the button's click path.
        // Returning false ends the tick loop.
        if (time <= 0) {
            if (mIsRecording) {
                mRecordButton.performClick();;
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
                    // The saved file's URI is broadcast for media scanning and returned to the
                    // caller as the result data.
                    Uri uri = Uri.parse("file://" + mOutputFile.getAbsolutePath());
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    setResult(RESULT_OK, new Intent().setData(uri));
                    finish();
                } else {
                    mRecordButton.setText(R.string.save_record);
                    startRecording();
                    // Set after startRecording, so onPrepareRecording still sees false while the
                    // manager is starting; a failed start leaves this flag false.
                    mIsRecording = mOutputFile != null;
                }
                break;
        }
    }
}
