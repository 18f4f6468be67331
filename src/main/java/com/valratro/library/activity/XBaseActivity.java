package com.valratro.library.activity;

import android.app.Activity;

/**
 * Base of the library's demo screens; it adds nothing to Activity.
 */
public class XBaseActivity extends Activity {
}
