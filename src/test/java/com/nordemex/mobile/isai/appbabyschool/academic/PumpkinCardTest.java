/*
 * Drives the pumpkin card screens end to end under Robolectric against a stubbed school server.
 * Each test logs in with the teacher or parent fixture, then reaches a card through a menu, a list
 * row or a push tap. It then checks the requests the stub recorded and what the screens show. The
 * answers registered in setUp cover the class picker, the card list and card 71. Tests register
 * their own POST, PUT or parent answers before the click that triggers them. Assertions read
 * app.server.last for an endpoint, so they depend on the order of clicks and confirmations before
 * them.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PumpkinCardStudentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.PumpkinCardReviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.SchoolServer;

/** Pumpkin (learning-record) cards (menus 35 and 36, pushes 59, 60 and 61). */
@RunWith(RobolectricTestRunner.class)
public class PumpkinCardTest {

    /**
     * Teacher fixture for user 2001 at school 11, carrying both the card and the review feature
     * names; the review menu and review push tests log in with it.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enablePumpkinReportCard",
            "enablePumpkinReportCardReview");
    /**
     * Parent fixture for user 1001 at school 11 with only the card feature name; the parent reply
     * is expected to carry userId 1001.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enablePumpkinReportCard");
    /**
     * Card 71 for course 31 with two detail rows. Amy (711) is unscored and not approved. Ben
     * (712) is scored, approved and already carries a parent message. The selection list has one
     * group, Speaking, whose child key S1 receives the skill choice.
     */
    private static final String CARD = "{\"reportCard_id\":71,\"name\":\"Midterm Test\",\"schoolCourse_id\":31,"
            + "\"courseName\":\"Sunflower\",\"examDate\":\"2026-12-10T00:00:00\",\"issueTime\":\"2026-12-15T09:00:00\","
            + "\"skillNameList\":[\"Needs work\",\"Fair\",\"Good\",\"Great\",\"Excellent\"],"
            + "\"selectionList\":[{\"key\":\"\",\"name\":\"Speaking\",\"children\":[{\"key\":\"S1\",\"name\":\"Pronunciation\"}]}],"
            + "\"detailList\":[{\"reportCardDetail_id\":711,\"student_id\":5001,\"studentName\":\"Amy\",\"oral\":\"0\","
            + "\"written\":\"0\",\"homework1\":\"\",\"homework2\":\"\",\"missExam\":0,\"approved\":false},"
            + "{\"reportCardDetail_id\":712,\"student_id\":5002,\"studentName\":\"Ben\",\"oral\":\"80\",\"written\":\"90\","
            + "\"missExam\":0,\"approved\":true,\"parentReviewTime\":\"2026-12-16T08:00:00\",\"parentMsg\":\"Thanks\"}]}";
    /**
     * Parent view of detail 711 with S1 set to 4. That value maps to the fourth skill name: Needs
     * work, Fair, Good, Great gives "Great", as asserted when the parent opens the card.
     */
    private static final String PARENT_CARD = "{\"reportCard_id\":71,\"name\":\"Midterm Test\",\"courseName\":\"Sunflower\","
            + "\"examDate\":\"2026-12-10T00:00:00\",\"skillNameList\":[\"Needs work\",\"Fair\",\"Good\",\"Great\",\"Excellent\"],"
            + "\"selectionList\":[{\"key\":\"\",\"name\":\"Speaking\",\"children\":[{\"key\":\"S1\",\"name\":\"Pronunciation\"}]}],"
            + "\"detailList\":[{\"reportCardDetail_id\":711,\"studentName\":\"Amy\",\"oral\":\"80\",\"written\":\"90\","
            + "\"homework1\":\"9\",\"homework2\":\"10\",\"missExam\":0,\"approved\":true,\"classAvg\":\"82\","
            + "\"teacherComment\":\"Speaks clearly\",\"selectionValue\":{\"S1\":4}}]}";
    /**
     * A fresh driver per test, stopped in tearDown.
     */
    private AppDriver app;
    /**
     * Set by openCards or a login and used as the origin when following the activity a click
     * starts.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Steps.app();
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
        app.server.answer("GET", "PumpkinReportCardSchool", "[" + CARD + "]");
        // Registered with a query fragment, so the request for card 71 gets the single card while
        // the plain list request gets the one-element array.
        app.server.answer("GET", "PumpkinReportCardSchool", "examReportCardId=71", CARD);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Logs in as the teacher and opens the management menu; the tests click row 1 of the returned
     * list to open card 71.
     */
    private ListView openCards() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        PumpkinCardMgrFragment cards = app.openMenu(main, PumpkinCardMgrFragment.class);
        return cards.getView().findViewById(R.id.report_card_list);
    }

    private PumpkinCardEditActivity newCard() {
        openCards();
        // The header button of the fragment currently in main_content starts a blank card editor,
        // which follow returns.
        app.click(main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.header_right_btn));
        return (PumpkinCardEditActivity) app.follow(main);
    }

    /**
     * Covers the whole create path: pick a name, class, exam date and issue time, confirm, then
     * check the POST body and the editor switching to edit mode.
     */
    @Test
    public void teacherCreatesACardForAClass() {
        PumpkinCardEditActivity edit = newCard();
        // Registered only after the editor is open, so the POST answer has no effect on the
        // requests made while opening.
        app.server.answer("POST", "PumpkinReportCardSchool", CARD);
        // The latest card request so far carries the picked course 31 and a non-review flag.
        assertEquals("31", app.server.last("PumpkinReportCardSchool").param("courseId"));
        assertEquals("false", app.server.last("PumpkinReportCardSchool").param("forReview"));

        app.click(edit.findViewById(R.id.pumpkin_card_exam_name_ll));
        Steps.pickInDialog(app, 5);
        app.click(edit.findViewById(R.id.pumpkin_card_pick_class_ll));
        Steps.pickTarget(app, edit, "Sunflower");
        app.click(edit.findViewById(R.id.pumpkin_card_exam_date_tv));
        // Months are passed zero-based, so (2026, 11, 10) is expected in the body as "2026/12/10".
        Steps.pickDate(app, 2026, 11, 10);
        app.click(edit.findViewById(R.id.pumpkin_card_issue_time_tv));
        Steps.pickDate(app, 2026, 11, 15);
        // Combined with the issue date, 9 and 30 are expected as "2026/12/15  09:30", with two
        // spaces between date and time.
        Steps.pickTime(app, 9, 30);
        assertEquals("Midterm Test", text(edit, R.id.pumpkin_card_exam_name_tv));
        assertEquals("Sunflower", text(edit, R.id.pumpkin_card_class_name_tv));
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request post = app.server.last("PumpkinReportCardSchool");
        assertEquals("POST", post.method);
        // A new card is posted with an empty detail list and school 11 from the fixture.
        assertTrue(post.body, post.body.contains("\"school_Id\":11") && post.body.contains("\"name\":\"Midterm Test\"")
                && post.body.contains("\"schoolCourse_id\":31") && post.body.contains("\"examDate\":\"2026/12/10\"")
                && post.body.contains("\"issueTime\":\"2026/12/15  09:30\"") && post.body.contains("\"detailList\":[]"));
        assertEquals(Steps.text(R.string.done), AppDriver.toast());
        // The POST answer is the full CARD, so after saving the title changes to the edit string
        // and the list shows its two students.
        assertEquals(Steps.text(R.string.report_card_edit), text(edit, R.id.header_title_tv));
        assertEquals(2, ((ListView) edit.findViewById(R.id.pumpkin_card_list)).getCount());
    }

    /**
     * Checks the validation order. A missing name is reported first, then a missing class, and
     * only a complete form is posted.
     */
    @Test
    public void cardWithoutNameOrThatExistsIsRefused() {
        PumpkinCardEditActivity edit = newCard();
        // The stub replies with isExist, which the editor must turn into an error toast rather
        // than a loaded card.
        app.server.answer("POST", "PumpkinReportCardSchool", "{\"isExist\":1}");

        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.report_card_name_hint), AppDriver.toast());
        app.click(edit.findViewById(R.id.pumpkin_card_exam_name_ll));
        Steps.pickInDialog(app, 5);
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.no_class_selected_activity_add_exam_score), AppDriver.toast());
        app.click(edit.findViewById(R.id.pumpkin_card_pick_class_ll));
        Steps.pickTarget(app, edit, "Sunflower");
        app.click(edit.findViewById(R.id.pumpkin_card_exam_date_tv));
        Steps.pickDate(app, 2026, 11, 10);
        app.click(edit.findViewById(R.id.pumpkin_card_issue_time_tv));
        Steps.pickDate(app, 2026, 11, 15);
        Steps.pickTime(app, 9, 30);
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        assertEquals("POST", app.server.last("PumpkinReportCardSchool").method);
        assertEquals(Steps.text(R.string.report_card_err_item_created), AppDriver.toast());
        // Nothing was loaded from the refused save, so the student list stays empty.
        assertEquals(0, ((ListView) edit.findViewById(R.id.pumpkin_card_list)).getCount());
    }

    /**
     * Edits one student in the student editor and checks that only that student is submitted.
     */
    @Test
    public void teacherFillsInAStudentAndSubmits() {
        ListView list = openCards();
        app.server.answer("POST", "PumpkinReportCardSchool", CARD);
        app.clickRow(list, 1);
        PumpkinCardEditActivity edit = (PumpkinCardEditActivity) app.follow(main);
        assertEquals("71", app.server.last("PumpkinReportCardSchool").param("examReportCardId"));
        // The check-all control only appears in review mode, so it is hidden here.
        assertEquals(View.GONE, edit.findViewById(R.id.pumpkin_card_checke_all_img).getVisibility());

        app.click(edit.findViewById(R.id.header_right_btn));
        // Submitting before any student row is chosen is refused with a toast.
        assertEquals(Steps.text(R.string.please_check_contact_book_student), AppDriver.toast());
        app.clickRow((ListView) edit.findViewById(R.id.pumpkin_card_list), 0);
        // Launches the activity started by the row click and returns its controller, so the test
        // can later press back.
        ActivityController<PumpkinCardStudentEditActivity> screen = Steps.launch(app, edit);
        PumpkinCardStudentEditActivity student = screen.get();
        assertEquals("Amy", text(student, R.id.pumpkin_card_student_name));
        ((EditText) student.findViewById(R.id.pumpkin_card_written_et)).setText("90");
        ((EditText) student.findViewById(R.id.pumpkin_card_oral_et)).setText("80");
        ((EditText) student.findViewById(R.id.pumpkin_card_homework_1_et)).setText("9");
        // Average of written 90 and oral 80: (90 + 80) / 2 = 85.
        assertEquals(Steps.text(R.string.report_card_avg_label) + " 85", text(student, R.id.pumpkin_card_average_tv));
        assertEquals(Steps.text(R.string.report_card_hw_1_label) + "8", text(student, R.id.pumpkin_card_homework_1_tv));
        // Child 1 of the selection layout is the Speaking group, and its child 0 is the
        // Pronunciation row. Picking button 4 there is expected to post "S1":4.
        LinearLayout group = (LinearLayout) ((LinearLayout) student.findViewById(R.id.pumpkin_card_selection_layout)).getChildAt(1);
        ((RadioButton) group.getChildAt(0).findViewById(R.id.selection_rb_4)).performClick();
        ((EditText) student.findViewById(R.id.pumpkin_card_teacher_comments)).setText("Speaks clearly");
        // Next moves to Ben, who is already approved, so his score fields are disabled and the
        // stored parent message is shown.
        app.click(student.findViewById(R.id.pumpkin_card_next_btn));
        assertEquals("Ben", text(student, R.id.pumpkin_card_student_name));
        assertFalse(student.findViewById(R.id.pumpkin_card_written_et).isEnabled());
        assertEquals("Thanks", text(student, R.id.pumpkin_card_parent_comments));
        Steps.back(app, screen);
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request post = app.server.last("PumpkinReportCardSchool");
        assertEquals("POST", post.method);
        // The body holds Amy's edited values, and Ben must not appear in it at all.
        assertTrue(post.body, post.body.contains("\"studentName\":\"Amy\"") && post.body.contains("\"oral\":\"80\"")
                && post.body.contains("\"written\":\"90\"") && post.body.contains("\"homework1\":\"9\"")
                && post.body.contains("\"S1\":4") && post.body.contains("\"teacherComment\":\"Speaks clearly\"")
                && !post.body.contains("Ben"));
        assertEquals(Steps.text(R.string.done), AppDriver.toast());
    }

    /**
     * A card named "Final Grade" carries quiz, homework, speeches and participation values. Paging
     * through a student without edits must post them back unchanged.
     */
    @Test
    public void finalGradeCardKeepsItsGradesWhenSubmitted() {
        // The test relies on this answer for card 71 taking the place of the one registered in
        // setUp.
        app.server.answer("GET", "PumpkinReportCardSchool", "examReportCardId=71", CARD.replace("Midterm Test", "Final Grade")
                .replace("\"homework1\":\"\"", "\"quiz\":\"85\",\"homework1\":\"90\",\"speeches\":\"8\",\"participation\":\"9\""));
        app.server.answer("POST", "PumpkinReportCardSchool", CARD);
        app.clickRow(openCards(), 1);
        PumpkinCardEditActivity edit = (PumpkinCardEditActivity) app.follow(main);
        app.clickRow((ListView) edit.findViewById(R.id.pumpkin_card_list), 0);
        ActivityController<PumpkinCardStudentEditActivity> screen = Steps.launch(app, edit);
        app.click(screen.get().findViewById(R.id.pumpkin_card_next_btn));
        Steps.back(app, screen);
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        String body = app.server.last("PumpkinReportCardSchool").body;
        assertTrue(body, body.contains("\"quiz\":\"85\"") && body.contains("\"homework1\":\"90\"")
                && body.contains("\"speeches\":\"8\"") && body.contains("\"participation\":\"9\""));
    }

    /**
     * Opens the review menu as the teacher, selects all students and approves them with a PUT.
     */
    @Test
    public void reviewerApprovesTheCheckedStudents() {
        app.server.answer("PUT", "PumpkinReportCardSchool", CARD);
        main = app.login("0922000002", "[" + TEACHER + "]");
        PumpkinCardReviewFragment review = app.openMenu(main, PumpkinCardReviewFragment.class);
        // The review menu requests cards with forReview true, unlike the management menu.
        assertEquals("true", app.server.last("PumpkinReportCardSchool").param("forReview"));

        app.clickRow((ListView) review.getView().findViewById(R.id.report_card_list), 1);
        PumpkinCardEditActivity edit = (PumpkinCardEditActivity) app.follow(main);
        assertEquals("true", app.server.last("PumpkinReportCardSchool").param("forReview"));
        assertEquals(Steps.text(R.string.approve), text(edit, R.id.header_right_btn));
        // Check-all selects both rows, so the PUT lists detail ids 711 and 712 in list order.
        app.click(edit.findViewById(R.id.pumpkin_card_checke_all_img));
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request put = app.server.last("PumpkinReportCardSchool");
        assertEquals("PUT", put.method);
        assertTrue(put.body, put.body.contains("\"detailIdList\":[711,712]") && put.body.contains("\"schoolId\":11"));
        // After approval the editor finishes with RESULT_OK so its caller can react.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /**
     * Parent flow: list row summary, card detail fetched by detail id, and a signed reply sent
     * with a PUT.
     */
    @Test
    public void parentReadsTheCardAndRepliesWhenSigning() {
        app.server.answer("GET", "PumpkinReportCardParent", "[{\"reportCardDetail_id\":711,\"reportCard_id\":71,"
                + "\"name\":\"Midterm Test\",\"courseName\":\"Sunflower\",\"studentName\":\"Amy\",\"written\":\"90\","
                + "\"oral\":\"80\",\"classAvg\":\"82\",\"homework1\":\"9\",\"homework2\":\"10\",\"examDate\":\"2026/12/10\"}]");
        app.server.answer("GET", "PumpkinReportCardParent", "detailId=711", PARENT_CARD);
        app.server.answer("PUT", "PumpkinReportCardParent", "{\"success\":true,\"code\":1}");
        main = app.login("0911000001", "[" + PARENT + "]");
        ListView list = app.openMenu(main, PumpkinCardParentFragment.class).getView().findViewById(R.id.parent_study_record_list);

        // The row text is built from the list entry: written, oral, class average and the two
        // homework scores, each on the lines asserted below.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Written:90 Oral:80\nClass Average:82\nHomework #8:9\nHomework #9:10",
                ((TextView) row.findViewById(R.id.pumpkin_card_record_item_score_tv)).getText().toString());
        app.click(row.findViewById(R.id.pumpkin_card_record_item_main_layout));
        PumpkinCardParentActivity card = (PumpkinCardParentActivity) app.follow(main);
        // Opening the row fetches the card by the row's reportCardDetail_id.
        assertEquals("711", app.server.last("PumpkinReportCardParent").param("detailId"));
        assertEquals("Amy", text(card, R.id.header_title_tv));
        assertEquals("Speaks clearly", text(card, R.id.pumpkin_card_teacher_comments));
        assertEquals(Steps.text(R.string.report_card_class_avg_label) + " 82", text(card, R.id.pumpkin_card_class_average_tv));
        // Same layout nesting as the teacher editor: group 1 is Speaking, child 0 is its single
        // skill row.
        View speaking = ((LinearLayout) ((LinearLayout) card.findViewById(R.id.pumpkin_card_selection_layout)).getChildAt(1)).getChildAt(0);
        assertEquals("Great", ((TextView) speaking.findViewById(R.id.selection_value)).getText().toString());
        ((EditText) card.findViewById(R.id.pumpkin_card_parent_comments)).setText("Thank you");
        app.click(card.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request put = app.server.last("PumpkinReportCardParent");
        assertEquals("PUT", put.method);
        // The reply names the one detail id, the typed message and the parent's user id.
        assertTrue(put.body, put.body.contains("\"idList\":[711]") && put.body.contains("\"parentMsg\":\"Thank you\"")
                && put.body.contains("\"userId\":1001"));
        assertTrue(card.isFinishing());
    }

    /**
     * Push taps route by number and id. Push 59 opens card 71 for review, push 61 opens the editor
     * for a nonzero id and the review list for id 0, and push 60 opens the parent card.
     */
    @Test
    public void pushesOpenTheCardToReviewTheParentsCardOrTheReviewList() {
        // Only the parent detail needs a new answer; the teacher's review card uses the answers
        // from setUp.
        app.server.answer("GET", "PumpkinReportCardParent", "detailId=711", PARENT_CARD);
        app.login("0922000002", "[" + TEACHER + "]");
        PumpkinCardEditActivity review = app.start(PumpkinCardEditActivity.class, app.tapPush(59, 11, 71));
        assertEquals("71", app.server.last("PumpkinReportCardSchool").param("examReportCardId"));
        assertEquals("true", app.server.last("PumpkinReportCardSchool").param("forReview"));
        assertEquals(Steps.text(R.string.report_card_review), text(review, R.id.header_title_tv));

        // Only the target class of the returned intent is checked; this intent is not started.
        assertEquals(PumpkinCardEditActivity.class.getName(), app.tapPush(61, 11, 72).getComponent().getClassName());
        MainActivity main = app.start(MainActivity.class, app.tapPush(61, 11, 0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PumpkinCardReviewFragment);

        app.login("0911000001", "[" + PARENT + "]");
        PumpkinCardParentActivity card = app.start(PumpkinCardParentActivity.class, app.tapPush(60, 11, 711));
        assertEquals("Midterm Test", text(card, R.id.pumpkin_card_exam_name_tv));
    }
}
