/*
 * Exercises the stay-after-school screens end to end under Robolectric, with AppDriver standing in
 * for the device and the stub server. setUp registers canned server answers before any login,
 * because each screen fetches its data as soon as it opens. Each test logs in as the teacher or
 * the parent, opens a menu fragment, clicks through it, and then checks both the recorded requests
 * (parameters and JSON bodies) and the views and toasts that result. tearDown stops the driver so
 * every test starts from a fresh one.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.CLASS;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.StayNotificationLogActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

/** Stay-after-school notices: the teacher's notice and log, the parent's sign-off and message. */
@RunWith(RobolectricTestRunner.class)
public class StayNotifyFragmentTest {

    /**
     * Both users are built with the same AppDriver.user arguments except the feature flags; only
     * PARENT carries the reply flag, and only the parent tests log in with it.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableStayNotice");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableStayNotice", "enableStayNotificationReply");
    /**
     * The order of the two students fixes the row indexes used by student(screen, 0) and
     * student(screen, 1).
     */
    private static final String STUDENTS = "[{\"userId\":5001,\"nickname\":\"Amy Lin\",\"courseName\":\"Sunflower Class\"},"
            + "{\"userId\":5002,\"nickname\":\"Ben Wu\",\"courseName\":\"Sunflower Class\"}]";
    /**
     * Both notices belong to the same student, which is why the first log row gets the "many"
     * icon. The first has msgId 0 and a placeholder review time, so the tests expect it to be
     * signable and to open a new message; the second has msgId 88 and a real review time, so it
     * shows as signed and opens thread 88.
     */
    private static final String NOTICES = "[{\"notifyId\":71,\"msgId\":0,\"userId\":5001,\"nickname\":\"Amy Lin\",\"courseName\":\"Sunflower Class\","
            + "\"note\":\"Art project\",\"notifyTime\":\"2026-12-14T15:40:00\",\"reviewTime\":\"0001-01-01T00:00:00\"},"
            + "{\"notifyId\":72,\"msgId\":88,\"userId\":5001,\"nickname\":\"Amy Lin\",\"courseName\":\"Sunflower Class\","
            + "\"note\":\"Choir\",\"notifyTime\":\"2026-12-13T15:40:00\",\"reviewTime\":\"2026-12-13T17:00:00\"}]";
    /**
     * Both fields are reassigned in every test; main must be set by login before follow or
     * getNextStartedActivity can read from it.
     */
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Syncs an empty target list into the shared SQLite helper before any screen opens, so the
        // run starts with no stored targets for these arguments.
        SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).syncMsgTargets(11, 1, new ArrayList<MsgTarget>());
        app.server.answer("GET", "MsgTarget", "targeType=1", CLASS);
        app.server.answer("GET", "StayNotification", STUDENTS);
        // One POST answer serves every submission; its success flag is what lets the teacher test
        // reach the confirmation toast.
        app.server.answer("POST", "StayNotification", "{\"success\":true,\"code\":8}");
        app.server.answer("GET", "StayNotificationRecord", NOTICES);
    }

    @After
    public void tearDown() {
        // Stops the driver after each test so the next setUp builds a new one.
        app.stop();
    }

    /**
     * Logs in with the single TEACHER account and returns the root view of the stay notice
     * fragment opened from the menu.
     */
    private View openStayNotify() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        return app.openMenu(main, StayNotifyFragment.class).getView();
    }

    /**
     * Reads back the resource id the drawable was created from, so icons can be compared with
     * R.drawable constants.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The students sit in a plain LinearLayout rather than a ListView, so the child index is the
     * list position and the row helper is not needed.
     */
    private View student(View screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.stay_notify_list)).getChildAt(index);
    }

    @Test
    public void teacherNotifiesTheParentsOfTheStudentsWhoStay() throws Exception {
        View screen = openStayNotify();
        // Opening the screen already requests the students of course 301.
        assertEquals("301", app.server.last("StayNotification").param("courseId"));
        assertEquals("Ben Wu", ((TextView) student(screen, 1).findViewById(R.id.stay_notify_item_name_tv)).getText().toString());

        // Pick-all checks both students. The first keeps its own reason, and the second, left
        // empty, is expected to receive the shared reason in the POST body.
        app.click(screen.findViewById(R.id.stay_notify_pick_all_checked_ll));
        assertTrue(((CheckBox) screen.findViewById(R.id.stay_notify_all_checked_cb)).isChecked());
        ((EditText) student(screen, 0).findViewById(R.id.stay_notify_item_reason_et)).setText("Art project");
        ((EditText) screen.findViewById(R.id.stay_notify_all_reason_et)).setText("Waiting for a lift");
        // Submitting only opens a confirm dialog; the POST is sent after the positive button, and
        // settle lets it finish before the body is read.
        app.click(screen.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        JSONObject sent = new JSONObject(app.last("POST", "StayNotification").body);
        assertEquals(301, sent.getLong("courseId"));
        // The key is matched exactly as the code sends it.
        JSONArray notices = sent.getJSONArray("stayNofitycationList");
        assertEquals(2, notices.length());
        assertEquals(5001, notices.getJSONObject(0).getLong("userId"));
        assertEquals("Art project", notices.getJSONObject(0).getString("note"));
        assertEquals(5002, notices.getJSONObject(1).getLong("userId"));
        assertEquals("Waiting for a lift", notices.getJSONObject(1).getString("note"));
        assertEquals("Stay notice submitted.", toast());
    }

    @Test
    public void noStudentOrAStudentWithoutAReasonIsRefused() {
        View screen = openStayNotify();
        // With nothing picked the submit is refused. After picking one student who has no reason,
        // the refusal names that student instead.
        app.click(screen.findViewById(R.id.header_right_btn));
        assertEquals("Please choose at least one student.", toast());

        app.click(student(screen, 0));
        app.click(screen.findViewById(R.id.header_right_btn));
        assertEquals("Please enter a reason for Amy Lin.", toast());
        // A null last request proves that neither refused attempt reached the server.
        assertNull(app.last("POST", "StayNotification"));
    }

    @Test
    public void theLogShowsTheNoticesOfTheClassOrTheSchoolByDay() {
        View screen = openStayNotify();
        app.click(screen.findViewById(R.id.stay_notify_log_btn));
        // The log button starts StayNotificationLogActivity from main, and follow returns that
        // started activity.
        StayNotificationLogActivity log = (StayNotificationLogActivity) app.follow(main);

        assertEquals("301", app.server.last("StayNotificationRecord").param("courseId"));
        // The log opens on today's date in yyyy/MM/dd form; the next-day button below moves it to
        // day(1).
        assertEquals(day(0, "yyyy/MM/dd"), app.server.last("StayNotificationRecord").param("notifyDate"));
        View amy = row((ListView) log.findViewById(R.id.stay_notification_log_list), 0);
        assertEquals("Sunflower Class-Amy Lin", ((TextView) amy.findViewById(R.id.stay_notification_log_item_name_tv)).getText().toString());
        assertEquals("Art project", ((TextView) amy.findViewById(R.id.stay_notification_log_item_note_tv)).getText().toString());
        // Amy has a second notice, so her first row is marked
        assertEquals(R.drawable.ic_stay_notify_many, icon(amy, R.id.stay_notification_log_item_status_iv));
        // The second row is the same student's older notice and keeps the normal icon.
        assertEquals(R.drawable.ic_stay_notify_normal, icon(row((ListView) log.findViewById(R.id.stay_notification_log_list), 1),
                R.id.stay_notification_log_item_status_iv));

        app.click(log.findViewById(R.id.stay_notification_log_next_day_btn));
        assertEquals(day(1, "yyyy/MM/dd"), app.server.last("StayNotificationRecord").param("notifyDate"));
        app.click(log.findViewById(R.id.stay_notification_log_tab_school_rb));
        // Switching to the school tab asks for courseId 0 instead of the class.
        assertEquals("0", app.server.last("StayNotificationRecord").param("courseId"));
    }

    @Test
    public void parentSignsOffANotice() throws Exception {
        // Only this test signs, so the PUT answer is registered here rather than in setUp.
        app.server.answer("PUT", "ParentReview", "{\"success\":true,\"code\":1}");
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, ParentStayNotifyFragment.class).getView();
        ListView list = screen.findViewById(R.id.parent_stay_notify_list);

        assertEquals("1001", app.server.last("StayNotificationRecord").param("userId"));
        assertEquals("Art project", ((TextView) row(list, 0).findViewById(R.id.parent_stay_notification_item_reason_tv)).getText().toString());
        assertEquals(R.drawable.ic_stay_notify_many, icon(row(list, 0), R.id.parent_stay_notification_item_status_tv));
        CheckBox signedBefore = row(list, 1).findViewById(R.id.parent_stay_notification_item_sign_cb);
        // The reviewed notice is shown checked and not clickable, so it cannot be signed a second
        // time.
        assertTrue(signedBefore.isChecked() && !signedBefore.isClickable());

        // A single click sends the PUT directly, with no dialog in between, and only the clicked
        // notice (71) is in the list.
        app.click(row(list, 0).findViewById(R.id.parent_stay_notification_item_sign_cb));

        JSONObject sent = new JSONObject(app.last("PUT", "ParentReview").body);
        assertEquals(1001, sent.getLong("reviewerId"));
        assertEquals(1, sent.getJSONArray("stayNotifyItemList").length());
        assertEquals(71, sent.getJSONArray("stayNotifyItemList").getJSONObject(0).getLong("notifyId"));
        assertEquals("Done.", toast());
    }

    @Test
    public void parentMessagesTheTeacherInANewOrTheExistingThread() {
        app.server.answer("GET", "MsgDetail", "{\"msgId\":88,\"title\":\"Choir\"}");
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, ParentStayNotifyFragment.class).getView();
        ListView list = screen.findViewById(R.id.parent_stay_notify_list);

        // A notice without a thread (msgId 0) opens AddMsgActivity, passing the notice id, the
        // stay subject type and a title built as "Stay After School-" + class + "-" + name + ":" +
        // note.
        app.click(row(list, 0).findViewById(R.id.parent_stay_notification_item_opinion));
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(71, compose.getLongExtra(AddMsgActivity.EXTRA_NAME_STAY_NOTIFY_ID, 0));
        assertEquals(AddMsgActivity.SUBJECT_TYPE_STAYNOTI, compose.getIntExtra(AddMsgActivity.EXTRA_NAME_SUBJECT_TYPE, 0));
        assertEquals("Stay After School-Sunflower Class-Amy Lin:Art project", compose.getStringExtra(AddMsgActivity.EXTRA_NAME_TITLE));

        // A notice that has a thread first fetches MsgDetail for msgId 88, then opens
        // ReplyMsgActivity on it. getNextStartedActivity hands out intents in order, so this call
        // sees the reply intent, not the earlier compose one.
        app.click(row(list, 1).findViewById(R.id.parent_stay_notification_item_opinion));
        assertEquals("88", app.server.last("MsgDetail").param("msgId"));
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(88L, thread.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));
    }
}
