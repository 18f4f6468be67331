/*
 * Exercises MyFirebaseMessagingService with data messages built the way Firebase delivers them. A
 * received push must post a notification, raise the badge, save a PushDataRecord and report to
 * JPushDevice with action 1. Tapping the notification sends its intent to PushMsgHelper, which
 * reports action 2, clears the badge and starts a screen picked by target type and the user's
 * flags. Dismissing a notification takes back its badge through OnCancelBroadcastReceiver. A push
 * with notifications turned off in preferences is still recorded and reported.
 */
package com.nordemex.mobile.isai.appbabyschool.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PreferenceActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.domain.repository.impl.PushDataRepositoryImpl;
import com.nordemex.mobile.isai.appbabyschool.fragment.MsgReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentStayNotifyFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReplyReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReservedMsgMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.SysSettingFragment;
import com.nordemex.mobile.isai.appbabyschool.receiver.OnCancelBroadcastReceiver;
import com.nordemex.mobile.isai.appbabyschool.utils.PushMsgHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.vo.PushDataRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private static final String PARENT = Screens.user(1001, 2, 11, "enableSchoolMsg", "enableReply");
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Answered up front for every test, since JPushDevice reports are made throughout; the
        // DELETE on UserMsgStatus is answered too.
        app.server.answer("POST", "JPushDevice", "{\"success\":true,\"code\":13}");
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** What Firebase hands the service for a data message. */
    private static RemoteMessage push(String msgId, String alert, int targetType, long targetId) {
        // Every push carries school 11 and an empty targetNo. targetType and targetId decide the
        // screen a tap opens, and the alert becomes the notification text.
        return new RemoteMessage.Builder("app@fcm.googleapis.com").setMessageId(msgId).addData("alert", alert)
                .addData("targetType", String.valueOf(targetType)).addData("schoolId", "11")
                .addData("targetId", String.valueOf(targetId)).addData("targetNo", "").build();
    }

    private MyFirebaseMessagingService service() {
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    private NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The user taps the notification: its intent runs PushMsgHelper, which reports the push opened
     * and starts the screen of its type (null when none).
     */
    private Intent tap(Notification notification) throws Exception {
        // Discards the activities started earlier, so the one read after the tap is the tap's own.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the tap
        }
        // The tap must yield a service intent with PushMsgHelper's action, which is built and
        // given one start command here. The wait ends once one more action-2 report has arrived,
        // and the result is null when the push type opens no screen.
        int reports = opened();
        notification.contentIntent.send();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PushMsgHelper.getActionName(), service.getAction());
        Robolectric.buildIntentService(PushMsgHelper.class, service).create().startCommand(0, 1);
        app.until(() -> opened() > reports);
        app.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** How many "opened" reports the server has had. */
    private int opened() {
        // Counts every recorded request to /api/JPushDevice whose body holds pushMsgAction 2,
        // whatever its method, so two taps give 2.
        int n = 0;
        for (SchoolServer.Request r : app.server.requests()) {
            if (r.path.equals("/api/JPushDevice") && r.body.contains("\"pushMsgAction\":2")) {
                n++;
            }
        }
        return n;
    }

    /** Delivers a push, taps its notification and returns the screen the tap starts. */
    private Intent receiveAndTap(String msgId, int targetType, long targetId) throws Exception {
        // A fresh service instance takes each push, and the last notification in the list is the
        // one tapped.
        service().onMessageReceived(push(msgId, "Push " + msgId, targetType, targetId));
        app.settle();
        java.util.List<Notification> all = shadowOf(notifications()).getAllNotifications();
        return tap(all.get(all.size() - 1));
    }

    @Test
    public void pushIsNotifiedRecordedReportedAndItsTapOpensTheThread() throws Exception {
        app.server.answer("GET", "MsgDetail", "{\"msgId\":7,\"title\":\"Sports day\",\"content\":\"Wear trainers\",\"issueUserId\":2001,"
                + "\"issueTime\":\"2026-12-10T08:00:00\",\"replyItemList\":[],\"childrenList\":[]}");
        app.server.answer("GET", "MsgReceiver", "[]");
        app.login("0911000001", "[" + PARENT + "]");
        MyFirebaseMessagingService service = service();
        // The token is given before the push, so the receipt report can carry it as regId.
        service.onNewToken("fcm-token-1");

        service.onMessageReceived(push("m-1", "New message: Sports day", 1, 7));
        app.settle();

        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("notify_isai", notification.getChannelId());
        assertEquals("New message: Sports day", shadowOf(notification).getContentText().toString());
        // The badge is 1 on receipt and back to 0 after the tap. The saved record keeps the push's
        // target type and id and the logged-in user's id.
        assertEquals(1, ZyoSharePrefence.getBadgeNo(context));
        PushDataRecord record = new PushDataRepositoryImpl().getPushDataViaOrmlite(context, "m-1");
        assertEquals(1, record.targetType);
        assertEquals(7, record.targetId);
        assertEquals(1001, record.userId);
        // The receipt report names the push id, action 1 and the token.
        String report = app.server.last("JPushDevice").body;
        assertTrue(report, report.contains("\"pushMsgId\":\"m-1\"") && report.contains("\"pushMsgAction\":1")
                && report.contains("\"regId\":\"fcm-token-1\""));

        Intent open = tap(notification);
        assertEquals(ReplyMsgActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, ZyoSharePrefence.getBadgeNo(context));
        assertTrue(app.server.last("JPushDevice").body.contains("\"pushMsgAction\":2"));
        // The started thread must load MsgDetail for the target id 7 and show the title in its
        // first row.
        ReplyMsgActivity thread = app.start(ReplyMsgActivity.class, open);
        assertEquals("7", app.server.last("MsgDetail").param("msgId"));
        ListView list = thread.findViewById(R.id.reply_list);
        assertEquals("Sports day", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msg_subject_title_tv)).getText().toString());
    }

    @Test
    public void parentTapsOpenTheInboxTheStayNoticesOrTheRecord() throws Exception {
        // The SchoolMsg answer lets MainActivity show the inbox when started with the tap's
        // intent. The screen to show travels as a fragment class name in EXTRA_NAME_SHOW_CONTENT.
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":0,\"msgList\":[]}");
        app.login("0911000001", "[" + PARENT + "]");

        Intent inbox = receiveAndTap("m-2", PushMsgHelper.TARGET_TYPE_NEW_SCHOOL_MSG, 0);
        assertEquals(SchoolMsgFragment.class.getName(), inbox.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        MainActivity main = app.start(MainActivity.class, inbox);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SchoolMsgFragment);

        Intent stay = receiveAndTap("m-3", PushMsgHelper.TARGET_TYPE_STAY_SCHOOL, 5);
        assertEquals(MainActivity.class.getName(), stay.getComponent().getClassName());
        assertEquals(ParentStayNotifyFragment.class.getName(), stay.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));

        // The exam push opens PushRecordDetailActivity instead, which asks for ExamRoom with the
        // push's target id 77 as examRoomId.
        app.server.answer("GET", "ExamRoom", "{\"name\":\"Math quiz\",\"examTime\":40}");
        Intent exam = receiveAndTap("m-11", PushMsgHelper.TARGET_TYPE_NEW_EXAM_ROOM, 77);
        assertEquals(PushRecordDetailActivity.class.getName(), exam.getComponent().getClassName());
        app.start(PushRecordDetailActivity.class, exam);
        assertEquals("77", app.server.last("ExamRoom").param("examRoomId"));
    }

    @Test
    public void staffTapsOpenTheirScreensAndReviewsOnlyForTheDirector() throws Exception {
        app.server.answer("GET", "ReservedMsg", "[]");
        app.login("0922000002", "[" + Screens.user(2001, 3, 11, "enableReserveSchoolMsg") + "]");

        // A user with only enableReserveSchoolMsg gets the reserved-messages screen, listed by
        // their own userId, but a review push opens nothing for them. After logging in as a user
        // with enableReviewSubject, both review pushes open their fragments.
        Intent reserved = receiveAndTap("m-4", PushMsgHelper.TARGET_TYPE_RESERVED_WAS_APPROVED, 31);
        assertEquals(ReservedMsgMgrFragment.class.getName(), reserved.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        MainActivity main = app.start(MainActivity.class, reserved);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ReservedMsgMgrFragment);
        assertEquals("2001", app.server.last("ReservedMsg").param("userId"));
        assertEquals(null, receiveAndTap("m-5", PushMsgHelper.TARGET_TYPE_REVIEW_SCHOOL_MSG, 0));

        app.login("0933000003", "[" + Screens.user(3001, 4, 11, "enableReviewSubject") + "]");
        assertEquals(MsgReviewFragment.class.getName(),
                receiveAndTap("m-6", PushMsgHelper.TARGET_TYPE_REVIEW_SCHOOL_MSG, 0).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals(ReplyReviewFragment.class.getName(),
                receiveAndTap("m-7", PushMsgHelper.TARGET_TYPE_REVIEW_REPLY_MSG, 0).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
    }

    @Test
    public void dismissedNotificationTakesBackItsBadge() throws Exception {
        app.login("0911000001", "[" + PARENT + "]");
        MyFirebaseMessagingService service = service();
        // Two pushes of target type 11 bring the badge to 2.
        service.onMessageReceived(push("m-8", "First", 11, 0));
        service.onMessageReceived(push("m-9", "Second", 11, 0));
        app.settle();
        assertEquals(2, ZyoSharePrefence.getBadgeNo(context));

        // The notification is picked by its text, and its delete intent must broadcast to
        // OnCancelBroadcastReceiver by explicit component.
        Notification first = null;
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if ("First".equals(shadowOf(n).getContentText().toString())) first = n;
        }
        first.deleteIntent.send();
        java.util.List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent dismissed = broadcasts.get(broadcasts.size() - 1);
        assertEquals(OnCancelBroadcastReceiver.class.getName(), dismissed.getComponent().getClassName());
        // the system delivers it to the receiver the manifest declares
        new OnCancelBroadcastReceiver().onReceive(context, dismissed);

        // Dismissal lowers the badge by one and leaves only the other notification.
        assertEquals(1, ZyoSharePrefence.getBadgeNo(context));
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals("Second", shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void pushTurnedOffInPreferencesShowsNoNotificationButIsStillRecorded() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ListView settings = app.openMenu(main, SysSettingFragment.class).getView().findViewById(R.id.sys_setting_list);
        // Position 1 of the settings list opens PreferenceActivity; the push-notify button is
        // clicked once and the header button saves.
        settings.performItemClick(null, 1, 1);
        PreferenceActivity preference = (PreferenceActivity) app.follow(main);
        app.click(preference.findViewById(R.id.preference_push_notify_btn));
        app.click(preference.findViewById(R.id.header_right_btn));

        service().onMessageReceived(push("m-10", "Quiet", 11, 0));
        app.settle();

        // Even with no notification posted, the push is saved locally and reported to the server.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        assertNotNull(new PushDataRepositoryImpl().getPushDataViaOrmlite(context, "m-10"));
        assertTrue(app.server.last("JPushDevice").body.contains("\"pushMsgId\":\"m-10\""));
    }
}
