package com.valratro.library.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.valratro.library.R;

/**
 * 标题进度加载框
 */

public class BaseProgressDialog {
    /**
     * A single shared dialog for the whole app; showing again reuses it, so only one loading
     * dialog exists at a time.
     */
    public static ProgressDialog proDialog;

    public static void showDialog(Context context, String title) {

        // The first caller's context owns the dialog until closeDialog or until that activity
        // finishes; later calls with other contexts still show it there while it is alive.
        if (proDialog == null || (proDialog.getOwnerActivity() != null
                && proDialog.getOwnerActivity().isFinishing())) {
            proDialog = new ProgressDialog(context);
            if (context instanceof Activity)
                proDialog.setOwnerActivity((Activity) context);
        }

        proDialog.setMessage(title);
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so it stays on screen until closeDialog is called.
        proDialog.setCancelable(false);
        proDialog.show();
    }

    public static void showDialog(Context context, int title) {
        showDialog(context, context.getResources().getString(title));
    }

    public static void showDialog(Context contex) {
        showDialog(contex, R.string.xcustom_loading);
    }

    public static void closeDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
            // Cleared so the next show builds a new dialog with the caller's context.
            proDialog = null;
        }
    }
}
