/*
 * Tests the multi-subject exam flow. A teacher creates or continues a class exam with per-subject
 * scores and comments, views finished exams and deletes unfinished ones. A parent reads a child's
 * scores, signs them and writes to the teacher. setUp answers the exam list (MIDTERM then FINAL),
 * the comment choices, the class list and a blank subject sheet; tests override answers before the
 * request they affect. An exam's status picks the screen: status 0 reopens the entry screen filled
 * in, and status 1 opens the detail screen.
 */
package com.nordemex.mobile.isai.appbabyschool.academic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMultiExamScoreActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MultiExamScoreDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentMultiExamScoreDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.fragment.MultiExamScoreFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.MultiExamScoreLogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SchoolServer;

/** Multi-subject exams (menu 41, push 67). */
@RunWith(RobolectricTestRunner.class)
public class MultiExamScoreTest {

    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableScoreMultiSubject");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableScoreMultiSubject",
            "enableMultiExamScoreNotificationReply");
    /**
     * status 0 with showAverage: an exam still being entered.
     */
    private static final String MIDTERM = "{\"examScoreId\":91,\"examName\":\"Midterm\",\"courseName\":\"Sunflower\",\"courseId\":31,"
            + "\"examType\":3,\"examDate\":\"2026-12-05T00:00:00\",\"status\":0,\"showAverage\":true}";
    /**
     * status 1: a finished exam. Its generalComment is shown as the class comment on both detail
     * screens.
     */
    private static final String FINAL = "{\"examScoreId\":92,\"examName\":\"Final\",\"courseName\":\"Sunflower\",\"courseId\":31,"
            + "\"examType\":3,\"examDate\":\"2026-12-20T00:00:00\",\"status\":1,\"generalComment\":\"Well done\"}";
    /**
     * Every score is -1, which means not yet entered. Maths lists Amy and Ben, Art only Amy, and
     * the entry tests work with two rows, row 0 being Amy.
     */
    private static final String EMPTY_SUBJECTS = "{\"examSubjectList\":["
            + "{\"examSubjectId\":1,\"subjectName\":\"Maths\",\"scoreList\":[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":-1},"
            + "{\"userId\":5002,\"nickname\":\"Ben\",\"score\":-1}]},"
            + "{\"examSubjectId\":2,\"subjectName\":\"Art\",\"scoreList\":[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":-1}]}]}";
    private AppDriver app;
    /**
     * Set by openExams, so app.follow can be called on the same MainActivity after the login done
     * inside a helper.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = Steps.app();
        app.server.answer("GET", "ExamScore", "[" + MIDTERM + "," + FINAL + "]");
        app.server.answer("GET", "ExamComment", "[{\"examCommentId\":1,\"comment\":\"Keep it up\"}]");
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
        app.server.answer("GET", "ExamSubject", EMPTY_SUBJECTS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private MultiExamScoreFragment openExams() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        return app.openMenu(main, MultiExamScoreFragment.class);
    }

    /**
     * Opens the exam list, taps its add button and picks Sunflower; the pick requests the class's
     * subjects.
     */
    private AddMultiExamScoreActivity newExamForSunflower() {
        app.click(openExams().getView().findViewById(R.id.header_right_btn));
        AddMultiExamScoreActivity add = (AddMultiExamScoreActivity) app.follow(main);
        app.click(add.findViewById(R.id.pick_class_ll));
        Steps.pickTarget(app, add, "Sunflower");
        return add;
    }

    private static View row(AddMultiExamScoreActivity add, int index) {
        return ((LinearLayout) add.findViewById(R.id.add_exam_score_list)).getChildAt(index);
    }

    /**
     * Types into a field of the screen itself, not of a row.
     */
    private static void type(AddMultiExamScoreActivity add, int id, String text) {
        ((EditText) add.findViewById(id)).setText(text);
    }

    @Test
    public void teacherEntersSubjectScoresAndComments() {
        AddMultiExamScoreActivity add = newExamForSunflower();
        app.server.answer("POST", "ExamScore", "{\"success\":true,\"code\":1,\"message\":\"Saved\"}");

        // Classes for this screen are listed with targeType 13. Picking one asks ExamSubject for
        // course 31 with withEmptyData 1, which returns the blank sheet.
        assertEquals("13", app.server.last("MsgTarget").param("targeType"));
        assertEquals("31", app.server.last("ExamSubject").param("schoolCourseId"));
        assertEquals("1", app.server.last("ExamSubject").param("withEmptyData"));
        assertEquals(View.VISIBLE, add.findViewById(R.id.exam_score_detail_view).getVisibility());
        assertEquals("Amy", ((TextView) row(add, 0).findViewById(R.id.add_exam_score_student_name_tv)).getText().toString());
        type(add, R.id.exam_name_et, "Midterm");
        type(add, R.id.total_score_et, "100");
        ((EditText) row(add, 0).findViewById(R.id.add_exam_score_et)).setText("80");
        ((Spinner) row(add, 1).findViewById(R.id.add_exam_score_comment_sp)).setSelection(1);
        // Lets row 1's spinner pick apply; position 1 fills the row's comment with the first
        // ExamComment text, "Keep it up".
        app.settle();
        app.click(add.findViewById(R.id.show_class_average_cb));
        // 80 out of 100 gives 80%. The average counts only the entered 80 and leaves Ben's -1 out,
        // so it reads 80.
        assertEquals("80%", ((TextView) row(add, 0).findViewById(R.id.add_exam_score_percentage_tv)).getText().toString());
        assertEquals("Keep it up", ((TextView) row(add, 1).findViewById(R.id.add_exam_comment_et)).getText().toString());
        assertEquals("Average score: 80", ((TextView) add.findViewById(R.id.average_score_tv)).getText().toString());
        // The header button sends the exam as finished (status 1) and closes the screen. save_btn
        // sends status 0 and keeps the screen open.
        app.click(add.findViewById(R.id.header_right_btn));
        Steps.confirm(app);

        SchoolServer.Request post = app.server.last("ExamScore");
        assertEquals("POST", post.method);
        // The body carries scores as decimals, full marks as subjectTotalScore 100.0, and the
        // picked comment together with its examCommentId.
        assertTrue(post.body, post.body.contains("\"name\":\"Midterm\"") && post.body.contains("\"courseId\":31")
                && post.body.contains("\"status\":1") && post.body.contains("\"showAverage\":true")
                && post.body.contains("\"nickname\":\"Amy\",\"score\":80.0") && post.body.contains("\"subjectTotalScore\":100.0")
                && post.body.contains("\"examCommentId\":1,\"comment\":\"Keep it up\""));
        // The toast shows the answer's message text.
        assertEquals("Saved", AppDriver.toast());
        assertTrue(add.isFinishing());
    }

    @Test
    public void savingKeepsTheScreenAndUpdatesTheSameExam() {
        AddMultiExamScoreActivity add = newExamForSunflower();
        // newId 93 from this answer becomes the examScoreId of the next save.
        app.server.answer("POST", "ExamScore", "{\"success\":true,\"code\":1,\"newId\":93}");
        type(add, R.id.exam_name_et, "Quiz");
        type(add, R.id.total_score_et, "10");
        ((EditText) row(add, 1).findViewById(R.id.add_exam_score_et)).setText("7");

        app.click(add.findViewById(R.id.save_btn));
        Steps.confirm(app);
        // The first save has no exam yet, so examScoreId is 0. The second save sends 93, so it
        // updates the same exam instead of creating another.
        assertTrue(app.server.last("ExamScore").body.contains("\"examScoreId\":0,"));
        assertTrue(app.server.last("ExamScore").body.contains("\"status\":0"));
        assertFalse(add.isFinishing());
        app.click(add.findViewById(R.id.save_btn));
        Steps.confirm(app);

        assertTrue(app.server.last("ExamScore").body.contains("\"examScoreId\":93,"));
    }

    @Test
    public void examWithoutNameScoreOrFullMarksIsRefused() {
        AddMultiExamScoreActivity add = newExamForSunflower();

        // Checks run in order: name, then a numeric score ("." is refused), then full marks.
        // Nothing is posted, so the last ExamScore request is still the list GET.
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.input_exam_name_activity_add_exam_score), AppDriver.toast());
        type(add, R.id.exam_name_et, "Midterm");
        ((EditText) row(add, 0).findViewById(R.id.add_exam_score_et)).setText(".");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.please_input_exam_score), AppDriver.toast());
        ((EditText) row(add, 0).findViewById(R.id.add_exam_score_et)).setText("80");
        app.click(add.findViewById(R.id.header_right_btn));
        assertEquals(Steps.text(R.string.please_input_exam_total_score), AppDriver.toast());
        assertEquals("GET", app.server.last("ExamScore").method);
    }

    @Test
    public void enteredExamShowsTheAveragesTableAndEachSubject() {
        app.server.answer("GET", "ExamSubject", "{\"examSubjectList\":["
                + "{\"examSubjectId\":1,\"subjectName\":\"Maths\",\"percentage\":80,\"averageScore\":80,\"count\":1,"
                + "\"scoreList\":[{\"userId\":5001,\"nickname\":\"Amy\",\"score\":80,\"pr\":90,\"percentage\":80,"
                + "\"subjectTotalScore\":100,\"comment\":\"Good\"}]},"
                + "{\"examSubjectId\":2,\"subjectName\":\"Art\",\"scoreList\":[]}],"
                + "\"totalAvgList\":[{\"userId\":5001,\"nickname\":\"Amy\",\"totalAverage\":\"80\",\"reviewTime\":\"2026-12-21T10:00:00\","
                + "\"subjectScoreList\":[{\"examSubjectId\":1,\"score\":\"80\"}]}]}");
        ListView list = openExams().getView().findViewById(R.id.multi_exam_score_list);

        // Position 2 is FINAL (id 92, status 1), so the detail screen opens and loads its subjects
        // with withEmptyData 0.
        app.clickRow(list, 2);
        MultiExamScoreDtlActivity detail = (MultiExamScoreDtlActivity) app.follow(main);

        assertEquals("92", app.server.last("ExamSubject").param("examScoreId"));
        assertEquals("0", app.server.last("ExamSubject").param("withEmptyData"));
        assertEquals("Well done", ((TextView) detail.findViewById(R.id.exam_class_comment_tv)).getText().toString());
        Spinner subjects = detail.findViewById(R.id.exam_score_pick_subject_sp);
        // Two entries: position 0 shows the averages table and position 1 shows Maths. Art, whose
        // scoreList is empty, gets no entry.
        assertEquals(2, subjects.getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exam_average_view).getVisibility());
        // Row 0 of the averages table is Amy: child 1 is her name, 2 her totalAverage, and 3 her
        // Maths score from subjectScoreList.
        LinearLayout amy = (LinearLayout) ((LinearLayout) detail.findViewById(R.id.exam_average_list)).getChildAt(0);
        assertEquals("Amy", ((TextView) amy.getChildAt(1)).getText().toString());
        assertEquals("80", ((TextView) amy.getChildAt(2)).getText().toString());
        assertEquals("80", ((TextView) amy.getChildAt(3)).getText().toString());

        subjects.setSelection(1);
        app.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.subject_score_view).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exam_average_view).getVisibility());
        // Picking Maths replaces the averages with that subject's sheet: full marks from
        // subjectTotalScore, then each student's pr and comment.
        assertEquals("Total score: 100", ((TextView) detail.findViewById(R.id.total_score_tv)).getText().toString());
        View score = ((LinearLayout) detail.findViewById(R.id.subject_score_list)).getChildAt(0);
        assertEquals("90", ((TextView) score.findViewById(R.id.exam_pr_value_tv)).getText().toString());
        assertEquals("Good", ((TextView) score.findViewById(R.id.exam_comment_tv)).getText().toString());
    }

    @Test
    public void unfinishedExamOpensFilledInAndCanBeDeleted() {
        ListView list = openExams().getView().findViewById(R.id.multi_exam_score_list);
        app.server.answer("DELETE", "ExamScore", "{\"success\":true,\"code\":1,\"message\":\"Deleted\"}");

        // Position 1 is MIDTERM (status 0), so the entry screen reopens with its name, class and
        // date and loads its subjects by examScoreId 91.
        app.clickRow(list, 1);
        AddMultiExamScoreActivity add = (AddMultiExamScoreActivity) app.follow(main);
        assertEquals("Midterm", ((EditText) add.findViewById(R.id.exam_name_et)).getText().toString());
        assertEquals("Sunflower", ((TextView) add.findViewById(R.id.add_exam_score_class_name_tv)).getText().toString());
        assertEquals("2026/12/05", ((TextView) add.findViewById(R.id.exam_date_tv)).getText().toString());
        assertEquals("91", app.server.last("ExamSubject").param("examScoreId"));

        View midterm = list.getAdapter().getView(1, null, list);
        // Only the unfinished exam's row shows delete; FINAL's row at position 2 hides it.
        assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.delete_exam_score_btn).getVisibility());
        app.click(midterm.findViewById(R.id.delete_exam_score_btn));
        Steps.confirm(app);

        // The DELETE is second to last because the delete is followed by a list reload, whose
        // ExamScore GET is last.
        SchoolServer.Request delete = app.server.requests().get(app.server.requests().size() - 2);
        assertEquals("DELETE", delete.method);
        assertEquals("91", delete.param("examScoreId"));
        assertEquals("Deleted", AppDriver.toast());
        assertEquals("GET", app.server.last("ExamScore").method);
    }

    /**
     * Parent path: the score log lists a record per child and exam, and opening one asks
     * MultiSubjectScoreLogItem for that exam and child. In the item answer, showPr false and
     * showPercentage true decide which columns the detail shows.
     */
    private ParentMultiExamScoreDtlActivity openParentExam() {
        app.server.answer("GET", "MultiSubjectScoreLog", "[{\"examScoreId\":92,\"userId\":5001,\"nickname\":\"Amy\","
                + "\"courseName\":\"Sunflower\",\"examName\":\"Final\",\"recordTime\":\"2026-12-20T00:00:00\",\"reviewTime\":\"0001-01-01T00:00:00\"}]");
        app.server.answer("GET", "MultiSubjectScoreLogItem", "{\"examName\":\"Final\",\"generalComment\":\"Well done\","
                + "\"showAverage\":true,\"showPr\":false,\"showPercentage\":true,\"teacherId\":2001,\"teacherName\":\"Teacher Chen\","
                + "\"scoreList\":[{\"examSubjectName\":\"Maths\",\"score\":80,\"pr\":90,\"percentage\":80,\"classAvg\":75,"
                + "\"lowestScore\":50,\"highestScore\":98,\"subjectTotalScore\":100,\"comment\":\"Good\","
                + "\"reviewTime\":\"0001-01-01T00:00:00\"}]}");
        main = app.login("0911000001", "[" + PARENT + "]");
        MultiExamScoreLogFragment log = app.openMenu(main, MultiExamScoreLogFragment.class);
        ListView list = log.getView().findViewById(R.id.multi_exam_score_record_list);
        // Log rows also start at position 1.
        assertEquals("Final", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.exam_name_tv)).getText().toString());
        app.clickRow(list, 1);
        return (ParentMultiExamScoreDtlActivity) app.follow(main);
    }

    @Test
    public void parentReadsTheScoresAndSignsThem() {
        ParentMultiExamScoreDtlActivity detail = openParentExam();
        app.server.answer("PUT", "MultiSubjectScoreLog", "{\"success\":true,\"code\":1}");

        assertEquals("92", app.server.last("MultiSubjectScoreLogItem").param("examScoreId"));
        assertEquals("5001", app.server.last("MultiSubjectScoreLogItem").param("studentId"));
        View maths = ((LinearLayout) detail.findViewById(R.id.multi_subject_score_log_item_list)).getChildAt(0);
        assertEquals("Maths", ((TextView) maths.findViewById(R.id.exam_subject_name_tv)).getText().toString());
        assertEquals("75", ((TextView) maths.findViewById(R.id.exam_class_average_tv)).getText().toString());
        assertEquals("80%", ((TextView) maths.findViewById(R.id.exam_percentage_tv)).getText().toString());
        // showPr is false, so the pr column is hidden although pr is 90.
        assertEquals(View.GONE, maths.findViewById(R.id.exam_pr_value_tv).getVisibility());
        CheckBox sign = detail.findViewById(R.id.exam_score_sign_cb);
        // Unsigned at first, so the box is enabled; ticking it sends the PUT.
        assertTrue(sign.isEnabled());
        app.click(sign);

        SchoolServer.Request put = app.server.last("MultiSubjectScoreLog");
        assertEquals("PUT", put.method);
        // The signer is the parent (1001), and the student is the record's userId 5001.
        assertTrue(put.body, put.body.contains("\"reviewerId\":1001") && put.body.contains("\"studentId\":5001")
                && put.body.contains("\"examScoreId\":92"));
        // After the signing answer the box is disabled.
        assertFalse(sign.isEnabled());
        assertEquals(Steps.text(R.string.update_exam_review_time_success), AppDriver.toast());
    }

    @Test
    public void parentAsksTheTeacherAboutTheExam() {
        ParentMultiExamScoreDtlActivity detail = openParentExam();

        app.click(detail.findViewById(R.id.exam_score_option_btn));

        Intent message = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), message.getComponent().getClassName());
        // The message screen gets the exam id, the teacherId from the item answer, and a title
        // made of a fixed label and the exam name.
        assertEquals(92L, message.getLongExtra("EXTRA_NAME_EXAM_ID", 0));
        assertEquals(2001L, message.getLongExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", 0));
        assertEquals("Exam Scores/Final", message.getStringExtra("EXTRA_NAME_TITLE"));
    }

    @Test
    public void pushOpensTheStudentsExam() {
        app.server.answer("GET", "MultiSubjectScoreLogItem", "{\"examName\":\"Final\",\"generalComment\":\"Well done\",\"scoreList\":[]}");
        app.login("0911000001", "[" + PARENT + "]");

        // The push carries exam 92 and student "5001", the two values the parent detail then
        // requests with.
        Intent push = app.tap(app.push(67, 11, 92, "5001", "New"));
        ParentMultiExamScoreDtlActivity detail = app.start(ParentMultiExamScoreDtlActivity.class, push);

        assertEquals("5001", app.server.last("MultiSubjectScoreLogItem").param("studentId"));
        assertEquals("92", app.server.last("MultiSubjectScoreLogItem").param("examScoreId"));
        assertEquals("Well done", ((TextView) detail.findViewById(R.id.class_comment_tv)).getText().toString());
    }
}
