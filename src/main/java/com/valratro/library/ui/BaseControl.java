/*
 * Static helper that shows a short toast; call it from the main thread.
 */
package com.valratro.library.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 通用控件方法
 */
public class BaseControl {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
