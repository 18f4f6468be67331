/*
 * Robolectric tests of the plain contact book: the teacher posting the class note and per-student
 * notes, parent signing, teacher approving and replying, a director deleting an entry, the history
 * calendar and the push intents. setUp only answers the class list, so each test registers the
 * ContactBook answers it needs before acting, and a screen left without one sees a 404. BOOKS
 * holds two entries of the same class and day; tests cut single entries out of it for one-record
 * requests. The tapDay helper turns a day of month into a touch on the drawn month grid.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.haibin.calendarview.CalendarView;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {

    /**
     * The review flag lets the teacher open the review screen; the director account built below
     * has only that flag.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableContactBook", "enableReviewContactBook");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableContactBook");
    /**
     * Entry 501 already has a parent note and 502 has only a teacher note, so only the first opens
     * with text for the parent.
     */
    private static final String BOOKS = "[{\"schoolRecord_id\":501,\"schoolCourse_id\":31,\"student_id\":71,\"parent_id\":1001,"
            + "\"studentName\":\"Amy\",\"courseName\":\"Sunflower\",\"issueTime\":\"2026-12-10T08:00:00\",\"commonNote\":\"Bring a hat\","
            + "\"data\":{\"teacherNote\":\"Ate well\",\"parentNote\":\"Thanks\"}},"
            + "{\"schoolRecord_id\":502,\"schoolCourse_id\":31,\"student_id\":72,\"parent_id\":1002,"
            + "\"studentName\":\"Ben\",\"courseName\":\"Sunflower\",\"issueTime\":\"2026-12-10T08:00:00\",\"commonNote\":\"Bring a hat\","
            + "\"data\":{\"teacherNote\":\"Napped\"}}]";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // No query filter, so every class list request gets this single class.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void teacherWritesTheClassNoteAndAStudentNoteAndPostsTheDay() {
        // Two students without notes, as the management screen's load returns them.
        app.server.answer("GET", "ContactBook", "[{\"schoolCourse_id\":31,\"student_id\":71,\"studentName\":\"Amy\"},"
                + "{\"schoolCourse_id\":31,\"student_id\":72,\"studentName\":\"Ben\"}]");
        app.server.answer("POST", "ContactBook", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookMgrFragment mgr = (ContactBookMgrFragment) app.openMenu(main, ContactBookMgrFragment.class);

        View v = mgr.getView();
        assertEquals("Sunflower", ((TextView) v.findViewById(R.id.contact_book_mgr_class_name_tv)).getText().toString());
        // The management screen asks for students that have no data yet.
        assertEquals("1", app.server.last("ContactBook").param("withEmptyData"));
        ListView list = v.findViewById(R.id.contact_book_mgr_list);
        // Position 0 is a header, so position 2 is the second student.
        View ben = list.getAdapter().getView(2, null, list);
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.contact_book_item_name_txt)).getText().toString());

        ((EditText) v.findViewById(R.id.contact_book_mgr_common_note_et)).setText("Bring a hat");
        // The note dialog's view is the EditText itself.
        app.click(ben);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("Napped well");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Posting asks for confirmation; the body goes out only after the positive button.
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        // GET and POST share the path, so the request is picked by method.
        SchoolServer.Request post = app.last("POST", "ContactBook");
        assertTrue(post.body, post.body.contains("\"commonNote\":\"Bring a hat\"") && post.body.contains("\"schoolCourse_id\":31"));
        // Only the student whose note was written is posted, so the first student's name is
        // absent.
        assertTrue(post.body, post.body.contains("\"teacherNote\":\"Napped well\"") && !post.body.contains("\"Amy\""));
    }

    @Test
    public void parentSignsAnEntryFromTheList() {
        app.server.answer("GET", "ContactBook", "parentId=1001", BOOKS);
        app.server.answer("PUT", "ContactBookReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentContactBookReviewFragment books = (ParentContactBookReviewFragment) app.openMenu(main, ParentContactBookReviewFragment.class);

        ListView list = books.getView().findViewById(R.id.contact_book_parent_review_list);
        View row = list.getAdapter().getView(1, null, list);
        // The row shows the student with the course name in brackets.
        assertEquals("Amy(Sunflower)", ((TextView) row.findViewById(R.id.contact_book_review_item_name_txt)).getText().toString());
        list.performItemClick(row, 1, 1);
        app.settle();
        ContactBookEditActivity edit = (ContactBookEditActivity) app.follow(main);
        assertEquals(context.getString(R.string.signed_review), ((TextView) edit.findViewById(R.id.header_right_btn)).getText().toString());
        // The edit screen opens with the entry's existing parent note.
        assertEquals("Thanks", ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).setText("Thanks, she ate well at home too");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("ContactBookReview").body;
        // The body also carries reviewTimes 1 and the opened entry's record id.
        assertTrue(body, body.contains("\"isParentReview\":1") && body.contains("\"parentComment\":\"Thanks, she ate well at home too\"")
                && body.contains("\"schoolRecordIdList\":[501]") && body.contains("\"reviewTimes\":1"));
    }

    @Test
    public void pushesOpenTheEntryOrTheListsTheyName() {
        // Cuts the second object out of BOOKS: indexOf points at the "}" closing the first entry,
        // + 2 lands on the next "{", and the end drops the closing "]".
        app.server.answer("GET", "ContactBook", "schoolRecordId=502", BOOKS.substring(BOOKS.indexOf("},{") + 2, BOOKS.length() - 1));
        app.login("0922000002", "[" + TEACHER + "]");

        // Push 26 opens the entry named by its record id, which the screen then loads by
        // schoolRecordId.
        Intent reply = app.tapPush(26, 11, 502);
        ContactBookEditActivity edit = app.start(ContactBookEditActivity.class, reply);
        assertEquals("Ben", ((TextView) edit.findViewById(R.id.contact_book_edit_name_tv)).getText().toString());
        assertEquals("502", app.server.last("ContactBook").param("schoolRecordId"));

        assertEquals(ContactBookLogActivity.class.getName(), app.tapPush(45, 11, 0).getComponent().getClassName());
        Intent review = app.tapPush(27, 11, 502);
        assertEquals(ContactBookReviewFragment.class.getName(), review.getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        Intent sign = app.tapPush(25, 11, 502);
        // Push 25 is the parent's sign action, marked by an extra on the intent.
        assertTrue(sign.getBooleanExtra("EXTRA_NAME_IS_PARENT_REVIEW", false));
    }

    @Test
    public void directorDeletesOneStudentsEntry() {
        app.server.answer("GET", "ContactBook", BOOKS);
        app.server.answer("DELETE", "ContactBookReview", "[]");
        // A director account with only the review flag.
        MainActivity main = app.login("0933000003", "[" + AppDriver.user(3001, 4, 11, "Sunny Hill", "enableReviewContactBook") + "]");
        ContactBookReviewFragment review = (ContactBookReviewFragment) app.openMenu(main, ContactBookReviewFragment.class);

        ListView list = review.getView().findViewById(R.id.contact_book_review_list);
        View ben = list.getAdapter().getView(2, null, list);
        // Each review row has its own delete button; the second row is the second entry.
        app.click(ben.findViewById(R.id.delete_student_comm_book_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        SchoolServer.Request delete = app.last("DELETE", "ContactBookReview");
        // The delete names the record of that row and the acting user.
        assertEquals("502", delete.param("schoolRecordId"));
        assertEquals("3001", delete.param("userId"));
    }

    @Test
    public void entryWithNoStudentTickedIsRefusedAndItsDraftOutlivesTheScreen() {
        // A student with an issue time, so the row is not a fresh one, and nothing is ticked
        // before submitting.
        app.server.answer("GET", "ContactBook", "[{\"schoolCourse_id\":31,\"student_id\":71,\"studentName\":\"Amy\","
                + "\"issueTime\":\"2026-12-14T08:00:00\"}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookMgrFragment mgr = (ContactBookMgrFragment) app.openMenu(main, ContactBookMgrFragment.class);
        ((EditText) mgr.getView().findViewById(R.id.contact_book_mgr_common_note_et)).setText("Picnic tomorrow");
        app.click(mgr.getView().findViewById(R.id.header_right_btn));

        // Submitting with no student ticked only shows a toast and posts nothing.
        assertEquals(context.getString(R.string.please_check_contact_book_student), ShadowToast.getTextOfLatestToast());
        assertNull(app.last("POST", "ContactBook"));

        app.openMenu(main, ContactBookReviewFragment.class);
        // Counts requests before returning to the management screen, to check the return loads
        // nothing.
        int loads = app.server.requests().size();
        mgr = (ContactBookMgrFragment) app.openMenu(main, ContactBookMgrFragment.class);
        // The unsent note is still there after switching screens and back.
        assertEquals("Picnic tomorrow", ((EditText) mgr.getView().findViewById(R.id.contact_book_mgr_common_note_et)).getText().toString());
        for (SchoolServer.Request r : app.server.requests().subList(loads, app.server.requests().size())) {
            // No ContactBook request after the count, so the screen was shown again without
            // reloading.
            assertFalse(r.toString(), r.path.equals("/api/ContactBook"));
        }
    }

    @Test
    public void aServerFailureIsShown() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, ContactBookReviewFragment.class);

        // No ContactBook answer is registered in this test, so the review screen's load fails and
        // the toast shows the HTTP status line.
        assertEquals("HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the given day (month 1-based) on a haibin calendar that shows that day's month. */
    private static void tapDay(CalendarView calendar, int year, int month, int day) {
        // Child 1 of the calendar view is the month grid.
        View monthView = calendar.getChildAt(1);
        // the month view learns its cell width when it is drawn, as on a screen
        monthView.draw(new Canvas(Bitmap.createBitmap(monthView.getWidth(), monthView.getHeight(), Bitmap.Config.ARGB_8888)));
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        // Grid index with Sunday in column 0: weekday offset of the 1st plus day - 1. Example: a
        // month starting on Tuesday, day 3: 3 - 1 + 3 - 1 = 4, row 0, column 4.
        int index = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        float cellWidth = monthView.getWidth() / 7f;
        float cellHeight = monthView.getHeight() / 6f;
        // One ACTION_UP at the cell centre, with the grid taken as seven columns by six rows.
        monthView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                (index % 7 + 0.5f) * cellWidth, (index / 7 + 0.5f) * cellHeight, 0));
    }

    @Test
    public void historyBrowsesTheClassByMonthAndDay() {
        app.server.answer("GET", "ContactBook", "[]");
        // One marked day, kept in the activity's static date list after loading.
        app.server.answer("GET", "GetContactBookForCalendar", "[{\"issueDate\":\"2026/12/10\",\"unreadCount\":1}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookMgrFragment mgr = (ContactBookMgrFragment) app.openMenu(main, ContactBookMgrFragment.class);
        app.click(mgr.getView().findViewById(R.id.contact_book_mgr_log_btn));
        ContactBookLogActivity log = (ContactBookLogActivity) app.follow(main);

        Calendar today = Calendar.getInstance();
        SchoolServer.Request month = app.server.last("GetContactBookForCalendar");
        assertEquals("31", month.param("schoolCourseId"));
        // The month is sent 1-based.
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), month.param("month"));
        assertEquals("Sunflower", ((TextView) log.findViewById(R.id.contact_book_log_class_name_tv)).getText().toString());
        assertEquals("2026/12/10", ContactBookLogActivity.mContactBookDates.get(0).issueDate);

        // The previous month button reloads the dates for that month.
        app.click(log.findViewById(R.id.prev_month_btn));
        today.add(Calendar.MONTH, -1);
        assertEquals(String.valueOf(today.get(Calendar.MONTH) + 1), app.server.last("GetContactBookForCalendar").param("month"));

        // Registered before the tap, since tapping a day loads that day's entries.
        app.server.answer("GET", "ContactBook", BOOKS);
        CalendarView cv = (CalendarView) log.findViewById(R.id.contact_book_calendar);
        tapDay((CalendarView) log.findViewById(R.id.contact_book_calendar), today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 3);
        app.settle();
        // The tapped day is sent as year/month/day in slash form.
        assertEquals(String.format("%d/%02d/03", today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1),
                app.server.last("ContactBook").param("specDate"));
        ListView list = (ListView) log.findViewById(R.id.contact_book_log_list);
        assertEquals("Amy", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.contact_book_item_name_txt)).getText().toString());
    }

    @Test
    public void teacherApprovesTheCheckedEntriesAndRepliesToOne() {
        app.server.answer("GET", "ContactBook", BOOKS);
        app.server.answer("PUT", "ContactBookReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookReviewFragment review = (ContactBookReviewFragment) app.openMenu(main, ContactBookReviewFragment.class);

        View v = review.getView();
        assertEquals("Sunflower", ((TextView) v.findViewById(R.id.contact_book_review_class_name_tv)).getText().toString());
        assertEquals("31", app.server.last("ContactBook").param("schoolCourseId"));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        app.click(v.findViewById(R.id.contact_book_review_previous_day_btn));
        // %<t reuses the same Calendar argument, giving year/month/day with zero-padded month and
        // day.
        String yesterday = String.format("%tY/%<tm/%<td", day);
        assertEquals(yesterday, app.server.last("ContactBook").param("specDate"));
        // Going back a day both reloads and updates the date label.
        assertEquals(yesterday, ((TextView) v.findViewById(R.id.contact_book_review_date_tv)).getText().toString());
        ListView list = v.findViewById(R.id.contact_book_review_list);
        // The adapter counts two rows beyond the entries, so two entries are listed.
        assertEquals(2, list.getAdapter().getCount() - 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) row.findViewById(R.id.contact_book_review_item_name_txt)).getText().toString());

        // Select-all ticks both entries, so the approval lists 501 and 502.
        app.click(v.findViewById(R.id.contact_book_review_all_checked_ll));
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.server.last("ContactBookReview").body, app.server.last("ContactBookReview").body.contains("\"schoolRecordIdList\":[501,502]"));

        // Position 2 is the second entry.
        list.performItemClick(list.getChildAt(2), 2, 2);
        app.settle();
        ContactBookEditActivity edit = (ContactBookEditActivity) app.follow(main);
        assertEquals("Ben", ((TextView) edit.findViewById(R.id.contact_book_edit_name_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).setText("Slept an hour");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("ContactBookReview").body;
        // The reply goes only to the opened entry's record.
        assertTrue(body, body.contains("\"teacherReply\":\"Slept an hour\"") && body.contains("\"schoolRecordIdList\":[502]"));
    }
}
