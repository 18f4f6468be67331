/*
 * Exercises the QR roll-call screens for a teacher and for a parent against a fake server. Its
 * answers are keyed by method and resource, plus a query fragment such as type=3 or type=4 where
 * one resource needs several answers. Teacher tests go through openQrRollCall, which logs in,
 * opens the screen and keeps MainActivity in a field for later intent checks. They then mark rows
 * and call submit to post the marks, and assertions read both the rendered rows and the JSON body
 * of the last POST. The parent test reuses the SchoolCheckLog answers from setUp and adds two more
 * keyed on isNotArrive.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.CLASS;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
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

/** QR gate check-in and check-out: the teacher's class status, late sign-ins, calls; the parent's notices. */
@RunWith(RobolectricTestRunner.class)
public class QrRollCallFragmentTest {

    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableQRRollCall");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableQRRollCall");
    /**
     * Used for every time a student does not have yet, such as Ben's arrival and both students'
     * leave and pick-up times.
     */
    private static final String NO_TIME = "\"0001-01-01T00:00:00\"";
    /**
     * Amy, 5001, is the checked-in student (checkType 1) returned for the default type=3 query.
     */
    private static final String ARRIVED = "[{\"userId\":5001,\"nickname\":\"Amy Lin\",\"checkType\":1,\"arriveTime\":\"2026-12-14T07:52:00\","
            + "\"leaveTime\":" + NO_TIME + ",\"pickUpTime\":" + NO_TIME + "}]";
    /**
     * Ben, 5002, has not arrived (checkType 4) and carries a parent phone number; he is returned
     * for the type=4 query.
     */
    private static final String NOT_ARRIVED = "[{\"userId\":5002,\"nickname\":\"Ben Wu\",\"checkType\":4,\"arriveTime\":" + NO_TIME
            + ",\"leaveTime\":" + NO_TIME + ",\"pickUpTime\":" + NO_TIME + ",\"parentTel\":\"0933000003\"}]";
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Syncs an empty MsgTarget list into the app's SQLite helper before any screen opens, so
        // no targets are stored locally for these arguments at the start.
        SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).syncMsgTargets(11, 1, new ArrayList<MsgTarget>());
        // Each three-argument answer applies only to requests whose query contains the given text,
        // which lets type=3 and type=4 get different rosters.
        app.server.answer("GET", "MsgTarget", "targeType=1", CLASS);
        app.server.answer("GET", "SchoolCheckLog", "type=3", ARRIVED);
        app.server.answer("GET", "SchoolCheckLog", "type=4", NOT_ARRIVED);
        // The counts drive the status line. expectCount 2 and realCount 1 give "Expected: 2
        // Checked in: 1", and noArrivedCount 1 gives "Not arrived: 1".
        app.server.answer("GET", "SchoolCheckLogStatus", "{\"expectCount\":2,\"realCount\":1,\"noArrivedCount\":1}");
        app.server.answer("POST", "SchoolCheckLog", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Stores MainActivity in main because teacherCallsTheParentOfAStudentNotArrived reads the next
     * intent started from it.
     */
    private View openQrRollCall() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        return app.openMenu(main, QrRollCallFragment.class).getView();
    }

    /**
     * At least one row must be marked first; otherwise the header button only shows a toast and
     * there is no dialog to confirm. settle lets the POST answer be handled before the caller
     * asserts.
     */
    private void submit(View screen) {
        app.click(screen.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void teacherSeesTheClassStatusAndSignsInALateArrival() throws Exception {
        View screen = openQrRollCall();

        assertEquals("3", app.server.last("SchoolCheckLog").param("type"));
        assertEquals("301", app.server.last("SchoolCheckLog").param("courseId"));
        // The same day is sent as yyyy/MM/dd to SchoolCheckLog and as yyyyMMdd to
        // SchoolCheckLogStatus.
        assertEquals(day(0, "yyyy/MM/dd"), app.server.last("SchoolCheckLog").param("checkDate"));
        assertEquals(day(0, "yyyyMMdd"), app.server.last("SchoolCheckLogStatus").param("checkDate"));
        assertEquals("Expected: 2  Checked in: 1", ((TextView) screen.findViewById(R.id.qr_roll_call_log_status_tv)).getText().toString());
        ListView list = screen.findViewById(R.id.qr_roll_call_list);
        assertEquals("Amy Lin", ((TextView) row(list, 0).findViewById(R.id.qr_roll_call_log_item_name_tv)).getText().toString());
        // The time column shows arriveTime cut to hours and minutes, here 07:52.
        assertEquals("07:52", ((TextView) row(list, 0).findViewById(R.id.qr_roll_call_log_item_time_tv)).getText().toString());

        // Switching to the not-checked tab refetches with type=4. After that, the list shows Ben's
        // roster and the status line shows noArrivedCount.
        app.click(screen.findViewById(R.id.qr_roll_call_uncheck_rb));
        assertEquals("4", app.server.last("SchoolCheckLog").param("type"));
        assertEquals("Not arrived: 1", ((TextView) screen.findViewById(R.id.qr_roll_call_log_status_tv)).getText().toString());
        View ben = row(list, 0);
        assertEquals("Ben Wu", ((TextView) ben.findViewById(R.id.qr_roll_call_log_item_name_tv)).getText().toString());
        // A late sign-up posts checkType 1 with inputType "5" for the marked ids and notifies
        // nobody.
        ben.findViewById(R.id.qr_roll_call_log_item_late_signup_iv).performClick();
        submit(screen);

        JSONObject sent = new JSONObject(app.last("POST", "SchoolCheckLog").body);
        assertEquals(1, sent.getInt("checkType"));
        // inputType is sent as a string while checkType is a number, so the two are read with
        // different getters.
        assertEquals("5", sent.getString("inputType"));
        assertEquals("[5002]", sent.getJSONArray("userIdList").toString());
        assertEquals("[]", sent.getJSONArray("notifyUserIdList").toString());
        assertEquals("Done.", toast());
    }

    @Test
    public void theAllTabMarksDepartureAndPickUp() throws Exception {
        View screen = openQrRollCall();
        View amy = row((ListView) screen.findViewById(R.id.qr_roll_call_list), 0);
        // On the all tab, marking Amy's status and her pick-up posts checkType 2 with inputType
        // "6". Her id appears in both userIdList and notifyUserIdList.
        amy.findViewById(R.id.qr_roll_call_log_item_status_iv).performClick();
        amy.findViewById(R.id.qr_roll_call_log_item_pickup_iv).performClick();
        submit(screen);

        JSONObject sent = new JSONObject(app.last("POST", "SchoolCheckLog").body);
        assertEquals(2, sent.getInt("checkType"));
        assertEquals("6", sent.getString("inputType"));
        assertEquals("[5001]", sent.getJSONArray("userIdList").toString());
        assertEquals("[5001]", sent.getJSONArray("notifyUserIdList").toString());
    }

    @Test
    public void nothingMarkedIsRefusedAndPastDaysCannotBeChanged() {
        View screen = openQrRollCall();
        // With no row marked, the header button only shows a toast. app.last filters by method and
        // returns null here because no POST was sent.
        app.click(screen.findViewById(R.id.header_right_btn));
        assertEquals("Please choose at least one student.", toast());
        assertNull(app.last("POST", "SchoolCheckLog"));

        // Moving to the previous day refetches with yesterday's date and hides the submit button,
        // so past days cannot be changed.
        app.click(screen.findViewById(R.id.qr_roll_call_previous_day_btn));
        assertEquals(day(-1, "yyyy/MM/dd"), app.server.last("SchoolCheckLog").param("checkDate"));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void teacherCallsTheParentOfAStudentNotArrived() {
        // Answered only for studentId=5002, so the phone-book lookup must name Ben; p1_cellPhoneNo
        // is the number that gets dialled.
        app.server.answer("GET", "FunCallPhoneBook", "studentId=5002", "{\"student_id\":5002,\"studentName\":\"Ben Wu\","
                + "\"p1_relationship\":\"Father\",\"p1_cellPhoneNo\":\"0933000003\"}");
        View screen = openQrRollCall();
        app.click(screen.findViewById(R.id.qr_roll_call_uncheck_rb));
        app.click(row((ListView) screen.findViewById(R.id.qr_roll_call_list), 0).findViewById(R.id.qr_roll_call_log_item_contact_parent_iv));

        // The lookup carries the teacher's own id, 2001.
        assertEquals("2001", app.server.last("FunCallPhoneBook").param("userId"));
        // Choosing the first dialog entry starts an ACTION_DIAL intent with "tel:" plus the
        // parent's number, which opens the dialler rather than placing a call.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0933000003", dial.getData().toString());
    }

    @Test
    public void parentSeesArrivalNotArrivedAndPickUpNotices() {
        // Keyed answers for the two parent buttons. The first list shows Amy's arrival, matching
        // the ARRIVED answer from setUp.
        app.server.answer("GET", "SchoolCheckLog", "isNotArrive=1", "[]");
        app.server.answer("GET", "SchoolCheckLog", "isNotArrive=0", "[{\"studentName\":\"Amy Lin\",\"pickUpTime\":\"2026/12/14 16:30\"}]");
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, ParentQrRollCallFragment.class).getView();
        ListView list = screen.findViewById(R.id.parent_qr_roll_call_list);

        // The parent's request carries courseId 0, where the teacher's carried 301.
        assertEquals("0", app.server.last("SchoolCheckLog").param("courseId"));
        assertEquals("Amy Lin", ((TextView) row(list, 0).findViewById(R.id.qr_roll_call_log_item_name_tv)).getText().toString());
        // The parent row puts the arrival date and the arrival time on two lines.
        assertEquals("2026/12/14\n07:52", ((TextView) row(list, 0).findViewById(R.id.qr_roll_call_log_item_time_tv)).getText().toString());

        app.click(screen.findViewById(R.id.parent_qr_roll_call_not_arrived_record_btn));
        assertEquals("1", app.server.last("SchoolCheckLog").param("isNotArrive"));
        // An empty not-arrived answer is reported with a toast rather than an empty list.
        assertEquals("No not-arrived records.", toast());

        app.click(screen.findViewById(R.id.parent_qr_roll_call_pickup_notify_btn));
        assertEquals("0", app.server.last("SchoolCheckLog").param("isNotArrive"));
        // The pick-up list shows pickUpTime exactly as the server sent it.
        assertEquals("2026/12/14 16:30", ((TextView) row(list, 0).findViewById(R.id.qr_roll_call_log_item_pickup_time_tv)).getText().toString());
    }
}
