/*
 * Tests entering, listing, approving and opening exam scores for teacher and director roles. setUp
 * answers ExamScore with the single exam SPELLING, ExamScoreDetail with its two students, and
 * MsgTarget with the Sunflower class; tests override these before the request they affect. Screens
 * change through app.click or app.clickRow followed by app.follow. Requests are checked on the
 * server's last recorded one, or the one before it when a save triggers a reload. In these tests a
 * student left at -1 is missing from the posted body and from averages and percentages.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddExamScoreActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ExamScoreDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.ExamScoreReviewFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ScoreNotifyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SchoolServer;

/** Exam scores (menus 7 and 30, pushes 9, 10 and 41). */
@RunWith(RobolectricTestRunner.class)
public class ExamScoreTest {

    /**
     * LEVEL_TEACHER differs from TEACHER only by enableExamScoreLevel in place of
     * enableScoreNotice; with it, the exam type picker is visible on the entry screen.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableScoreNoticeClass", "enableScoreNotice");
    private static final String LEVEL_TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableScoreNoticeClass", "enableExamScoreLevel");
    private static final String DIRECTOR = AppDriver.user(3001, 4, 11, "Sunny Hill", "enableExamScoreReview");
    /**
     * Left without its closing brace, so a test can close it with "}", change a field first with
     * replace, or put it in front of another exam in an array.
     */
    private static final String SPELLING = "{\"examScoreId\":81,\"examName\":\"Spelling\",\"courseName\":\"Sunflower\","
            + "\"courseId\":31,\"examType\":1,\"examDate\":\"2026-12-01T00:00:00\",\"approved\":false,\"totalScore\":100,"
            + "\"enableExamAvgScore\":1,\"updateUser_id\":2001,\"updateUserName\":\"Teacher Chen\"";
    /**
     * Amy has score 90 and a review time. Ben has -1 and the minimum date. The detail test shows
     * that -1 is kept out of the average.
     */
    private static final String STUDENTS = "[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":90,\"comment\":\"Good\","
            + "\"reviewTime\":\"2026-12-02T08:00:00\"},{\"userId\":5002,\"nickname\":\"Ben\",\"score\":-1,"
            + "\"reviewTime\":\"0001-01-01T00:00:00\"}]";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = Steps.app();
        app.server.answer("GET", "ExamScore", "[" + SPELLING + "}]");
        app.server.answer("GET", "ExamScoreDetail", STUDENTS);
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private ScoreNotifyFragment openScores(MainActivity main) {
        return app.openMenu(main, ScoreNotifyFragment.class);
    }

    /**
     * Set by openNewExamForSunflower, so a test can later hand the entry screen's result back to
     * this MainActivity. The other tests use a local main.
     */
    private MainActivity main;

    /**
     * Reaches an entry screen with a class picked. Both students come back unscored (-1), the
     * list's header button opens AddExamScoreActivity, and picking Sunflower sends the
     * ExamScoreDetail GET for the class. The answer is registered first because that pick is what
     * requests it.
     */
    private AddExamScoreActivity openNewExamForSunflower(String user) {
        app.server.answer("GET", "ExamScoreDetail", "[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":-1},"
                + "{\"userId\":5002,\"nickname\":\"Ben\",\"score\":-1}]");
        main = app.login("0922000002", "[" + user + "]");
        ScoreNotifyFragment scores = openScores(main);
        app.click(scores.getView().findViewById(R.id.header_right_btn));
        AddExamScoreActivity add = (AddExamScoreActivity) app.follow(main);
        app.click(add.findViewById(R.id.add_exam_score_pick_class_ll));
        Steps.pickTarget(app, add, "Sunflower");
        return add;
    }

    /**
     * Entry rows follow the order of the ExamScoreDetail answer, so 0 is Amy and 1 is Ben.
     */
    private static View row(Activity add, int index) {
        return ((LinearLayout) add.findViewById(R.id.add_exam_score_list)).getChildAt(index);
    }

    @Test
    public void teacherListsClassAndComputerExams() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ScoreNotifyFragment scores = openScores(main);
        ListView list = scores.getView().findViewById(R.id.score_notify_list);

        // The class tab is selected first and sends examType 1; the computer tab sends 2.
        assertEquals("1", app.server.last("ExamScore").param("examType"));
        // Position 1 renders the only exam, so the adapter puts one entry before the exams. Other
        // tests click position 1 for the same reason.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Spelling", ((TextView) row.findViewById(R.id.exam_score_item_exam_tv)).getText().toString());
        assertEquals("Sunflower", ((TextView) row.findViewById(R.id.exam_score_item_class_tv)).getText().toString());
        // examDate 2026-12-01T00:00:00 is shown as 2026/12/01, and approved false shows the
        // in-review label.
        assertEquals("2026/12/01", ((TextView) row.findViewById(R.id.exam_score_item_date_tv)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.exam_score_item_in_review_tv).getVisibility());

        app.click(scores.getView().findViewById(R.id.score_notify_tab_computer_rb));
        assertEquals("2", app.server.last("ExamScore").param("examType"));
        // The computer tab hides the add button.
        assertEquals(View.INVISIBLE, scores.getView().findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void teacherEntersScoresForAClass() {
        AddExamScoreActivity add = openNewExamForSunflower(TEACHER);
        app.server.answer("POST", "ExamScoreDetail", "{\"success\":true,\"code\":9}");

        SchoolServer.Request students = app.server.last("ExamScoreDetail");
        // Picking the class fetched its students by courseId 31 for examType 1.
        assertEquals("31", students.param("courseId"));
        assertEquals("1", students.param("examType"));
        assertEquals("Amy", ((TextView) row(add, 0).findViewById(R.id.add_exam_score_item_name_tv)).getText().toString());
        ((EditText) add.findViewById(R.id.add_exam_score_exam_name_tv)).setText("Spelling");
        ((EditText) add.findViewById(R.id.add_exam_score_total_et)).setText("50");
        ((EditText) row(add, 0).findViewById(R.id.add_exam_score_item_score_et)).setText("45");
        ((EditText) row(add, 0).findViewById(R.id.add_exam_score_item_comment_et)).setText("Neat");
        // The percentage is score over full marks: 45 / 50 = 90%. The average counts only Amy,
        // because Ben still holds -1, so it equals her 45.
        assertEquals("90%", ((TextView) row(add, 0).findViewById(R.id.add_exam_score_item_percentage_tv)).getText().toString());
        assertEquals("45", ((TextView) add.findViewById(R.id.add_exam_score_average_score_tv)).getText().toString());
        app.click(add.findViewById(R.id.header_right_btn));
        // Saving asks for confirmation; app.yes accepts it, and then the POST goes out.
        app.yes();

        SchoolServer.Request post = app.server.last("ExamScoreDetail");
        assertEquals("POST", post.method);
        // Numbers are posted as decimals (50.0, 45.0), and Ben, who was never scored, does not
        // appear in the body.
        assertTrue(post.body, post.body.contains("\"name\":\"Spelling\"") && post.body.contains("\"courseId\":31")
                && post.body.contains("\"totalScore\":50.0") && post.body.contains("\"nickname\":\"Amy\",\"score\":45.0")
                && post.body.contains("\"comment\":\"Neat\"") && !post.body.contains("Ben"));
        // The answer's code 9 is shown as the exam-score success text, and the screen closes with
        // RESULT_OK.
        assertEquals(Steps.text(R.string.code_success_exam_score), AppDriver.toast());
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // Clearing the record before delivering RESULT_OK proves that the ExamScore GET checked
        // next comes from that result and not from the first list load.
        app.server.clear();
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        app.settle();
        assertEquals("1", app.server.last("ExamScore").param("examType"));
    }

    @Test
    public void examWithoutNameClassOrScoreIsRefused() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.click(openScores(main).getView().findViewById(R.id.header_right_btn));
        AddExamScoreActivity add = (AddExamScoreActivity) app.follow(main);

        // Checks run in order: name first, then class, then at least one score. Each refusal is
        // only a toast, so the last ExamScoreDetail request stays the GET from the class pick.
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.input_exam_name_activity_add_exam_score), AppDriver.toast());
        ((EditText) add.findViewById(R.id.add_exam_score_exam_name_tv)).setText("Spelling");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.no_class_selected_activity_add_exam_score), AppDriver.toast());

        app.server.answer("GET", "ExamScoreDetail", "[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":-1}]");
        app.click(add.findViewById(R.id.add_exam_score_pick_class_ll));
        Steps.pickTarget(app, add, "Sunflower");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.no_student_activity_add_exam_score), AppDriver.toast());
        assertEquals("GET", app.server.last("ExamScoreDetail").method);
    }

    @Test
    public void levelExamPostsScoreLevels() {
        AddExamScoreActivity add = openNewExamForSunflower(LEVEL_TEACHER);
        app.server.answer("POST", "ExamScoreLevel", "{\"success\":true,\"code\":9}");

        View type = add.findViewById(R.id.add_exam_score_pick_exam_type_ll);
        assertEquals(View.VISIBLE, type.getVisibility());
        app.click(type);
        // Picks the exam type by its label. That type hides the class score view and shows a
        // score-level column.
        Steps.pickTarget(app, add, "模擬考成績");
        assertEquals(View.GONE, add.findViewById(R.id.add_exam_score_class_score_view).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.label_score_level_tv).getVisibility());
        // Row 1 is Ben.
        EditText level = (EditText) row(add, 1).findViewById(R.id.add_exam_score_item_score_level_et);
        assertEquals(View.VISIBLE, level.getVisibility());
        ((EditText) add.findViewById(R.id.add_exam_score_exam_name_tv)).setText("Mock test");
        // Only Ben gets a level. The POST keeps his score at -1.0 and leaves Amy out.
        level.setText("A");
        app.click(add.findViewById(R.id.header_right_btn));
        app.yes();

        SchoolServer.Request post = app.server.last("ExamScoreLevel");
        assertTrue(post.body, post.body.contains("\"nickname\":\"Ben\",\"score\":-1.0") && post.body.contains("\"scoreLevel\":\"A\"")
                && !post.body.contains("Amy"));
        assertTrue(add.isFinishing());
    }

    @Test
    public void detailShowsTheScoresAndAverages() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ListView list = openScores(main).getView().findViewById(R.id.score_notify_list);

        // Position 1 is the Spelling exam, as in the list test.
        app.clickRow(list, 1);
        ExamScoreDetailActivity detail = (ExamScoreDetailActivity) app.follow(main);

        SchoolServer.Request request = app.server.last("ExamScoreDetail");
        // The detail request names the exam in a parameter spelled examScordId.
        assertEquals("81", request.param("examScordId"));
        assertEquals("31", request.param("courseId"));
        assertEquals("Sunflower", ((TextView) detail.findViewById(R.id.exam_score_detail_class_name_tv)).getText().toString());
        assertEquals("100", ((TextView) detail.findViewById(R.id.exam_score_detail_total_tv)).getText().toString());
        // The average and its percentage come from Amy's 90 alone out of 100; counting Ben's -1
        // would give a different number.
        assertEquals("90", ((TextView) detail.findViewById(R.id.exam_score_detail_average_score_tv)).getText().toString());
        assertEquals("90%", ((TextView) detail.findViewById(R.id.exam_score_detail_average_percent_tv)).getText().toString());
        ListView rows = detail.findViewById(R.id.exam_score_detail_list);
        View amy = rows.getAdapter().getView(1, null, rows);
        assertEquals("90", ((TextView) amy.findViewById(R.id.exam_score_detail_item_score_tv)).getText().toString());
        assertEquals("Good", ((TextView) amy.findViewById(R.id.exam_score_detail_item_comment_tv)).getText().toString());
        // Amy's review time shows the checked mark.
        assertEquals(View.VISIBLE, amy.findViewById(R.id.exam_score_detail_item_checked_iv).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exam_score_detail_class_score_view).getVisibility());
        // A teacher gets no header action on the detail screen; a director uses that button to
        // write to the teacher.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.header_right_btn).getVisibility());
    }

    @Test
    public void examWithoutFullMarksHidesTheTotalButKeepsTheList() {
        // With totalScore 0 there are no full marks. The total row and the percentage column are
        // hidden, while the list and the average of 90 stay.
        app.server.answer("GET", "ExamScore", "[" + SPELLING.replace("\"totalScore\":100", "\"totalScore\":0") + "}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.clickRow((ListView) openScores(main).getView().findViewById(R.id.score_notify_list), 1);
        ExamScoreDetailActivity detail = (ExamScoreDetailActivity) app.follow(main);

        View total = detail.findViewById(R.id.exam_score_detail_total_tv);
        assertEquals(View.GONE, ((View) total.getParent()).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exam_score_detail_header_percentage).getVisibility());
        assertTrue(detail.findViewById(R.id.exam_score_detail_list).isShown());
        assertEquals("90", ((TextView) detail.findViewById(R.id.exam_score_detail_average_score_tv)).getText().toString());
    }

    @Test
    public void directorApprovesTheTickedScores() {
        app.server.answer("GET", "ExamScoreReview", "[" + SPELLING + "}]");
        app.server.answer("PUT", "ExamScoreReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        ExamScoreReviewFragment review = app.openMenu(main, ExamScoreReviewFragment.class);

        assertEquals("3001", app.server.last("ExamScoreReview").param("userId"));
        app.click(review.getView().findViewById(R.id.header_right_btn));
        // Approving with nothing ticked only shows a toast.
        assertEquals(Steps.text(R.string.please_select_approve_item), AppDriver.toast());
        app.click(review.getView().findViewById(R.id.exam_score_review_checke_all_layout));
        app.click(review.getView().findViewById(R.id.header_right_btn));
        app.yes();

        // The PUT is second to last because the approve is followed by a review-list GET, which is
        // the last request.
        SchoolServer.Request put = app.server.requests().get(app.server.requests().size() - 2);
        assertEquals("PUT", put.method);
        // The PUT carries the ticked exam ids and the director's id as userId.
        assertTrue(put.body, put.body.contains("\"idList\":[81]") && put.body.contains("\"userId\":3001"));
        assertEquals("GET", app.server.last("ExamScoreReview").method);
    }

    @Test
    public void directorCommentsOnAPendingExam() {
        // Two pending exams: 81 without a review message, and 82 with approveReviewMsg_id 901.
        // That field decides what the detail's header button starts.
        app.server.answer("GET", "ExamScoreReview", "[" + SPELLING + "},{\"examScoreId\":82,\"examName\":\"Maths\","
                + "\"courseName\":\"Sunflower\",\"examType\":1,\"examDate\":\"2026-12-01T00:00:00\",\"approveReviewMsg_id\":901}]");
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        ListView list = app.openMenu(main, ExamScoreReviewFragment.class).getView().findViewById(R.id.exam_score_review_list);

        app.clickRow(list, 1);
        ExamScoreDetailActivity detail = (ExamScoreDetailActivity) app.follow(main);
        app.click(detail.findViewById(R.id.header_right_btn));
        Intent message = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), message.getComponent().getClassName());
        // Without a review message, the button starts a new message to the exam's updateUser_id
        // (2001), with a title built from the exam and class names.
        assertEquals(81L, message.getLongExtra("EXTRA_NAME_EXAM_SCORE_ID_DIRECTOR", 0));
        assertEquals(2001L, message.getLongExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", 0));
        assertEquals("[Spelling] Sunflower: comments on Spelling", message.getStringExtra("EXTRA_NAME_TITLE"));

        app.clickRow(list, 2);
        detail = (ExamScoreDetailActivity) app.follow(main);
        app.click(detail.findViewById(R.id.header_right_btn));
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), reply.getComponent().getClassName());
        // With approveReviewMsg_id set, it opens the reply screen for that message instead.
        assertEquals(901L, reply.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));
    }

    @Test
    public void pushesOpenTheDetailOrTheReviewList() {
        // This answer has a query filter and returns a single exam object, not an array, for a
        // request carrying examScoreId=81.
        app.server.answer("GET", "ExamScore", "examScoreId=81", SPELLING + "}");
        app.server.answer("GET", "ExamScoreReview", "[]");
        app.login("0933000003", "[" + DIRECTOR + "]");

        // tapPush builds the intent of a tapped push. Type 10 with id 81 starts the detail screen,
        // which loads exam 81 by itself.
        ExamScoreDetailActivity detail = app.start(ExamScoreDetailActivity.class, app.tapPush(10, 11, 81));
        assertEquals("81", app.server.last("ExamScoreDetail").param("examScordId"));
        assertEquals("Spelling", ((TextView) detail.findViewById(R.id.exam_score_detail_eaxm_name_tv)).getText().toString());

        // Type 41 opens MainActivity on the review list; ExamScoreReview answers [] there.
        MainActivity main = app.start(MainActivity.class, app.tapPush(41, 11, 0));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof ExamScoreReviewFragment);
    }
}
