/*
 * Robolectric tests of the structured contact book, where entries are filled against a tree of
 * items loaded from CommBookStruct. setUp answers the class list and the structure both by class
 * and by structure id, and each test adds the CommBook answers and write answers it needs before
 * acting. Tests cover the teacher posting a day, approving and replying, browsing history, the
 * parent signing, and the targets of the contact book pushes. Checks read the last request for a
 * path, so tests that both read and post CommBook use app.last with the method.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.CommBookLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CommBookTest {

    /**
     * The teacher account carries both the contact book flag and the review flag; the parent only
     * the first.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enablecCustContactBook", "enablecCustContactBookReview");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enablecCustContactBook");
    /**
     * Structure 5 has item 51 with two options, 511 and 512, item 52 filled as text, and a common
     * item 61. The options of 51 are set through checkboxes and 52 through a text field in the
     * tests below.
     */
    private static final String STRUCT = "{\"commBookStruct_id\":5,\"name\":\"Daily\",\"sort\":1,"
            + "\"childList\":[{\"commBookStruct_id\":51,\"name\":\"Meals\",\"inputType\":1,\"sort\":1,"
            + "\"childList\":[{\"commBookStruct_id\":511,\"name\":\"All\",\"sort\":1},{\"commBookStruct_id\":512,\"name\":\"Half\",\"sort\":2}]},"
            + "{\"commBookStruct_id\":52,\"name\":\"Mood\",\"inputType\":2,\"sort\":2}],"
            + "\"commonList\":[{\"commBookStruct_id\":61,\"name\":\"Homework\",\"inputType\":2,\"sort\":1}]}";
    /**
     * One entry whose data maps item ids to values; for item 51 the value is option id 512, which
     * the edit screen must show as its name.
     */
    private static final String BOOKS = "[{\"schoolRecord_id\":601,\"schoolCourse_id\":31,\"student_id\":71,\"parent_id\":1001,"
            + "\"commBookStruct_id\":5,\"studentName\":\"Amy\",\"courseName\":\"Sunflower\",\"issueTime\":\"2026-12-10T08:00:00\","
            + "\"classNote\":\"Bring a hat\",\"teacherNote\":\"Ate well\",\"data\":{\"51\":\"512\",\"52\":\"Cheerful\"},"
            + "\"commonData\":{\"61\":\"Read page 3\"}}]";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
        // The structure is fetched by class id as a list, and by structure id as a single object.
        app.server.answer("GET", "CommBookStruct", "schoolCourseId=31", "[" + STRUCT + "]");
        app.server.answer("GET", "CommBookStruct", "commBookStructId=5", STRUCT);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void teacherFillsTheClassItemsAndAStudentsItemsAndPostsTheDay() {
        // Two students without data; position 0 of the list is a header, so Ben is at position 2.
        app.server.answer("GET", "CommBook", "[{\"schoolCourse_id\":31,\"student_id\":71,\"studentName\":\"Amy\"},"
                + "{\"schoolCourse_id\":31,\"student_id\":72,\"studentName\":\"Ben\"}]");
        app.server.answer("POST", "CommBook", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CommBookMgrFragment mgr = (CommBookMgrFragment) app.openMenu(main, CommBookMgrFragment.class);

        View v = mgr.getView();
        assertEquals("Daily", ((TextView) v.findViewById(R.id.comm_book_mgr_struct_name_tv)).getText().toString());
        // Students are loaded for the structure that came back for the class.
        assertEquals("5", app.server.last("CommBook").param("commBookStructId"));
        ((EditText) v.findViewById(R.id.comm_book_mgr_common_note_et)).setText("Bring a hat");
        // Opens the dialog for the common items.
        app.click(v.findViewById(R.id.comm_book_mgr_common_data_btn));
        AlertDialog items = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view wraps a form whose child 1 is the text field of item 61, as the posted
        // commonData shows.
        LinearLayout form = (LinearLayout) ((ViewGroup) shadowOf(items).getView()).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("Read page 3");
        items.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        ListView list = v.findViewById(R.id.comm_book_mgr_list);
        // Tapping the second student opens that student's item dialog.
        app.click(list.getAdapter().getView(2, null, list));
        AlertDialog student = ShadowAlertDialog.getLatestAlertDialog();
        // In this form child 0 is the teacher note, child 3 the second option of item 51 and child
        // 5 the text of item 52, as the posted body confirms.
        form = (LinearLayout) ((ViewGroup) shadowOf(student).getView()).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("Napped well");
        ((CheckBox) form.getChildAt(3)).setChecked(true);
        ((EditText) form.getChildAt(5)).setText("Cheerful");
        student.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Submitting asks for confirmation before posting.
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        // GET and POST share the path, so the last request is picked by method.
        String body = app.last("POST", "CommBook").body;
        assertTrue(body, body.contains("\"commBookStructId\":5") && body.contains("\"classNote\":\"Bring a hat\"")
                && body.contains("\"commonData\":{\"61\":\"Read page 3\"}"));
        // The untouched first student's name must not appear in the post.
        assertTrue(body, body.contains("\"teacherNote\":\"Napped well\"") && body.contains("\"51\":\"512\"")
                && body.contains("\"52\":\"Cheerful\"") && !body.contains("\"Amy\""));
    }

    @Test
    public void teacherApprovesTheDayAndCommentsOnAnEntryShownByItsStructure() {
        app.server.answer("GET", "CommBook", BOOKS);
        app.server.answer("PUT", "CommBookReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CommBookReviewFragment review = (CommBookReviewFragment) app.openMenu(main, CommBookReviewFragment.class);

        View v = review.getView();
        // The review list is loaded for structure 5.
        assertEquals("5", app.server.last("CommBook").param("commBookStructId"));
        app.click(v.findViewById(R.id.comm_book_review_date_tv));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.NOVEMBER, 5);
        // Confirming the picker reloads the list for the chosen day, sent with slashes.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("2026/11/05", app.server.last("CommBook").param("specDate"));
        // Select-all before approving, so the PUT lists the one entry's record id.
        app.click(v.findViewById(R.id.comm_book_review_all_checked_ll));
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.server.last("CommBookReview").body.contains("\"schoolRecordIdList\":[601]"));

        ListView list = v.findViewById(R.id.comm_book_review_list);
        // Position 1 is the first entry, below the header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        CommBookEditActivity edit = (CommBookEditActivity) app.follow(main);
        String shown = text(edit.findViewById(R.id.contact_book_edit_struct_ll));
        // Each item shows its name and value: the common item's text, the option name for 512, and
        // the free text of item 52.
        assertTrue(shown, shown.contains("Homework|Read page 3") && shown.contains("Meals|Half") && shown.contains("Mood|Cheerful"));
        ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).setText("Thank you");
        ((CheckBox) edit.findViewById(R.id.contact_book_edit_tel_cb)).setChecked(true);
        // The reply PUT carries the review flag, the reply text and the phone flag from the
        // checkbox.
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("CommBookReview").body;
        assertTrue(body, body.contains("\"isTeacherReview\":1") && body.contains("\"teacherReply\":\"Thank you\"")
                && body.contains("\"teacherReplyTel\":1"));
    }

    @Test
    public void historyShowsTheClassMonthUnderItsStructure() {
        app.server.answer("GET", "CommBook", BOOKS);
        app.server.answer("GET", "GetCommBookForCalendar", "[{\"issueDate\":\"2026/12/10\",\"unreadCount\":0}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        CommBookMgrFragment mgr = (CommBookMgrFragment) app.openMenu(main, CommBookMgrFragment.class);
        app.click(mgr.getView().findViewById(R.id.comm_book_mgr_log_btn));
        CommBookLogActivity log = (CommBookLogActivity) app.follow(main);

        SchoolServer.Request month = app.server.last("GetCommBookForCalendar");
        assertEquals("31", month.param("schoolCourseId"));
        // Calendar months are 0-based, while the request sends the month 1-based.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), month.param("month"));
        assertEquals("Daily", ((TextView) log.findViewById(R.id.comm_book_log_struct_name_tv)).getText().toString());
        ListView list = (ListView) log.findViewById(R.id.comm_book_log_list);
        View amy = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) amy.findViewById(R.id.contact_book_item_name_txt)).getText().toString());
        app.click(amy);
        CommBookEditActivity edit = (CommBookEditActivity) app.follow(log);
        // The history page opens the entry read-only, with the input area hidden.
        assertEquals(View.GONE, edit.findViewById(R.id.contact_book_edit_input_ll).getVisibility());
    }

    @Test
    public void parentSignsAnEntry() {
        // The parent's list is only answered when parentId is the logged-in parent.
        app.server.answer("GET", "CommBook", "parentId=1001", BOOKS);
        app.server.answer("PUT", "CommBookReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentCommBookReviewFragment books = (ParentCommBookReviewFragment) app.openMenu(main, ParentCommBookReviewFragment.class);

        ListView list = books.getView().findViewById(R.id.contact_book_parent_review_list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        CommBookEditActivity edit = (CommBookEditActivity) app.follow(main);
        ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).setText("Seen, thanks");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("CommBookReview").body;
        // Signing puts the parent flag, the comment and the entry's record id in the body.
        assertTrue(body, body.contains("\"isParentReview\":1") && body.contains("\"parentComment\":\"Seen, thanks\"")
                && body.contains("\"schoolRecordIdList\":[601]"));
    }

    @Test
    public void pushesOpenTheEntryOrTheListsTheyName() {
        // Strips the outer brackets, so the single-record request gets the one object rather than
        // an array.
        app.server.answer("GET", "CommBook", "schoolRecordId=601", BOOKS.substring(1, BOOKS.length() - 1));
        app.login("0911000001", "[" + PARENT + "]");

        // tapPush returns the intent built for a push of the given type, school and record id.
        Intent sign = app.tapPush(35, 11, 601);
        CommBookEditActivity edit = app.start(CommBookEditActivity.class, sign);
        assertEquals("Amy", ((TextView) edit.findViewById(R.id.contact_book_edit_name_tv)).getText().toString());
        // Opened from push 35, the header button reads as the parent's sign action.
        assertEquals(context.getString(R.string.signed_review), ((TextView) edit.findViewById(R.id.header_right_btn)).getText().toString());

        // Types 38 and 37 name a fragment for MainActivity to show; 36 and 46 start an activity
        // directly.
        assertEquals(ParentCommBookReviewFragment.class.getName(), app.tapPush(38, 11, 0).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
        assertEquals(CommBookEditActivity.class.getName(), app.tapPush(36, 11, 601).getComponent().getClassName());
        assertEquals(CommBookLogActivity.class.getName(), app.tapPush(46, 11, 0).getComponent().getClassName());
        assertEquals(CommBookReviewFragment.class.getName(), app.tapPush(37, 11, 601).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
    }

    /** The texts of a layout's views, "label|value" pairs joined. */
    private static String text(View view) {
        // Worked example: children "Meals", "Half", "Mood", "Cheerful" give
        // "Meals|Half\nMood|Cheerful\n". Every child must be a TextView or the cast fails.
        StringBuilder sb = new StringBuilder();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Even children are labels followed by "|", odd children values followed by a newline,
            // so pairs are kept apart.
            sb.append(((TextView) group.getChildAt(i)).getText()).append(i % 2 == 0 ? "|" : "\n");
        }
        return sb.toString();
    }
}
