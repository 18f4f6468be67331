/*
 * Activity whose onCreate only calls the base implementation and sets no content view.
 */
package com.valratro.library.activity;

import android.app.Activity;
import android.os.Bundle;

public class VideoRecorderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
