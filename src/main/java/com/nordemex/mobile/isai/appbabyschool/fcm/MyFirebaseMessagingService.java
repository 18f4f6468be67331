/*
 * Turns each incoming Firebase data message into a system notification, forwards it to
 * PushMsgHelper, and stores refreshed tokens in shared preferences. A notification is shown only
 * when the "alert" text is non-empty and the push-stopped preference is off. Each message takes
 * the next counter value, which serves as the notification id, as the request code of both pending
 * intents and as the id passed to the cancel receiver. clearNotification and clearNotifications
 * remove one shown notification or all of them.
 */
package com.nordemex.mobile.isai.appbabyschool.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.receiver.OnCancelBroadcastReceiver;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Channel id used by the builder and, on Android 8.0 and later, by the channel created before
     * each notify.
     */
    private final static String ChannelID = "notify_isai";
    /**
     * Static counter shared by every message this process receives; it starts at 1 and grows by
     * one per message, so the first three messages get ids 1, 2 and 3.
     */
    private static int NotificationID = 1;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        String token = s;
        // Stored under the same preference key that the instance-id service writes its token to.
        ZyoSharePrefence.setValue(this, "SP_KEY_FCM_TOKEN", token);
        Log.d("FCM NEW TOKEN", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d("onMessageReceived", "onMessageReceived");
        Map<String, String> dataMap = remoteMessage.getData();
        if (dataMap == null) {
            return;
        }
        String msgId = remoteMessage.getMessageId();
        String message = dataMap.get("alert");
        Gson gson = GsonHelper.createGson();
        // The whole data map, alert text included, is serialised to JSON and passed on as the
        // extra payload.
        String extra = gson.toJson(remoteMessage.getData());
        // Taken before the alert and push-stopped checks, so a message that shows no notification
        // still uses up an id.
        int notifyId = NotificationID++;
        boolean isPushStopped = ZyoSharePrefence.getBooleanValue(this, "SP_KEY_PUSH_STOPPED");
        if (!TextUtils.isEmpty(message) && !isPushStopped) {
            Intent intent = new Intent(this, PushMsgHelper.class).setAction(PushMsgHelper.getActionName()).putExtra("msgId", msgId).putExtra("msg", message).putExtra("extra", extra).putExtra("notifyId", notifyId);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            // Using notifyId as the request code keeps each message's PendingIntent separate, so
            // FLAG_UPDATE_CURRENT cannot overwrite the extras of another notification still on
            // screen; a tap starts the PushMsgHelper service.
            PendingIntent pendingIntent = PendingIntent.getService(this, notifyId, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            //Register OnCancelBroadcastReceiver to receive notification cancel event.
            Intent intent1 = new Intent(this, OnCancelBroadcastReceiver.class);
            intent1.putExtra("CANCEL_NOTIFY_ID", notifyId);
            // The delete intent fires when the user dismisses the notification and tells
            // OnCancelBroadcastReceiver which id went away.
            PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, notifyId, intent1,
                    PendingIntent.FLAG_ONE_SHOT);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, ChannelID)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setDeleteIntent(pendingIntent2);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(ChannelID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
                notificationBuilder.setChannelId(ChannelID);
            }
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationManager.notify(notifyId, notificationBuilder.build());
        }
        // Runs for every message with a data map, also when the alert is empty or pushes are
        // stopped, so the helper receives the message either way.
        PushMsgHelper.startIntent(this, msgId, message, extra, true, notifyId);
    }

    //清除所有通知
    public static void clearNotifications(Context context) {
        clearNotification(context, 0);
    }

    public static void clearNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero or a negative id clears every notification of the app; clearNotifications passes 0
        // for that.
        if (notifyId > 0) {
            notificationManager.cancel(notifyId);
        } else {
            notificationManager.cancelAll();
        }
    }
}
