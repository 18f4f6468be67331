/*
 * Robolectric tests for loyalty events, run as a teacher and as a director against a scripted
 * server. setUp answers the GET requests for events, classes, the points log and students, and
 * each test adds its POST answer right before saving. The teacher test goes from the event list to
 * an event's log and then to the grant screen. It checks the grant body, then checks that the log
 * reloads when the grant screen returns RESULT_OK. Another test drives the grant screen's refusals
 * from a bare intent. The director test edits an event across a recreate, searches, and adds an
 * event through its required-field checks and date pickers. The helpers student and pick reach
 * into the recycler rows and the latest date picker dialog.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.BillScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.LoyaltyEventEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoyaltyEventPointEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.LoyaltyEventPointLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Staff list loyalty events, grant an event's points to students of a class, see the log; the director edits events. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoyaltyEventTest {

    /**
     * The two accounts differ in user id and in the second argument. On screen, only the director
     * gets the add and edit buttons.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableLoyaltyCard");
    private static final String DIRECTOR = AppDriver.user(3001, 4, 11, "Sunny Hill", "enableLoyaltyCard");
    /**
     * Two events. Reading week (id 3, 20 points) is the one opened in the tests, and its points
     * and dates are checked on the list and the edit screen.
     */
    private static final String EVENTS = "[{\"id\":3,\"points\":20,\"name\":\"Reading week\",\"description\":\"Read five books\","
            + "\"startDateStr\":\"2026/12/01\",\"endDateStr\":\"2026/12/31\"},"
            + "{\"id\":4,\"points\":5,\"name\":\"Clean-up\",\"description\":\"Tidy the classroom\",\"startDateStr\":\"2026/11/01\",\"endDateStr\":\"2026/11/30\"}]";
    /**
     * The classes answer is given only for targeType=1. The grant screen loads students for the
     * first class, 301.
     */
    private static final String CLASSES = "[{\"targetId\":301,\"targetName\":\"Sunflower Class\"},{\"targetId\":302,\"targetName\":\"Rose Class\"}]";
    /**
     * One log entry of +20 points for Amy Lin from event 3.
     */
    private static final String LOG = "[{\"userLoyaltyCardLog_id\":9,\"action\":1,\"event_id\":3,\"changePoints\":20,\"note\":\"Reading week\","
            + "\"studentName\":\"Amy Lin\",\"logTime\":\"2026-12-02T10:00:00\"}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "LoyaltyEvent", EVENTS);
        app.server.answer("GET", "MsgTarget", "targeType=1", CLASSES);
        app.server.answer("GET", "LoyaltyPoint", LOG);
        // Three students, two of them named Amy. The answer ignores any search, so a search for
        // "Amy" can only narrow to two by filtering on the app side.
        app.server.answer("GET", "Student", "[{\"userId\":5001,\"nickname\":\"Amy Lin\"},{\"userId\":5002,\"nickname\":\"Ben Wu\"},"
                + "{\"userId\":5003,\"nickname\":\"Amy Chen\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Returns the checkbox in the row at this adapter position. findViewHolderForAdapterPosition
     * gives null for a row that is not laid out, so only rows on screen can be used.
     */
    private static CheckBox student(RecyclerView list, int position) {
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.loyalty_point_student_cb);
    }

    @Test
    public void teacherGrantsAnEventsPointsToCheckedStudentsOfAClass() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        View screen = app.openMenu(main, LoyaltyEventMgrFragment.class).getView();
        // The event list is requested for the teacher's id.
        assertEquals("2001", app.server.last("LoyaltyEvent").param("userId"));
        // The teacher sees no add button and no edit button on a row, only the give-points button.
        assertEquals(View.GONE, screen.findViewById(R.id.header_right_btn).getVisibility());
        ListView events = screen.findViewById(R.id.event_list);
        View reading = row(events, 1);
        assertEquals("Reading week", text(reading, R.id.loyalty_event_name_tv));
        // The points and the date range are built from the event's points, startDateStr and
        // endDateStr.
        assertEquals("Points: 20", text(reading, R.id.loyalty_event_points_tv));
        assertEquals("2026/12/01 ~ 2026/12/31", text(reading, R.id.loyalty_event_date_tv));
        assertEquals(View.GONE, reading.findViewById(R.id.loyalty_event_edit_btn).getVisibility());

        app.click(reading.findViewById(R.id.loyalty_event_give_point_btn));
        LoyaltyEventPointLogActivity log = (LoyaltyEventPointLogActivity) app.follow(main);
        assertEquals("Reading week", text(log.getWindow().getDecorView(), R.id.loyalty_event_name_tv));
        assertEquals("Read five books", text(log.getWindow().getDecorView(), R.id.loyalty_event_content_tv));
        // The log is first loaded for event 3 with schoolCourseId 0, that is, with no class
        // chosen.
        assertEquals("3", app.server.last("LoyaltyPoint").param("eventId"));
        assertEquals("0", app.server.last("LoyaltyPoint").param("schoolCourseId"));
        ListView logList = log.findViewById(R.id.loyalty_event_log_list);
        // position 0 is the pull header, 1 the log's own header
        assertEquals("Amy Lin", text(row(logList, 2), R.id.loyalty_log_student_name_tv));
        assertEquals("+20", text(row(logList, 2), R.id.loyalty_log_points_tv));

        app.click(log.findViewById(R.id.header_right_btn));
        LoyaltyEventPointEditActivity grant = (LoyaltyEventPointEditActivity) app.follow(log);
        // The points field starts at the event's 20, and the students are loaded for the first
        // class, 301.
        assertEquals("20", ((EditText) grant.findViewById(R.id.loyalty_give_points_et)).getText().toString());
        assertEquals("301", app.server.last("Student").param("courseId"));
        RecyclerView students = grant.findViewById(R.id.loyalty_points_student_rv);
        assertEquals(3, students.getAdapter().getItemCount());

        ((EditText) grant.findViewById(R.id.loyalty_event_search_et)).setText("Amy");
        // The search leaves Amy Lin and Amy Chen; position 1 is Amy Chen, id 5003, the only
        // student checked.
        app.click(grant.findViewById(R.id.loyalty_event_search_btn));
        assertEquals(2, students.getAdapter().getItemCount());
        assertEquals("Amy Chen", student(students, 1).getText().toString());
        student(students, 1).performClick();
        ((EditText) grant.findViewById(R.id.loyalty_give_points_et)).setText("15");

        // A code-1 answer; its message is shown as the toast, and the grant screen then finishes.
        app.server.answer("POST", "LoyaltyPoint", "{\"code\":1,\"message\":\"Points given.\",\"value\":true}");
        app.click(grant.findViewById(R.id.header_right_btn));
        // yes confirms the confirm dialog, so the POST is sent.
        app.yes();
        String body = app.server.last("LoyaltyPoint").body;
        // Only the checked student is sent, with the edited 15 points rather than the event's 20,
        // plus the event, the class and the teacher's id.
        assertTrue(body, body.contains("\"studentIdList\":[5003]") && body.contains("\"points\":15") && body.contains("\"eventId\":3")
                && body.contains("\"schoolCourseId\":301") && body.contains("\"userId\":2001"));
        assertEquals("Points given.", toast());
        assertTrue(grant.isFinishing());

        // Delivering RESULT_OK from the grant screen makes the log reload with a GET, again for
        // schoolCourseId 0.
        shadowOf(log).receiveResult(new Intent(log, LoyaltyEventPointEditActivity.class), Activity.RESULT_OK, null);
        app.settle();
        assertEquals("GET", app.server.last("LoyaltyPoint").method);
        assertEquals("0", app.server.last("LoyaltyPoint").param("schoolCourseId"));
    }

    @Test
    public void grantingRefusesNoPointsOrNoStudentAndKeepsTheScreenOnARefusal() {
        // The grant screen is started from a bare intent with the event id and points, with no
        // list or log in between.
        Intent intent = new Intent().putExtra(LoyaltyEventPointEditActivity.EXTRA_EVENT_ID, 3)
                .putExtra(LoyaltyEventPointEditActivity.EXTRA_EVENT_POINTS, 20);
        app.login("0922000002", "[" + TEACHER + "]");
        LoyaltyEventPointEditActivity grant = app.start(LoyaltyEventPointEditActivity.class, intent);
        RecyclerView students = grant.findViewById(R.id.loyalty_points_student_rv);

        // Saving with no student checked is refused before any dialog.
        app.click(grant.findViewById(R.id.header_right_btn));
        assertEquals("Please choose at least one student.", toast());
        // With student 5001 checked, points of 0 are refused as if no points were entered.
        student(students, 0).performClick();
        ((EditText) grant.findViewById(R.id.loyalty_give_points_et)).setText("0");
        app.click(grant.findViewById(R.id.header_right_btn));
        assertEquals("Please enter the points to give.", toast());

        // A code-0 answer: its message becomes the toast and the screen stays open, so the user
        // can retry.
        app.server.answer("POST", "LoyaltyPoint", "{\"code\":0,\"message\":\"The event has ended.\"}");
        ((EditText) grant.findViewById(R.id.loyalty_give_points_et)).setText("20");
        app.click(grant.findViewById(R.id.header_right_btn));
        app.yes();
        assertTrue(app.server.last("LoyaltyPoint").body.contains("\"studentIdList\":[5001]"));
        assertEquals("The event has ended.", toast());
        assertFalse(grant.isFinishing());
    }

    @Test
    public void directorEditsAnEventAndAddsOneWithItsRequiredFields() {
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        View screen = app.openMenu(main, LoyaltyEventMgrFragment.class).getView();
        ListView events = screen.findViewById(R.id.event_list);
        View reading = row(events, 1);
        // For the director, the row's edit button is visible.
        assertEquals(View.VISIBLE, reading.findViewById(R.id.loyalty_event_edit_btn).getVisibility());

        app.click(reading.findViewById(R.id.loyalty_event_edit_btn));
        // the device is turned while the event is open
        LoyaltyEventEditActivity edit = Robolectric.buildActivity(LoyaltyEventEditActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().recreate().get();
        // After the recreate, the title, the name and the end date are still those of event 3.
        assertEquals("Edit Event", text(edit.getWindow().getDecorView(), R.id.header_title_tv));
        assertEquals("Reading week", ((EditText) edit.findViewById(R.id.loyalty_event_name_et)).getText().toString());
        assertEquals("2026/12/31", text(edit.getWindow().getDecorView(), R.id.loyalty_event_end_date_tv));
        ((EditText) edit.findViewById(R.id.loyalty_event_give_points_et)).setText("25");
        app.server.answer("POST", "LoyaltyEvent", "{\"code\":1,\"message\":\"Saved.\"}");
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();
        String body = app.server.last("LoyaltyEvent").body;
        // The saved body keeps event 3's name and dates and carries the edited points, 25, and the
        // director's id.
        assertTrue(body, body.contains("\"eventId\":3") && body.contains("\"eventPoints\":25") && body.contains("\"eventName\":\"Reading week\"")
                && body.contains("\"eventStartDate\":\"2026/12/01\"") && body.contains("\"eventEndDate\":\"2026/12/31\"") && body.contains("\"userId\":3001"));
        assertEquals("Saved.", toast());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Request count before RESULT_OK is delivered; equal counts after settle show that
        // returning from an edit starts no new request.
        int loads = app.server.requests().size();
        shadowOf(main).receiveResult(new Intent(main, LoyaltyEventEditActivity.class), Activity.RESULT_OK, null);
        app.settle();
        assertEquals(loads, app.server.requests().size());

        // a search goes to the server with the keyword
        ((EditText) screen.findViewById(R.id.event_search_et)).setText("Clean");
        app.click(screen.findViewById(R.id.event_search_btn));
        // The search goes to the server as searchName on the list request.
        assertEquals("Clean", app.server.last("LoyaltyEvent").param("searchName"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.header_right_btn).getVisibility());
        app.click(screen.findViewById(R.id.header_right_btn));
        LoyaltyEventEditActivity add = (LoyaltyEventEditActivity) app.follow(main);
        View page = add.getWindow().getDecorView();
        assertEquals("New Event", text(page, R.id.header_title_tv));
        // Required fields are checked in order: name, points, start date, end date; each save
        // attempt shows only the first missing one.
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals("Please enter the event name.", toast());
        ((EditText) add.findViewById(R.id.loyalty_event_name_et)).setText("Art show");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals("Please enter the points to give.", toast());
        ((EditText) add.findViewById(R.id.loyalty_event_give_points_et)).setText("8");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals("Please enter the start date.", toast());
        // Tapping the end date before a start date is chosen gives the start-date toast, not a
        // picker.
        app.click(add.findViewById(R.id.loyalty_event_end_date_tv));
        assertEquals("Please enter the start date.", toast());

        // The start is two days after today, and the shown text is checked in the same yyyy/MM/dd
        // format.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 2);
        app.click(add.findViewById(R.id.loyalty_event_start_date_tv));
        pick(start);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        assertEquals(sdf.format(start.getTime()), text(page, R.id.loyalty_event_start_date_tv));
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals("Please enter the end date.", toast());
        // The end is start plus seven days. The end picker must open on that day, with the start
        // as its minimum date; only the day of month is compared.
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 7);
        app.click(add.findViewById(R.id.loyalty_event_end_date_iv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(end.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
        // no day before the start can be chosen as the end
        assertEquals(sdf.format(start.getTime()), sdf.format(picker.getDatePicker().getMinDate()));
        pick(end);

        app.server.answer("POST", "LoyaltyEvent", "{\"code\":1,\"message\":\"Added.\"}");
        app.click(add.findViewById(R.id.header_right_btn));
        app.yes();
        body = app.server.last("LoyaltyEvent").body;
        // A new event is sent with eventId 0.
        assertTrue(body, body.contains("\"eventId\":0") && body.contains("\"eventName\":\"Art show\"") && body.contains("\"eventPoints\":8")
                && body.contains("\"eventEndDate\":\"" + sdf.format(end.getTime()) + "\""));
        assertTrue(add.isFinishing());
        // After an add, RESULT_OK makes the list reload from its first item, startIdx 0.
        shadowOf(main).receiveResult(new Intent(main, LoyaltyEventEditActivity.class), Activity.RESULT_OK, null);
        app.settle();
        assertEquals("0", app.server.last("LoyaltyEvent").param("startIdx"));
    }

    /**
     * Sets the latest date picker dialog to the given date and presses its positive button.
     * Calendar.MONTH and updateDate both count months from zero, so the month passes unchanged.
     */
    private void pick(Calendar date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        app.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
