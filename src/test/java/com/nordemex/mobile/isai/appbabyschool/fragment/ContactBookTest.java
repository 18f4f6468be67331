package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubs.server.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ContactBookTest {

    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableContactBook", "enableReviewContactBook");
    private static final String BOOKS = "[{\"schoolRecord_id\":501,\"schoolCourse_id\":31,\"student_id\":71,\"parent_id\":1001,"
            + "\"studentName\":\"Amy\",\"courseName\":\"Sunflower\",\"issueTime\":\"2026-12-10T08:00:00\",\"commonNote\":\"Bring a hat\","
            + "\"data\":{\"teacherNote\":\"Ate well\",\"parentNote\":\"Thanks\"}},"
            + "{\"schoolRecord_id\":502,\"schoolCourse_id\":31,\"student_id\":72,\"parent_id\":1002,"
            + "\"studentName\":\"Ben\",\"courseName\":\"Sunflower\",\"issueTime\":\"2026-12-10T08:00:00\",\"commonNote\":\"Bring a hat\","
            + "\"data\":{\"teacherNote\":\"Napped\"}}]";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        RecordMenu.freshDatabase();
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void teacherWritesTheClassNoteAndAStudentNoteAndPostsTheDay() {
        app.server.answer("GET", "ContactBook", "[{\"schoolCourse_id\":31,\"student_id\":71,\"studentName\":\"Amy\"},"
                + "{\"schoolCourse_id\":31,\"student_id\":72,\"studentName\":\"Ben\"}]");
        app.server.answer("POST", "ContactBook", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookMgrFragment mgr = (ContactBookMgrFragment) RecordMenu.open(app, main, ContactBookMgrFragment.class);

        View v = mgr.getView();
        assertEquals("Sunflower", ((TextView) v.findViewById(R.id.contact_book_mgr_class_name_tv)).getText().toString());
        assertEquals("1", app.server.last("ContactBook").param("withEmptyData"));
        ListView list = v.findViewById(R.id.contact_book_mgr_list);
        View ben = list.getAdapter().getView(2, null, list);
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.contact_book_item_name_txt)).getText().toString());

        ((EditText) v.findViewById(R.id.contact_book_mgr_common_note_et)).setText("Bring a hat");
        app.click(ben);
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(note).getView()).setText("Napped well");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        SchoolServer.Request post = RecordMenu.last(app, "POST", "ContactBook");
        assertTrue(post.body, post.body.contains("\"commonNote\":\"Bring a hat\"") && post.body.contains("\"schoolCourse_id\":31"));
        assertTrue(post.body, post.body.contains("\"teacherNote\":\"Napped well\"") && !post.body.contains("\"Amy\""));
    }

    @Test
    public void teacherApprovesTheCheckedEntriesAndRepliesToOne() {
        app.server.answer("GET", "ContactBook", BOOKS);
        app.server.answer("PUT", "ContactBookReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ContactBookReviewFragment review = (ContactBookReviewFragment) RecordMenu.open(app, main, ContactBookReviewFragment.class);

        View v = review.getView();
        assertEquals("Sunflower", ((TextView) v.findViewById(R.id.contact_book_review_class_name_tv)).getText().toString());
        assertEquals("31", app.server.last("ContactBook").param("schoolCourseId"));
        ListView list = v.findViewById(R.id.contact_book_review_list);
        assertEquals(2, list.getAdapter().getCount() - 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) row.findViewById(R.id.contact_book_review_item_name_txt)).getText().toString());

        app.click(v.findViewById(R.id.contact_book_review_all_checked_ll));
        app.click(v.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.server.last("ContactBookReview").body, app.server.last("ContactBookReview").body.contains("\"schoolRecordIdList\":[501,502]"));

        list.performItemClick(list.getChildAt(2), 2, 2);
        app.settle();
        ContactBookEditActivity edit = (ContactBookEditActivity) app.follow(main);
        assertEquals("Ben", ((TextView) edit.findViewById(R.id.contact_book_edit_name_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.contact_book_edit_input_et)).setText("Slept an hour");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("ContactBookReview").body;
        assertTrue(body, body.contains("\"teacherReply\":\"Slept an hour\"") && body.contains("\"schoolRecordIdList\":[502]"));
    }
}
