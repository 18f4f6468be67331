/*
 * Base RxJava subscriber that can dismiss the shared activity dialog when a stream ends, and shows
 * a short toast for errors.
 */
package com.nordemex.mobile.isai.appbabyschool.network;

import android.content.Context;
import android.widget.Toast;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BaseActivity;

import java.net.ConnectException;
import java.net.UnknownHostException;

import rx.Subscriber;

public abstract class BaseSubscriber<T> extends Subscriber<T> {
    private Context mContext;
    private boolean mAutoDismissDialog = false;

    public BaseSubscriber(Context context, boolean autoDismissDialog) {
        if (context != null) {
            // Only the application context is kept; with a null context, errors still close the
            // dialog but show no toast.
            mContext = context.getApplicationContext();
        }
        mAutoDismissDialog = autoDismissDialog;
    }

    @Override
    public void onCompleted() {
        if (mAutoDismissDialog) {
            BaseActivity.dismissDialog();
        }
    }

    @Override
    public void onError(Throwable e) {
        // RxJava does not call onCompleted after onError, so it is called here to close the
        // dialog.
        onCompleted();

        if (mContext == null) {
            return;
        }

        // A refused connection and an unknown host each get their own message; any other error
        // shows the exception message.
        if (e instanceof ConnectException) {
            Toast.makeText(mContext, R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        } else if (e instanceof UnknownHostException) {
            Toast.makeText(mContext, R.string.no_connection_error2, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
