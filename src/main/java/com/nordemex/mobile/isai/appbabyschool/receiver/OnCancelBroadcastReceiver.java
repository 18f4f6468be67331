package com.nordemex.mobile.isai.appbabyschool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;

/**
 * Delete intent of the push notifications: a dismissed notification takes back the badge count
 * its arrival added.
 */
public class OnCancelBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is missing, 0 is used and passed on to clearNotifications as it is.
        int notifyId = intent.getIntExtra("CANCEL_NOTIFY_ID", 0);
        PushMsgHelper.clearNotifications(context, notifyId);
    }
}
