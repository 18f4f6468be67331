/*
 * Drives the class roll call screens end to end under Robolectric. Each test logs a user in
 * through AppDriver, opens a menu fragment or follows an activity, and checks both what is shown
 * and the requests recorded by app.server. setUp registers canned GET replies for the class list,
 * the day's students and the roll call records, so every test starts from the same data. A test
 * that needs a POST reply or a different list registers it itself before the action that sends
 * that request. tearDown stops the driver after each test.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.CLASS;
import static com.nordemex.mobile.isai.appbabyschool.fragment.AttendanceScreens.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.ClassRollCallLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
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

import java.io.File;
import java.util.ArrayList;

/** Class roll call: the teacher's roll call and its log, the parent's notices, push 6. */
@RunWith(RobolectricTestRunner.class)
public class RollCallFragmentTest {

    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableClassRollCall");
    /**
     * The parent's first argument, 1001, is the userId the notices request must carry.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableClassRollCall");
    /**
     * The second student's starting status is not 2, so the sick-leave click and the all-present
     * box in the tests are what set the values the POST must carry for that row.
     */
    private static final String STUDENTS = "[{\"userId\":5001,\"nickname\":\"Amy Lin\",\"courseName\":\"Sunflower Class\",\"rollCallStatus\":2},"
            + "{\"userId\":5002,\"nickname\":\"Ben Wu\",\"courseName\":\"Sunflower Class\",\"rollCallStatus\":1}]";
    /**
     * One record has status 2 and one has status 5 with a note. The log counts them as one present
     * and one on leave, and shows status 2 as Present and status 5 as Sick leave.
     */
    private static final String RECORDS = "[{\"userId\":5001,\"nickname\":\"Amy Lin\",\"courseName\":\"Sunflower Class\",\"rollCallStatus\":2,"
            + "\"rollCallTime\":\"2026-12-14T08:10:00\"},{\"userId\":5002,\"nickname\":\"Ben Wu\",\"courseName\":\"Sunflower Class\","
            + "\"rollCallStatus\":5,\"note\":\"Has a cold\",\"rollCallTime\":\"2026-12-14T08:10:00\"}]";
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // the class list is cached per school; each test starts from the server's
        SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).syncMsgTargets(11, 1, new ArrayList<MsgTarget>());
        // This answer is tied to the targeType=1 query. The no-class test registers the same key
        // again with an empty list to replace it.
        app.server.answer("GET", "MsgTarget", "targeType=1", CLASS);
        // Fetched as soon as the roll call screen opens, with the course id and the day's date as
        // parameters.
        app.server.answer("GET", "ClassRollCall", STUDENTS);
        // Serves both the class log and the parent's notice list.
        app.server.answer("GET", "ClassRollCallRecord", RECORDS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Logs in as the teacher and returns the roll call fragment opened from the menu. main is kept
     * so that tests can follow the activities it starts.
     */
    private RollCallFragment openRollCall() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        return (RollCallFragment) app.openMenu(main, RollCallFragment.class);
    }

    @Test
    public void teacherTakesTheClassRollCallOfTheDay() throws Exception {
        // Without this answer the save fails with HTTP 404, as aFailedSaveIsShown checks. success
        // true is what makes the screen show the saved toast.
        app.server.answer("POST", "ClassRollCall", "{\"success\":true,\"code\":6}");
        View screen = openRollCall().getView();

        assertEquals("Sunflower Class", ((TextView) screen.findViewById(R.id.roll_call_class_name_tv)).getText().toString());
        assertEquals("301", app.server.last("ClassRollCall").param("courseId"));
        // The GET sends the day as yyyy/MM/dd, while the POST body below uses yyyy-MM-dd, so both
        // formats are checked.
        assertEquals(day(0, "yyyy/MM/dd"), app.server.last("ClassRollCall").param("rollCallDate"));
        ListView list = screen.findViewById(R.id.roll_call_list);
        // Rows follow the server order, so index 1 is the second student in STUDENTS.
        View ben = row(list, 1);
        assertEquals("Ben Wu", ((TextView) ben.findViewById(R.id.roll_call_item_name_tv)).getText().toString());
        // The sick radio maps to status 5, which the POST check below expects for this row,
        // together with the note typed into the row.
        ben.findViewById(R.id.roll_call_item_status_sick_rb).performClick();
        ((EditText) ben.findViewById(R.id.roll_call_note_et)).setText("Has a cold");

        // The header's right button submits the whole list, not only the edited row.
        app.click(screen.findViewById(R.id.header_right_btn));

        // The body is one JSON object holding the course id, the user's api token, the date and
        // one entry per student in list order.
        JSONObject sent = new JSONObject(app.last("POST", "ClassRollCall").body);
        assertEquals(301, sent.getLong("courseId"));
        assertEquals("tk2001", sent.getString("apiToken"));
        // Only the day prefix is checked, so any time part the client appends after it does not
        // matter.
        assertTrue(sent.getString("rollCallDate").startsWith(day(0, "yyyy-MM-dd")));
        JSONArray students = sent.getJSONArray("rollCallList");
        assertEquals(5001, students.getJSONObject(0).getLong("userId"));
        // The first student keeps the status 2 it arrived with, because nothing was changed on
        // that row.
        assertEquals(2, students.getJSONObject(0).getInt("rollCallStatus"));
        assertEquals(5002, students.getJSONObject(1).getLong("userId"));
        assertEquals(5, students.getJSONObject(1).getInt("rollCallStatus"));
        assertEquals("Has a cold", students.getJSONObject(1).getString("note"));
        assertEquals("Roll call saved.", toast());
    }

    @Test
    public void allPresentMarksEveryStudentAndTheSearchHidesOthers() throws Exception {
        app.server.answer("POST", "ClassRollCall", "{\"success\":true,\"code\":6}");
        View screen = openRollCall().getView();
        ListView list = screen.findViewById(R.id.roll_call_list);

        ((EditText) screen.findViewById(R.id.roll_call_student_name_et)).setText("ben");
        // Typing lowercase "ben" leaves one row even though the name starts with a capital, so the
        // filter ignores case.
        assertEquals(1, list.getCount());
        assertEquals("Ben Wu", ((TextView) row(list, 0).findViewById(R.id.roll_call_item_name_tv)).getText().toString());
        // The all-arrived box is clicked while only one row is visible.
        screen.findViewById(R.id.roll_call_all_arrived_cb).performClick();
        app.click(screen.findViewById(R.id.header_right_btn));

        JSONArray students = new JSONObject(app.last("POST", "ClassRollCall").body).getJSONArray("rollCallList");
        // Both students are still sent, each with status 2. The box marks the full list rather
        // than only the filtered rows, and the search does not shrink what is submitted.
        assertEquals(2, students.length());
        assertEquals(2, students.getJSONObject(0).getInt("rollCallStatus"));
        assertEquals(2, students.getJSONObject(1).getInt("rollCallStatus"));
    }

    @Test
    public void withoutAClassNothingIsAskedOrSent() {
        // An empty class list leaves the screen without a class, so it warns on open and again on
        // the save click.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[]");
        View screen = openRollCall().getView();
        assertEquals("Please choose a class.", toast());

        app.click(screen.findViewById(R.id.header_right_btn));

        assertEquals("Please choose a class.", toast());
        // No ClassRollCall request was made at all: neither the student fetch on open nor the
        // save.
        assertNull(app.server.last("ClassRollCall"));
    }

    @Test
    public void aFailedSaveIsShown() {
        View screen = openRollCall().getView();
        // No POST answer is registered yet, so the request fails and the toast carries the HTTP
        // status.
        app.click(screen.findViewById(R.id.header_right_btn));
        assertTrue(toast(), toast().startsWith("HTTP 404"));

        // A reply with success false is reported with the screen's own failure text, not the
        // server's code.
        app.server.answer("POST", "ClassRollCall", "{\"success\":false,\"code\":-12}");
        app.click(screen.findViewById(R.id.header_right_btn));
        assertEquals("Roll call failed.", toast());
    }

    @Test
    public void theLogShowsTheClassDayByDayAndTheWholeSchool() {
        View screen = openRollCall().getView();
        // The log button starts ClassRollCallLogActivity from main, and app.follow returns the
        // activity that was started.
        app.click(screen.findViewById(R.id.roll_call_log_btn));
        ClassRollCallLogActivity log = (ClassRollCallLogActivity) app.follow(main);

        assertEquals("301", app.server.last("ClassRollCallRecord").param("courseId"));
        assertEquals(day(0, "yyyy/MM/dd"), app.server.last("ClassRollCallRecord").param("rollCallDate"));
        // The counts come from RECORDS: two rows, one with status 2 counted as present and one
        // with status 5 counted as leave, none late or absent.
        assertEquals("Total: 2  Present: 1  Late: 0  Leave: 1  Absent: 0",
                ((TextView) log.findViewById(R.id.class_roll_call_count_tv)).getText().toString());
        View ben = row((ListView) log.findViewById(R.id.class_roll_call_log_list), 1);
        // Log rows join the course name and the nickname with a hyphen.
        assertEquals("Sunflower Class-Ben Wu", ((TextView) ben.findViewById(R.id.roll_call_log_item_name_tv)).getText().toString());
        assertEquals("Sick leave", ((TextView) ben.findViewById(R.id.roll_call_log_item_status_tv)).getText().toString());
        assertEquals("Has a cold", ((TextView) ben.findViewById(R.id.class_roll_call_log_note_tv)).getText().toString());

        // Previous day refetches the same class with yesterday's date.
        app.click(log.findViewById(R.id.class_roll_call_log_previous_day_btn));
        assertEquals(day(-1, "yyyy/MM/dd"), app.server.last("ClassRollCallRecord").param("rollCallDate"));
        // The school tab refetches with courseId 0, which the log uses for the whole school.
        app.click(log.findViewById(R.id.class_roll_call_log_tab_school_rb));
        assertEquals("0", app.server.last("ClassRollCallRecord").param("courseId"));
    }

    @Test
    public void parentSeesTheChildsRollCallNotices() {
        // Logs in as the parent rather than through openRollCall, and opens the notice fragment
        // directly.
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, ParentClassNotifyFragment.class).getView();

        // Parents ask with courseId 0 and their own userId, 1001 from PARENT.
        assertEquals("0", app.server.last("ClassRollCallRecord").param("courseId"));
        assertEquals("1001", app.server.last("ClassRollCallRecord").param("userId"));
        View amy = row((ListView) screen.findViewById(R.id.parent_class_notify_list), 0);
        assertEquals("Sunflower Class-Amy Lin", ((TextView) amy.findViewById(R.id.roll_call_log_item_name_tv)).getText().toString());
        assertEquals("Present", ((TextView) amy.findViewById(R.id.roll_call_log_item_status_tv)).getText().toString());
    }

    @Test
    public void push6OpensTheClassLogForTheTeacherAndTheNoticesForTheParent() {
        // The teacher must be logged in before the push is tapped; for a teacher the push leads to
        // the class log.
        openRollCall();
        // app.tap returns the intent the tapped notification would start, and the first check
        // looks only at its target class.
        Intent log = app.tap(app.push(6, 11, 301, null, "Roll call taken"));
        assertEquals(ClassRollCallLogActivity.class.getName(), log.getComponent().getClassName());
        // Starting the log from that intent shows the class and fetches its records for course
        // 301.
        ClassRollCallLogActivity screen = app.start(ClassRollCallLogActivity.class, log);
        assertEquals("Sunflower Class", ((TextView) screen.findViewById(R.id.class_roll_call_log_class_name_tv)).getText().toString());
        assertEquals("301", app.server.last("ClassRollCallRecord").param("courseId"));

        // Logging in as the parent changes where the same push leads: to MainActivity with the
        // notice fragment as its content.
        app.login("0911000001", "[" + PARENT + "]");
        Intent notices = app.tap(app.push(6, 11, 301, null, "Roll call taken"));
        MainActivity main = app.start(MainActivity.class, notices);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ParentClassNotifyFragment);
    }
}
