/*
 * Drives the parent's side of the contact book through the whole app under Robolectric, with
 * AppDriver standing in for login, navigation and a canned HTTP server whose recorded requests the
 * assertions inspect. Each test starts from the same server answers set up before it: one
 * child's-day detail and a successful reply. The first test goes from the menu list to one child's
 * day, posts a reply and then switches child. The second checks that opening from a push lands on
 * the same day screen.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EBabyContactBookParentTest {

    /**
     * The first argument, 1001, is the id that the reply body must carry as userId.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableBabyContactBook");
    private static final String DETAIL = "{\"contactDetail_id\":901,\"contact_id\":801,\"contactStatus_id\":7,\"student_nm\":\"Amy\","
            + "\"schoolCourse_nm\":\"Sunflower\",\"commonNote\":\"Sports day\",\"teacherNote\":\"Napped well\","
            + "\"bringRemkList\":[\"Water bottle\"],\"issueDate\":\"2026-12-14T00:00:00\"}";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // The four-argument answer only matches requests whose query holds the given parameter, so
        // only the day with id 901 gets this detail.
        app.server.answer("GET", "GetBabyContactBookStudentDetail", "contactDetailId=901", DETAIL);
        app.server.answer("POST", "AddBabyContactBookReply", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void parentReadsAChildsDayFromTheListAndReplies() {
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":71,\"targetName\":\"Amy\"},{\"targetId\":72,\"targetName\":\"Ben\"}]");
        // Both answers use the same endpoint with different studentId filters, so the stub serves
        // Amy's list or Ben's empty list depending on which child is asked for.
        app.server.answer("GET", "GetBabyContactBookChildList", "studentId=71", "[{\"contactDetail_id\":901,\"contactStatus_id\":7,"
                + "\"student_id\":71,\"student_nm\":\"Amy\",\"schoolCourse_nm\":\"Sunflower\",\"firstMsg\":\"Napped well\","
                + "\"issueTime\":\"2026-12-14T17:00:00\"}]");
        app.server.answer("GET", "GetBabyContactBookChildList", "studentId=72", "[]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentEBabyContactBookFragment books = (ParentEBabyContactBookFragment) app.openMenu(main, ParentEBabyContactBookFragment.class);

        assertEquals("8", app.server.last("MsgTarget").param("targeType"));
        assertEquals("Amy", ((TextView) books.getView().findViewById(R.id.ebaby_parent_child_name_tv)).getText().toString());
        ListView list = books.getView().findViewById(R.id.ebaby_parent_contact_book_list);
        // Data rows start at position 1, so this is Amy's only day.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Napped well", ((TextView) row.findViewById(R.id.contact_book_first_msg_tv)).getText().toString());
        // The date column shows only month and day of issueTime, with no year or time.
        assertEquals("12/14", ((TextView) row.findViewById(R.id.contact_book_date_tv)).getText().toString());

        list.performItemClick(row, 1, 1);
        app.settle();
        // follow returns the activity that main started from the row click.
        EBabyContactBookParentActivity book = (EBabyContactBookParentActivity) app.follow(main);
        String shown = text(book.findViewById(R.id.ebaby_parent_content_ll));
        assertTrue(shown, shown.contains("Sports day") && shown.contains("Napped well") && shown.contains("Water bottle"));
        ((EditText) book.findViewById(R.id.ebaby_parent_reply_et)).setText("Thanks!");
        app.click(book.findViewById(R.id.ebaby_parent_reply_btn));
        // Sending a reply asks for confirmation first, so nothing is posted until the positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("AddBabyContactBookReply").body;
        assertTrue(body, body.contains("\"contactDetailId\":901") && body.contains("\"replyMsg\":\"Thanks!\"") && body.contains("\"userId\":1001"));

        // Tapping the child's name opens a chooser built from the MsgTarget answer, where position
        // 1 is Ben (targetId 72).
        app.click(books.getView().findViewById(R.id.ebaby_parent_child_name_tv));
        ListView children = ShadowAlertDialog.getLatestAlertDialog().getListView();
        children.performItemClick(children.getAdapter().getView(1, null, children), 1, 1);
        app.settle();
        assertEquals("72", app.server.last("GetBabyContactBookChildList").param("studentId"));
        // The adapter counts two rows beyond the days, so subtracting 2 gives Ben's day count,
        // which is 0 because his list answered an empty array.
        assertEquals(0, list.getAdapter().getCount() - 2);
    }

    @Test
    public void newBookAndTeachersReplyPushesOpenThatDay() {
        app.login("0911000001", "[" + PARENT + "]");

        // Each push type is tapped with the same day id, 901, and must open the same parent screen
        // showing Amy.
        for (int type : new int[] {68, 71}) {
            EBabyContactBookParentActivity book = app.start(EBabyContactBookParentActivity.class, app.tapPush(type, 11, 901));
            assertEquals("Amy", ((TextView) book.findViewById(R.id.ebaby_parent_student_name_tv)).getText().toString());
        }
        assertEquals("901", app.server.last("GetBabyContactBookStudentDetail").param("contactDetailId"));
    }

    /**
     * Joins the text of each direct child with a newline; a child that is not a TextView throws
     * ClassCastException.
     */
    private static String text(View view) {
        StringBuilder sb = new StringBuilder();
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            sb.append(((TextView) group.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }
}
