/*
 * Drives the pick-up call screens through AppDriver against SchoolServer answers that setUp
 * registers before any login, since opening the parent screen fetches the config, the children and
 * the call log at once. Each test logs in with a user string, opens a fragment from the menu, acts
 * on its views and then checks both the rendered text and the requests the server recorded. The
 * parent tests cover a single-child notice, the all-children notice and the wait after it, an
 * inactive config, dialling a school number and push 34 refreshing the open list. The last test
 * pages a teacher's class log by day.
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

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgTarget;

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

/** Pick-up calls: the parent's per-child notice and call to the school, push 34, the teacher's call log. */
@RunWith(RobolectricTestRunner.class)
public class FunCallParentNotifyFragmentTest {

    /**
     * Both users carry school 11, which the parent's notice is expected to send as schoolId; the
     * first argument, 1001 for the parent, is what the requests carry as userId.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableFunCall");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableFunCall");
    /**
     * A format string whose single %s fills "active": setUp passes true and
     * anInactiveServiceSendsNothing passes false. The second phone entry is item 1 of the dial
     * list, so dialling that item must produce the phone2_no number.
     */
    private static final String CONFIG = "{\"active\":%s,\"enable_phone_notify\":true,\"phone1_nm\":\"Office\",\"phone1_no\":\"02-2345-6789\","
            + "\"phone2_nm\":\"Gate\",\"phone2_no\":\"02-2345-6790\",\"startHour\":0,\"startMin\":0,\"endHour\":23,\"endMin\":59}";
    private static final String CHILDREN = "[{\"student_id\":5001,\"studentName\":\"Amy Lin\"},{\"student_id\":5002,\"studentName\":\"Ben Wu\"}]";
    /**
     * One log entry: callType 1 renders as "notified via the app", and createTime is cut to hour
     * and minute, giving the "16:20" prefix in the parent row and the time column in the teacher
     * row.
     */
    private static final String CALLS = "[{\"callerName\":\"Lin Mei\",\"studentName\":\"Amy Lin\",\"callType\":1,\"createTime\":\"2026-12-14T16:20:00\"}]";
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // These answers must exist before login; a later answer for the same method and path takes
        // over from this one, which the inactive and push tests rely on.
        app.server.answer("GET", "FunCallConfig", String.format(CONFIG, "true"));
        app.server.answer("GET", "FunCallPhoneBook", CHILDREN);
        app.server.answer("GET", "FunCallParentNotify", CALLS);
        app.server.answer("POST", "FunCallParentNotify", "{\"success\":true,\"code\":1,\"message\":\"The school has been told.\"}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Keeps the activity in main as well, because parentDialsTheSchool reads the started dial
     * intent from it.
     */
    private View openFunCall() {
        main = app.login("0911000001", "[" + PARENT + "]");
        return app.openMenu(main, FunCallParentNotifyFragment.class).getView();
    }

    /**
     * Child buttons are the direct children of fun_call_parent_content in CHILDREN order, so index
     * 0 is student 5001 and index 1 is 5002; an index past the last child makes getChildAt return
     * null.
     */
    private View childButton(View screen, int index) {
        return ((LinearLayout) screen.findViewById(R.id.fun_call_parent_content)).getChildAt(index);
    }

    @Test
    public void parentTellsTheSchoolToGetAChildReady() throws Exception {
        View screen = openFunCall();
        assertEquals("1001", app.server.last("FunCallPhoneBook").param("userId"));
        assertEquals("Ben Wu", ((TextView) childButton(screen, 1)).getText().toString());
        ListView calls = screen.findViewById(R.id.fun_call_log_list);
        assertEquals("16:20  Amy Lin: Lin Mei notified via the app",
                ((TextView) row(calls, 0).findViewById(R.id.fun_call_log_item_log_text)).getText().toString());

        app.click(childButton(screen, 0));

        JSONObject sent = new JSONObject(app.last("POST", "FunCallParentNotify").body);
        // studentIds is a comma-joined string even for one child, so a single tap sends just
        // "5001".
        assertEquals("5001", sent.getString("studentIds"));
        assertEquals(1001, sent.getLong("userId"));
        assertEquals(11, sent.getInt("schoolId"));
        assertEquals("The school has been told.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void allChildrenGoInOneNoticeAndTheNextTapWaitsHalfAMinute() throws Exception {
        View screen = openFunCall();
        View pickAll = screen.findViewById(R.id.fun_call_pick_all_btn);
        assertEquals(View.VISIBLE, pickAll.getVisibility());
        app.click(pickAll);
        assertEquals("5001,5002", new JSONObject(app.last("POST", "FunCallParentNotify").body).getString("studentIds"));
        // This tap comes straight after the notice with no clock advanced, so the test expects the
        // wait toast and the POST count to stay at 1.
        app.click(childButton(screen, 0));

        assertEquals("Please wait 30 seconds before trying again.", toast());
        assertEquals(1, app.all("POST", "FunCallParentNotify").size());
    }

    @Test
    public void anInactiveServiceSendsNothing() {
        app.server.answer("GET", "FunCallConfig", String.format(CONFIG, "false"));
        View screen = openFunCall();
        app.click(childButton(screen, 0));

        assertEquals("The pick-up call service is not active.", toast());
        assertNull(app.last("POST", "FunCallParentNotify"));
    }

    @Test
    public void parentDialsTheSchool() {
        View screen = openFunCall();
        app.click(screen.findViewById(R.id.fun_call_dial_btn));
        // Item 1 is the second phone entry; ACTION_DIAL only opens the dialler with the tel: URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02-2345-6790", dial.getData().toString());
    }

    @Test
    public void push34RefreshesTheListAndItsTapOpensIt() {
        View screen = openFunCall();
        // Swapped before the push so the refresh it triggers reads an entry with callType 2, which
        // renders as "notified by phone".
        app.server.answer("GET", "FunCallParentNotify", "[{\"callerName\":\"Lin Mei\",\"studentName\":\"Amy Lin\",\"callType\":2,"
                + "\"createTime\":\"2026-12-14T16:45:00\"}]");

        // Push type 34 for school 11; the returned intent is kept so the test can tap it after
        // checking the open screen.
        Intent tapIntent = app.push(34, 11, 0, null, "Amy Lin is on her way out");

        assertEquals("Amy Lin is on her way out", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("16:45  Amy Lin: Lin Mei notified by phone", ((TextView) row((ListView) screen.findViewById(R.id.fun_call_log_list), 0)
                .findViewById(R.id.fun_call_log_item_log_text)).getText().toString());
        Intent opened = app.tap(tapIntent);
        // The tap intent names the fragment in EXTRA_NAME_SHOW_CONTENT, and starting MainActivity
        // with it puts that fragment in main_content.
        assertEquals(FunCallParentNotifyFragment.class.getName(), opened.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        MainActivity shown = app.start(MainActivity.class, opened);
        assertTrue(shown.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof FunCallParentNotifyFragment);
    }

    @Test
    public void teacherSeesTheDaysCallsOfTheClass() {
        // Syncs an empty message-target list into the local SQLite helper first, so the class
        // behind the log, course 301 below, is expected to come from the CLASS answer for
        // targeType=1.
        SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).syncMsgTargets(11, 1, new ArrayList<MsgTarget>());
        app.server.answer("GET", "MsgTarget", "targeType=1", CLASS);
        app.server.answer("GET", "FunCallParentCallLog", CALLS);
        // This answer applies only to yesterday's queryDate in yyyy/MM/dd form; other dates get
        // CALLS, so today's load shows a row and the previous day shows an empty list.
        app.server.answer("GET", "FunCallParentCallLog", "queryDate=" + day(-1, "yyyy/MM/dd"), "[]");
        main = app.login("0922000002", "[" + TEACHER + "]");
        View screen = app.openMenu(main, FunCallLogFragment.class).getView();

        assertEquals("301", app.server.last("FunCallParentCallLog").param("courseId"));
        assertEquals(day(0, "yyyy/MM/dd"), app.server.last("FunCallParentCallLog").param("queryDate"));
        View call = row((ListView) screen.findViewById(R.id.fun_call_log_list), 0);
        // The teacher row puts the student and caller names in one view, joined by a space, and
        // the time in its own view.
        assertEquals("Amy Lin Lin Mei", ((TextView) call.findViewById(R.id.fun_call_log_item_name_tv)).getText().toString());
        assertEquals("16:20", ((TextView) call.findViewById(R.id.fun_call_log_item_time_tv)).getText().toString());

        app.click(screen.findViewById(R.id.fun_call_previous_day_btn));
        assertEquals(day(-1, "yyyy/MM/dd"), app.server.last("FunCallParentCallLog").param("queryDate"));
        assertEquals("No data.", toast());
    }
}
