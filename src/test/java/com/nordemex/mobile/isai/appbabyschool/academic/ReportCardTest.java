/*
 * Robolectric tests that drive the report-card screens end to end against a stubbed school server:
 * teachers list, create and fill in cards, a director reviews, approves and comments, and a parent
 * reads, signs and replies. Each test logs in as one of three fixture users, reaches a screen by
 * menu or by a tapped push, clicks through real views with the AppDriver and Steps helpers, then
 * checks the request the stub server recorded last and the text on screen. setUp registers the
 * canned class-target and card answers that every role's screens load, and tests add or override
 * answers before logging in. The shared app and main fields are rebuilt for every test, and
 * tearDown stops the driver.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardParentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReportCardStudentEditActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardParentFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ReportCardReviewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.SchoolServer;

/** Report cards (menus 27 and 28, pushes 39 and 40). */
@RunWith(RobolectricTestRunner.class)
public class ReportCardTest {

    /**
     * Teacher fixture; its first argument, 2001, is the id later expected as "userId" in the
     * teacher's POST body and as the card's updateUser_id.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableScoreReportCard");
    /**
     * Director fixture; 3001 is the id expected in the approval PUT body.
     */
    private static final String DIRECTOR = AppDriver.user(3001, 4, 11, "Sunny Hill", "enableScoreReportCardReview");
    /**
     * Parent fixture; 1001 is the id expected in the signing PUT body.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableScoreReportCard",
            "enableReportCardNotificationReply");
    /**
     * Card 61 for class 31 with two detail rows: Amy (611) is new and unscored, while Ben (612) is
     * already scored and approved with L1 set to 3. It has four skill names, so only four skill
     * labels show, and a single Listening group holding children L1 and L2.
     */
    private static final String CARD = "{\"examReportCard_id\":61,\"schoolCourse_id\":31,\"name\":\"Midterm Test\","
            + "\"courseName\":\"Sunflower\",\"programName\":\"Phonics A\",\"examDate\":\"2026-12-10T00:00:00\","
            + "\"issueTime\":\"2026-12-15T09:00:00\",\"writtenTotalScore\":50,\"oralTotalScore\":50,\"isFinal\":false,"
            + "\"skillNameList\":[\"Needs work\",\"Fair\",\"Good\",\"Great\"],"
            + "\"selectionList\":[{\"key\":\"\",\"name\":\"Listening\",\"children\":[{\"key\":\"L1\",\"name\":\"Follows directions\"},"
            + "{\"key\":\"L2\",\"name\":\"Answers questions\"}]}],"
            + "\"detailList\":[{\"student_id\":5001,\"studentName\":\"Amy\",\"examReportCardDetail_id\":611,\"isNew\":true,"
            + "\"updateUser_id\":2001,\"updateUserName\":\"Teacher Chen\"},"
            + "{\"student_id\":5002,\"studentName\":\"Ben\",\"examReportCardDetail_id\":612,\"writtenScore\":40,\"oralScore\":45,"
            + "\"approved\":true,\"selectionValue\":{\"L1\":3}}]}";
    /**
     * Amy's row as the parent list receives it; its scores and totals produce the "Written:45/50
     * Oral:50/50" line, and updateUser_id 2001 becomes the teacher id a parent's reply is
     * addressed to.
     */
    private static final String CHILD = "{\"examReportCardDetail_id\":611,\"student_id\":5001,\"studentName\":\"Amy\","
            + "\"writtenScore\":45,\"oralScore\":50,\"writtenTotalScore\":50,\"oralTotalScore\":50,\"courseName\":\"Sunflower\","
            + "\"examName\":\"Midterm Test\",\"examDate\":\"2026-12-10T00:00:00\",\"updateUser_id\":2001,"
            + "\"updateUserName\":\"Teacher Chen\",\"parentReviewTime\":\"0001-01-01T00:00:00\"}";
    /**
     * CARD with Amy's row turned from a new entry into a scored one with a teacher comment and L1
     * set to 3. The search text must match CARD character for character, otherwise replace returns
     * CARD unchanged and the parent tests would get an unscored Amy.
     */
    private static final String PARENT_CARD = CARD.replace("\"detailList\":[{\"student_id\":5001,\"studentName\":\"Amy\","
            + "\"examReportCardDetail_id\":611,\"isNew\":true,",
            "\"detailList\":[{\"student_id\":5001,\"studentName\":\"Amy\",\"examReportCardDetail_id\":611,\"writtenScore\":45,"
            + "\"oralScore\":50,\"teacherComment\":\"Listens well\",\"selectionValue\":{\"L1\":3},");
    /**
     * Rebuilt in setUp for every test, so canned answers and recorded requests never carry over
     * between tests.
     */
    private AppDriver app;
    /**
     * Set by login, either in the open helpers or in the test itself; later lookups of the main
     * fragment's header and list go through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Steps.app() supplies a fresh driver whose server starts with no answers; the lines below
        // register the answers every role needs.
        app = Steps.app();
        // One class, 31, with one program, 311; the list screens load class 31 first, and the
        // program dialog's item 0 is this program.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\","
                + "\"subTargets\":[{\"targetId\":311,\"targetName\":\"Phonics A\"}]}]");
        // Answer for the card list, whatever the query.
        app.server.answer("GET", "ExamReportCardSchool", "[" + CARD + "]");
        // Answer matched only on the query examReportCardId=61; it serves the single card the edit
        // screen loads.
        app.server.answer("GET", "ExamReportCardSchool", "examReportCardId=61", CARD);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Logs the teacher in and opens the card-management menu; main is kept so tests can reach the
     * fragment's header button.
     */
    private ListView openCards() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        ReportCardMgrFragment cards = app.openMenu(main, ReportCardMgrFragment.class);
        return cards.getView().findViewById(R.id.report_card_list);
    }

    @Test
    public void teacherCreatesACardForAClassAndProgram() {
        ListView list = openCards();
        // Registered before saving so the POST response carries two detail rows, which fill the
        // student list checked at the end.
        app.server.answer("POST", "ExamReportCardSchool", CARD);

        // The list was loaded for class 31, the first class target.
        assertEquals("31", app.server.last("ExamReportCardSchool").param("courseId"));
        // The card is read at adapter position 1, not 0.
        assertEquals("Midterm Test", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.report_card_item_title_tv)).getText().toString());
        // The header button of the management fragment opens an empty edit screen, followed from
        // main.
        app.click(main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.header_right_btn));
        ReportCardEditActivity edit = (ReportCardEditActivity) app.follow(main);
        ((EditText) edit.findViewById(R.id.report_card_exam_name_et)).setText("Midterm Test");
        app.click(edit.findViewById(R.id.report_card_pick_class_ll));
        Steps.pickTarget(app, edit, "Sunflower");
        app.click(edit.findViewById(R.id.report_card_pick_program_ll));
        // Item 0 of the program dialog is program 311.
        Steps.pickInDialog(app, 0);
        app.click(edit.findViewById(R.id.report_card_exam_date_tv));
        // The month argument is zero-based: 11 comes out as month 12 in the posted examDate.
        Steps.pickDate(app, 2026, 11, 10);
        app.click(edit.findViewById(R.id.report_card_issue_time_tv));
        Steps.pickDate(app, 2026, 11, 15);
        // The issue time takes both a date and a time, and the label joins them with two spaces.
        Steps.pickTime(app, 9, 0);
        assertEquals("Phonics A", text(edit, R.id.report_card_program_name_tv));
        assertEquals("2026/12/15  09:00", text(edit, R.id.report_card_issue_time_tv));
        app.click(edit.findViewById(R.id.header_right_btn));
        // Saving asks for confirmation first; nothing is posted until it is accepted.
        app.yes();

        SchoolServer.Request post = app.server.last("ExamReportCardSchool");
        assertEquals("POST", post.method);
        // A new card posts an empty detailList, the chosen class and program ids, and the
        // teacher's id.
        assertTrue(post.body, post.body.contains("\"name\":\"Midterm Test\"") && post.body.contains("\"schoolCourse_id\":31")
                && post.body.contains("\"schoolProgram_id\":311") && post.body.contains("\"examDate\":\"2026-12-10T")
                && post.body.contains("\"issueTime\":\"2026-12-15T09:00:") && post.body.contains("\"detailList\":[]")
                && post.body.contains("\"userId\":2001"));
        assertEquals(Steps.text(R.string.done), AppDriver.toast());
        // Once the POST succeeds, the same screen switches to edit mode and lists the two students
        // from the response.
        assertEquals(Steps.text(R.string.report_card_edit), text(edit, R.id.header_title_tv));
        assertEquals(2, ((ListView) edit.findViewById(R.id.report_card_student_list)).getCount());
    }

    @Test
    public void teacherPicksAnotherClassAndAProgram() {
        // Overrides the setUp answer with a second class, 32, which has no programs.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\","
                + "\"subTargets\":[{\"targetId\":311,\"targetName\":\"Phonics A\"}]},{\"targetId\":32,\"targetName\":\"Rose\"}]");
        openCards();
        View cards = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();

        // Picking a program on the list screen reloads the cards filtered by programId 311.
        app.click(cards.findViewById(R.id.report_card_pick_program_ll));
        Steps.pickInDialog(app, 0);
        assertEquals("311", app.server.last("ExamReportCardSchool").param("programId"));
        app.click(cards.findViewById(R.id.report_card_pick_class_ll));
        // On the list screen the class picker shows inside the main activity's secondary menu, not
        // in a separate screen.
        Steps.pickTarget(app, main.findViewById(R.id.secondary_menu_content), "Rose");

        // Changing class reloads with the new courseId and resets programId to "0", dropping the
        // program chosen for the old class.
        assertEquals("32", app.server.last("ExamReportCardSchool").param("courseId"));
        assertEquals("0", app.server.last("ExamReportCardSchool").param("programId"));
        assertEquals("Rose", ((TextView) cards.findViewById(R.id.report_card_class_name_tv)).getText().toString());
    }

    @Test
    public void cardWithoutNameClassOrDatesIsRefused() {
        openCards();
        app.click(main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.header_right_btn));
        ReportCardEditActivity edit = (ReportCardEditActivity) app.follow(main);

        // Fields are checked in a fixed order (name, class, exam date, issue time), and each save
        // attempt shows only the first missing one.
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.report_card_name_hint), AppDriver.toast());
        ((EditText) edit.findViewById(R.id.report_card_exam_name_et)).setText("Midterm Test");
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.no_class_selected_activity_add_exam_score), AppDriver.toast());
        app.click(edit.findViewById(R.id.report_card_pick_class_ll));
        Steps.pickTarget(app, edit, "Sunflower");
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.report_card_exam_date_hint), AppDriver.toast());
        app.click(edit.findViewById(R.id.report_card_exam_date_tv));
        Steps.pickDate(app, 2026, 11, 10);
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.report_card_issue_time_hint), AppDriver.toast());
        // The last request is still the list GET, so no refused attempt reached the server.
        assertEquals("GET", app.server.last("ExamReportCardSchool").method);
    }

    @Test
    public void teacherFillsInAStudentsCardAndSubmitsIt() {
        ListView list = openCards();
        app.server.answer("PUT", "ExamReportCardSchool", CARD);
        app.clickRow(list, 1);
        // Opening a row fetches the single card 61; a teacher fetches it with forReview=false.
        ReportCardEditActivity edit = (ReportCardEditActivity) app.follow(main);
        assertEquals("61", app.server.last("ExamReportCardSchool").param("examReportCardId"));
        assertEquals("false", app.server.last("ExamReportCardSchool").param("forReview"));

        // Submitting with no student selected is refused with a toast.
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.please_check_contact_book_student), AppDriver.toast());
        app.clickRow((ListView) edit.findViewById(R.id.report_card_student_list), 0);
        // Launched through a controller so the test can later press back on the student screen.
        ActivityController<ReportCardStudentEditActivity> screen = Steps.launch(app, edit);
        ReportCardStudentEditActivity student = screen.get();
        assertEquals("Amy", text(student, R.id.report_card_student_name));
        // Skill labels are numbered from 1 as "index:name"; with only four names the fifth label
        // is hidden.
        assertEquals("1:Needs work", text(student, R.id.report_card_skill_1_tv));
        assertEquals(View.GONE, student.findViewById(R.id.report_card_skill_5_tv).getVisibility());
        ((EditText) student.findViewById(R.id.report_card_written_score_et)).setText("45");
        ((EditText) student.findViewById(R.id.report_card_oral_score_et)).setText("60");
        // Oral 60 is over the card's oral total of 50 and is capped to 50, so the total is 45 + 50
        // = 95.
        assertEquals("50", text(student, R.id.report_card_oral_score_et));
        assertEquals("95", text(student, R.id.report_card_total_score_tv));
        // Child 1 of the selection layout is the Listening group, and child 0 of that group is the
        // L1 row; its third radio button sets L1 to 3.
        LinearLayout group = (LinearLayout) ((LinearLayout) student.findViewById(R.id.report_card_selection_layout)).getChildAt(1);
        ((RadioButton) group.getChildAt(0).findViewById(R.id.selection_rb_3)).performClick();
        ((EditText) student.findViewById(R.id.report_card_teacher_comments)).setText("Listens well");
        // Next moves to Ben, whose approved row keeps its score fields disabled.
        app.click(student.findViewById(R.id.report_card_next_btn));
        assertEquals("Ben", text(student, R.id.report_card_student_name));
        assertFalse(student.findViewById(R.id.report_card_written_score_et).isEnabled());
        // Back returns to the edit screen; the earlier refusal does not repeat, so editing Amy
        // selected her row.
        Steps.back(app, screen);
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request put = app.server.last("ExamReportCardSchool");
        assertEquals("PUT", put.method);
        // Scores are sent as decimals, L2 goes out as 1 although it was never clicked, and Ben's
        // approved row is left out of the body.
        assertTrue(put.body, put.body.contains("\"examReportCard_id\":61") && put.body.contains("\"studentName\":\"Amy\"")
                && put.body.contains("\"writtenScore\":45.0,\"oralScore\":50.0") && put.body.contains("\"teacherComment\":\"Listens well\"")
                && put.body.contains("\"L1\":3") && put.body.contains("\"L2\":1") && !put.body.contains("Ben"));
        assertEquals(Steps.text(R.string.done), AppDriver.toast());
    }

    @Test
    public void teacherRedatesAnOpenCardAfterTheDeviceTurns() {
        // Dropping "approved" leaves Ben editable, so the card has no locked rows.
        String open = CARD.replace("\"approved\":true,", "");
        app.server.answer("GET", "ExamReportCardSchool", "[" + open + "]");
        app.server.answer("GET", "ExamReportCardSchool", "examReportCardId=61", open);
        app.server.answer("PUT", "ExamReportCardSchool", open);
        app.clickRow(openCards(), 1);
        // Opened through a controller so the activity can be recreated as on a rotation.
        ActivityController<ReportCardEditActivity> screen = Steps.launch(app, main);
        // the device is turned while the card is open
        ReportCardEditActivity edit = screen.recreate().get();
        // Lets the reload after recreation finish before the screen is checked; the title shows
        // that edit mode survived.
        app.settle();
        assertEquals(Steps.text(R.string.report_card_edit), text(edit, R.id.header_title_tv));

        app.click(edit.findViewById(R.id.report_card_exam_date_tv));
        Steps.pickDate(app, 2026, 11, 11);
        // Check-all selects both rows; without a selection the PUT would be refused.
        app.click(edit.findViewById(R.id.report_card_check_all_img));
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();
        SchoolServer.Request put = app.server.last("ExamReportCardSchool");
        assertEquals("PUT", put.method);
        // The PUT keeps card id 61 and carries the exam date picked after the recreation.
        assertTrue(put.body, put.body.contains("\"examReportCard_id\":61") && put.body.contains("\"examDate\":\"2026-12-11T"));
    }

    @Test
    public void directorApprovesTheCheckedStudents() {
        app.server.answer("GET", "ExamReportCardReview", "[" + CARD + "]");
        // Approval answer; the edit screen finishes only after this success reply.
        app.server.answer("PUT", "ExamReportCardReview", "{\"success\":true,\"code\":1}");
        main = app.login("0933000003", "[" + DIRECTOR + "]");
        ReportCardReviewFragment review = app.openMenu(main, ReportCardReviewFragment.class);
        // Class targets for the review menu are requested with targeType 11.
        assertEquals("11", app.server.last("MsgTarget").param("targeType"));
        assertEquals("31", app.server.last("ExamReportCardReview").param("courseId"));

        app.clickRow((ListView) review.getView().findViewById(R.id.report_card_list), 1);
        ReportCardEditActivity edit = (ReportCardEditActivity) app.follow(main);
        // Opened from the review list, the same edit screen fetches the card with forReview=true
        // and turns into an approval screen.
        assertEquals("true", app.server.last("ExamReportCardSchool").param("forReview"));
        assertEquals(Steps.text(R.string.report_card_review), text(edit, R.id.header_title_tv));
        assertEquals(Steps.text(R.string.approve), text(edit, R.id.header_right_btn));
        app.click(edit.findViewById(R.id.report_card_check_all_img));
        app.click(edit.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request put = app.server.last("ExamReportCardReview");
        assertEquals("PUT", put.method);
        // Check-all sends both detail ids in list order together with the director's id.
        assertTrue(put.body, put.body.contains("\"idList\":[611,612]") && put.body.contains("\"userId\":3001"));
        assertTrue(edit.isFinishing());
        // The screen closes with RESULT_OK so the caller can react to the approval.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void directorCommentsOnAStudentsCard() {
        app.login("0933000003", "[" + DIRECTOR + "]");
        // Push 39 with card id 61 opens the edit screen directly in review mode, without the menu.
        ReportCardEditActivity edit = app.start(ReportCardEditActivity.class, app.tapPush(39, 11, 61));
        assertEquals("true", app.server.last("ExamReportCardSchool").param("forReview"));

        app.clickRow((ListView) edit.findViewById(R.id.report_card_student_list), 0);
        ReportCardStudentEditActivity student = (ReportCardStudentEditActivity) app.follow(edit);
        // A director cannot change scores on a student's card.
        assertFalse(student.findViewById(R.id.report_card_written_score_et).isEnabled());
        // The header button starts a message rather than saving.
        app.click(student.findViewById(R.id.header_right_btn));

        Intent message = shadowOf(student).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(611L, message.getLongExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_DIRECTOR", 0));
        // The title is built as "[student] class-program: comments on exam", using Amy's row and
        // the card's names.
        assertEquals("[Amy] Sunflower-Phonics A: comments on Midterm Test", message.getStringExtra("EXTRA_NAME_TITLE"));
    }

    /**
     * Registers the parent's list, Amy's detail (matched on detailId=611) and the signing answer,
     * then logs the parent in and returns the child-card list.
     */
    private ListView openChildCards() {
        app.server.answer("GET", "ExamReportCardParent", "[" + CHILD + "]");
        app.server.answer("GET", "ExamReportCardParent", "detailId=611", PARENT_CARD);
        app.server.answer("PUT", "ExamReportCardParent", "{\"success\":true,\"code\":1}");
        main = app.login("0911000001", "[" + PARENT + "]");
        ReportCardParentFragment cards = app.openMenu(main, ReportCardParentFragment.class);
        return cards.getView().findViewById(R.id.parent_study_record_list);
    }

    @Test
    public void parentReadsTheCardAndSignsIt() {
        ListView list = openChildCards();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) row.findViewById(R.id.parent_study_record_item_name_tv)).getText().toString());
        // Each row shows written and oral scores over their totals.
        assertEquals("Written:45/50  Oral:50/50", ((TextView) row.findViewById(R.id.parent_study_record_item_title_tv)).getText().toString());

        app.click(row.findViewById(R.id.parent_study_record_item_main_layout));
        ReportCardParentActivity card = (ReportCardParentActivity) app.follow(main);
        // Opening a row loads the full card by the row's detail id, 611.
        assertEquals("611", app.server.last("ExamReportCardParent").param("detailId"));
        assertEquals("45/50", text(card, R.id.report_card_written_score_tv));
        // The total adds the two scores: 45 + 50 = 95.
        assertEquals("95", text(card, R.id.report_card_total_score_tv));
        assertEquals("Listens well", text(card, R.id.report_card_teacher_comments));
        View listening = ((LinearLayout) ((LinearLayout) card.findViewById(R.id.report_card_selection_layout)).getChildAt(1)).getChildAt(0);
        // L1's value 3 shows as "Good", the third skill name, so selection values count from 1 as
        // the skill labels do.
        assertEquals("Good", ((TextView) listening.findViewById(R.id.selection_value)).getText().toString());
        app.click(card.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request put = app.server.last("ExamReportCardParent");
        assertEquals("PUT", put.method);
        // Signing from the card sends only this detail id and the parent's id, then closes the
        // card.
        assertTrue(put.body, put.body.contains("\"idList\":[611]") && put.body.contains("\"userId\":1001"));
        assertTrue(card.isFinishing());
    }

    @Test
    public void parentSignsTheTickedCardsOfTheList() {
        ListView list = openChildCards();
        View header = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.header_right_btn);

        app.click(header);
        // Signing from the list with no row ticked is refused with a toast.
        assertEquals(Steps.text(R.string.no_checked_item_fragment_parent_study_record), AppDriver.toast());
        ((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.parent_study_record_item_sign_cb)).setChecked(true);
        app.click(header);
        app.yes();

        // After signing, the list is fetched again, so the signing PUT is the second-to-last
        // request rather than the last.
        assertTrue(app.server.requests().get(app.server.requests().size() - 2).body.contains("\"idList\":[611]"));
        assertEquals("GET", app.server.last("ExamReportCardParent").method);
    }

    @Test
    public void parentCommentsToTheTeacher() {
        ListView list = openChildCards();

        app.click(list.getAdapter().getView(1, null, list).findViewById(R.id.parent_study_record_item_opinion));

        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), message.getComponent().getClassName());
        // The reply carries Amy's detail id and, as the recipient, the teacher id taken from
        // updateUser_id.
        assertEquals(611L, message.getLongExtra("EXTRA_NAME_REPORT_CARD_DETAIL_ID_PARENT", 0));
        assertEquals(2001L, message.getLongExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", 0));
    }

    @Test
    public void pushOpensTheParentsCard() {
        // Only the detail answer is needed, because the push opens the card without loading the
        // list.
        app.server.answer("GET", "ExamReportCardParent", "detailId=611", PARENT_CARD);
        app.login("0911000001", "[" + PARENT + "]");

        // Push 40 with detail id 611 opens the parent's card directly.
        ReportCardParentActivity card = app.start(ReportCardParentActivity.class, app.tapPush(40, 11, 611));

        assertEquals("611", app.server.last("ExamReportCardParent").param("detailId"));
        assertEquals("Midterm Test", text(card, R.id.report_card_exam_name_tv));
        // The header button carries the signing label.
        assertEquals(Steps.text(R.string.signed_review), text(card, R.id.header_right_btn));
    }
}
