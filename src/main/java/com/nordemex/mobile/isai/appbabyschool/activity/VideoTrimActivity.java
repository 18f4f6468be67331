/*
 * Trims the video at the "VIDEO_FILE_PATH" extra with K4LVideoTrimmer, limited to the
 * TRIM_MAX_DURATION extra. The trimmed output goes under the app's external Movies folder.
 * getResult requests a media scan and returns the new URI with RESULT_OK, and cancelAction returns
 * RESULT_CANCELED.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.nordemex.mobile.isai.appbabyschool.R;

import life.knowledge4.videotrimmer.K4LVideoTrimmer;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class VideoTrimActivity extends BaseActivity implements OnTrimVideoListener {
    public static final String TRIM_MAX_DURATION = "TRIM_MAX_DURATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        Uri videoUri = Uri.parse(getIntent().getStringExtra("VIDEO_FILE_PATH"));
        // Uses 180 when the caller omits the extra.
        int maxDuration = getIntent().getIntExtra(TRIM_MAX_DURATION, 180);

        K4LVideoTrimmer trimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (trimmer != null) {
            trimmer.setOnTrimVideoListener(this);
            trimmer.setMaxDuration(maxDuration);
            trimmer.setDestinationPath(getDestinationPath());
            trimmer.setVideoURI(videoUri);
        }
    }

    @Override
    public void getResult(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri);
        sendBroadcast(intent);
        setResult(RESULT_OK, new Intent().setData(uri));
        finish();
    }

    @Override
    public void cancelAction() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private String getDestinationPath() {
        // The string ends with the "TRIM_" name prefix rather than a separator, and it is passed
        // to the trimmer as it is.
        return new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/Video_Recorder/TRIM_";
    }
}
