package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.fcm.MyFirebaseMessagingService;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MainMenuItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import stubs.server.SchoolServer;

/** What the attendance and pick-up job tests do the way a user does: menu items, rows, pushes. */
final class AttendanceScreens {

    static final String CLASS = "[{\"targetId\":301,\"targetName\":\"Sunflower Class\"}]";

    private AttendanceScreens() {
    }

    /** Opens the side-menu item that shows the given fragment and returns the fragment shown. */
    static Fragment open(AppDriver app, MainActivity main, Class<? extends Fragment> fragment) {
        ListView menu = (ListView) main.findViewById(android.R.id.list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (fragment.getName().equals(((MainMenuItem) menu.getItemAtPosition(i)).fragmentName)) {
                main.showMenu();
                menu.performItemClick(menu.getChildAt(i), i, i);
                app.settle();
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError(fragment.getSimpleName() + " is not in the side menu");
    }

    /** The on-screen row of the adapter's item at position (list headers skipped). */
    static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The newest request of the given method to /api/name, or null. */
    static SchoolServer.Request last(AppDriver app, String method, String name) {
        SchoolServer.Request found = null;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.method.equals(method) && r.path.equals("/api/" + name)) {
                found = r;
            }
        }
        return found;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A day counted from today, in the given pattern. */
    static String day(int offset, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    /**
     * Delivers a push the way Firebase does and returns the notification's tap intent; the tap
     * itself is {@link #tap}.
     */
    static Intent push(String msgId, int targetType, int schoolId, long targetId, String alert) {
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(msgId)
                .addData("alert", alert)
                .addData("targetType", String.valueOf(targetType))
                .addData("schoolId", String.valueOf(schoolId))
                .addData("targetId", String.valueOf(targetId))
                .build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
        Context context = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
    }

    /** Taps a notification: runs the PushMsgHelper service it starts and returns the screen it opens. */
    static Intent tap(Intent tapIntent) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap are not the tap's
        }
        IntentServiceController.of(new PushMsgHelper(), tapIntent).create().handleIntent();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
