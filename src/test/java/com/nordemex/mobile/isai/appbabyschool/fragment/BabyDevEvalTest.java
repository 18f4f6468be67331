/*
 * Checks the baby development hub's screens under Robolectric for both roles. setUp scripts the
 * class, child and student lookups the tests share; each test then adds the records it needs, logs
 * in as the parent or the teacher and taps a hub button through openHub. The tests cover the
 * monthly growth check with its percentages and alert, the learning assessment list, entry form
 * and radar chart, and the daily health record, whose screen differs by role. Answers keyed by a
 * query parameter let one path, such as LearnRecord, return a list, a single record or one child's
 * history.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyGrowthCheckDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyLearningAssessmentDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.HealthEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.HealthLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BabyDevEvalTest {

    /**
     * Shares school 11 with TEACHER. Its id 1001 is the parentId the daily record asks
     * StudentHealth for.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableHealthDetectionService");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableHealthDetectionService");

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // The three lookups differ by query parameter: targeType=8 lists one child, targeType=1
        // lists one class, and the Student answer for courseId=41 lists that class's two students.
        app.server.answer("GET", "MsgTarget", "targeType=8", "[{\"targetId\":301,\"targetName\":\"Amy\"}]");
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":41,\"targetName\":\"Rabbit class\"}]");
        app.server.answer("GET", "Student", "courseId=41", "[{\"userId\":301,\"nickname\":\"Amy\"},{\"userId\":302,\"nickname\":\"Ben\"}]");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens menu 888 and taps one of the hub's buttons; returns the screen swapped in. */
    static Fragment openHub(AppDriver app, MainActivity main, int button) {
        BabyDevEvalFragment hub = (BabyDevEvalFragment) app.openMenu(main, BabyDevEvalFragment.class);
        app.click(hub.getView().findViewById(button));
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @Test
    public void parentSeesTheMonthlyGrowthAgainstPercentilesWithTheOutOfRangeAlert() {
        // The unkeyed answer lists the available months, newest first; each month-keyed answer
        // gives one record.
        app.server.answer("GET", "HealthRecord", "[\"2026-12\",\"2026-11\"]");
        app.server.answer("GET", "HealthRecord", "month=12", "{\"student_id\":301,\"head\":48.6,\"height\":105.5,"
                + "\"weight\":17.2,\"cal_head\":50,\"cal_height\":98.2,\"cal_weight\":40}");
        app.server.answer("GET", "HealthRecord", "month=11", "{\"student_id\":301,\"head\":48.1,\"height\":104.0,"
                + "\"weight\":17.0,\"cal_head\":45,\"cal_height\":90,\"cal_weight\":38}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyGrowthCheckFragment growth = (BabyGrowthCheckFragment) openHub(app, main, R.id.btn_baby_growth_check);

        assertEquals(View.GONE, growth.getView().findViewById(R.id.baby_growth_check_pick_class_ll).getVisibility());
        XListView children = growth.getView().findViewById(R.id.baby_growth_check_list);
        // The first child sits at child index 1 of the XListView, the second at index 2.
        assertEquals("Amy", text(children.getChildAt(1), R.id.baby_item_name_txt));
        children.performItemClick(children.getChildAt(1), 1, 1);
        app.settle();
        BabyGrowthCheckDtlActivity dtl = (BabyGrowthCheckDtlActivity) app.follow(main);

        // The record is fetched by the child's id and the year of the newest listed month.
        assertEquals("301", app.server.last("HealthRecord").param("student_id"));
        assertEquals("2026", app.server.last("HealthRecord").param("year"));
        assertEquals("Amy", text(dtl, R.id.baby_growth_check_student_name_txt));
        // The height shows as 105, the 105.5 sent without its fraction. The ratios are the cal_
        // values as whole percents, so 98.2 becomes 98% and 50 becomes 50%.
        assertEquals("105", text(dtl, R.id.baby_growth_check_height_avg_txt));
        assertEquals("98%", text(dtl, R.id.baby_growth_check_height_ratio_txt));
        assertEquals("50%", text(dtl, R.id.baby_growth_check_head_ratio_txt));
        // With these figures the height ratio's background gets a colour and the warning alert
        // shows; with the previous month's figures the colour is 0 and the alert is gone.
        assertEquals(0xFF703CC6, ((ColorDrawable) dtl.findViewById(R.id.baby_growth_check_height_ratio_layout).getBackground()).getColor());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(dtl.getString(R.string.baby_growth_check_warning), ((TextView) alert.findViewById(R.id.cust_alert_content_tv)).getText().toString());
        // The newest month has no next button. Previous loads month 11 and moves the month spinner
        // along with it.
        assertEquals(View.INVISIBLE, dtl.findViewById(R.id.baby_growth_check_next_month_btn).getVisibility());

        app.click(dtl.findViewById(R.id.baby_growth_check_previous_month_btn));
        assertEquals("11", app.server.last("HealthRecord").param("month"));
        assertEquals("2026-11", ((Spinner) dtl.findViewById(R.id.baby_growth_check_month_sp)).getSelectedItem());
        assertFalse(alert.isShowing());
        assertEquals("90%", text(dtl, R.id.baby_growth_check_height_ratio_txt));
        assertEquals(0, ((ColorDrawable) dtl.findViewById(R.id.baby_growth_check_height_ratio_layout).getBackground()).getColor());
    }

    @Test
    public void teacherListsAClassesChildrenForTheGrowthCheck() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyGrowthCheckFragment growth = (BabyGrowthCheckFragment) openHub(app, main, R.id.btn_baby_growth_check);

        // The class name comes from the targeType=1 answer, and its id 41 is sent as courseId to
        // load the class's children.
        assertEquals("Rabbit class", text(growth.getView(), R.id.baby_growth_check_class_name_tv));
        assertEquals("41", app.server.last("Student").param("courseId"));
        XListView children = growth.getView().findViewById(R.id.baby_growth_check_list);
        assertEquals("Ben", text(children.getChildAt(2), R.id.baby_item_name_txt));
    }

    @Test
    public void teacherEntersTheSixScoresOfAChildsLearningAssessment() {
        // Read at the start because the entry form opens on the current month, whatever months the
        // scripted records hold.
        Calendar now = Calendar.getInstance();
        app.server.answer("GET", "LearnRecord", "courseId=41", "[{\"learnTest_id\":80,\"student_id\":302,\"studentName\":\"Ben\","
                + "\"courseName\":\"Rabbit class\",\"year\":2026,\"month\":11}]");
        app.server.answer("GET", "LearnRecord", "student_id=301", "[{\"learnTest_id\":70,\"year\":2025,\"month\":10}]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyLearningAssessmentFragment assessments = (BabyLearningAssessmentFragment) openHub(app, main, R.id.btn_baby_learning_assessment);

        XListView list = assessments.getView().findViewById(R.id.baby_learning_assessment_list);
        assertEquals("Ben", text(list.getChildAt(1), R.id.baby_learning_assessment_item_name_tv));
        assertEquals("2026/11", text(list.getChildAt(1), R.id.baby_learning_assessment_item_month_tv));
        app.click(assessments.getView().findViewById(R.id.header_right_btn));
        BabyLearningAssessmentDtlActivity dtl = (BabyLearningAssessmentDtlActivity) app.follow(main);

        assertEquals(now.get(Calendar.YEAR) + " / " + (now.get(Calendar.MONTH) + 1), text(dtl, R.id.baby_learning_assessment_sel_month_tv));
        // only the current month can be filled in
        app.click(dtl.findViewById(R.id.baby_learning_assessment_previous_month_btn));
        assertEquals(View.INVISIBLE, dtl.findViewById(R.id.header_right_btn).getVisibility());
        assertFalse(dtl.findViewById(R.id.baby_learning_assessment_item_math_et).isEnabled());
        app.click(dtl.findViewById(R.id.baby_learning_assessment_next_month_btn));
        app.click(dtl.findViewById(R.id.baby_learning_assessment_pick_child_view));
        // The child picker asks for students with showAge=1; row 0 of its list is the first
        // student.
        assertEquals("1", app.server.last("Student").param("showAge"));
        ListView students = (ListView) dtl.findViewById(android.R.id.list);
        students.getAdapter().getView(0, null, students).performClick();
        app.click(dtl.findViewById(R.id.pick_menu_done_btn));
        assertEquals("Amy", text(dtl, R.id.baby_learning_assessment_child_name_tv));
        // Choosing a child loads that child's assessment history by student_id.
        assertEquals("301", app.server.last("LearnRecord").param("student_id"));

        int[] fields = {R.id.baby_learning_assessment_item_sense_et, R.id.baby_learning_assessment_item_math_et,
                R.id.baby_learning_assessment_item_memory_et, R.id.baby_learning_assessment_item_intellect_et,
                R.id.baby_learning_assessment_item_integration_et, R.id.baby_learning_assessment_item_space_et};
        // Fills the six fields with 9 to 14 in the order sense, math, memory, intellect,
        // integration, space, so each score in the body can be matched to its field.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dtl.findViewById(fields[i])).setText(String.valueOf(9 + i));
        }
        // The POST answer is registered just before submitting. Confirming the alert sends it, and
        // on success the screen shows a toast and finishes.
        app.server.answer("POST", "LearnRecord", "{\"learnTest_id\":91}");
        app.click(dtl.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("LearnRecord").body;
        assertTrue(body, body.contains("\"school_id\":11") && body.contains("\"student_id\":301")
                && body.contains("\"senseScore\":9") && body.contains("\"mathScore\":10") && body.contains("\"memoryScore\":11")
                && body.contains("\"intellectScore\":12") && body.contains("\"integrationScore\":13")
                && body.contains("\"spaceScore\":14") && body.contains("\"userId\":2001"));
        assertEquals(dtl.getString(R.string.submit_done), ShadowToast.getTextOfLatestToast());
        assertTrue(dtl.isFinishing());
    }

    @Test
    public void parentSeesAnAssessmentsScoresOnTheRadarChart() throws Exception {
        // The parent's list request carries courseId=0, so only this key answers it.
        app.server.answer("GET", "LearnRecord", "courseId=0", "[{\"learnTest_id\":80,\"student_id\":301,\"studentName\":\"Amy\","
                + "\"courseName\":\"Rabbit class\",\"year\":2026,\"month\":11}]");
        app.server.answer("GET", "LearnRecord", "learnTest_id=80", "{\"learnTest_id\":80,\"student_id\":301,"
                + "\"strBirthday\":\"3 years 2 months\",\"senseScore\":7,\"mathScore\":12,\"memoryScore\":5,"
                + "\"intellectScore\":9,\"integrationScore\":11,\"spaceScore\":15}");
        // The child's history holds months 10 and 11. The detail therefore opens on 11 with no
        // next month, and previous loads record 70.
        app.server.answer("GET", "LearnRecord", "student_id=301", "[{\"learnTest_id\":70,\"year\":2026,\"month\":10},"
                + "{\"learnTest_id\":80,\"year\":2026,\"month\":11}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyLearningAssessmentFragment assessments = (BabyLearningAssessmentFragment) openHub(app, main, R.id.btn_baby_learning_assessment);
        XListView list = assessments.getView().findViewById(R.id.baby_learning_assessment_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        BabyLearningAssessmentDtlActivity dtl = (BabyLearningAssessmentDtlActivity) app.follow(main);

        assertEquals("3 years 2 months", text(dtl, R.id.baby_learning_assessment_student_age_txt));
        assertEquals("12", text(dtl, R.id.baby_learning_assessment_item_math_et));
        // A parent sees the scores read-only: the fields are disabled and the submit button is
        // hidden.
        assertFalse(dtl.findViewById(R.id.baby_learning_assessment_item_math_et).isEnabled());
        assertEquals(View.INVISIBLE, dtl.findViewById(R.id.header_right_btn).getVisibility());
        assertEquals("2026 / 11", text(dtl, R.id.baby_learning_assessment_sel_month_tv));
        assertEquals(View.INVISIBLE, dtl.findViewById(R.id.baby_learning_assessment_next_month_btn).getVisibility());

        app.click(dtl.findViewById(R.id.baby_learning_assessment_tab_rb2));
        // Reads RadarChart's private mData field by reflection to reach the drawn data set.
        Field data = RadarChart.class.getDeclaredField("mData");
        data.setAccessible(true);
        IRadarDataSet scores = ((RadarData) data.get(dtl.findViewById(R.id.baby_learning_assessment_chart))).getDataSets().get(0);
        // The entries follow the form's six-score order: sense 7, math 12, memory 5, intellect 9,
        // integration 11, space 15.
        float[] expected = {7, 12, 5, 9, 11, 15};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], scores.getEntryForIndex(i).getY(), 0f);
        }
        assertEquals(View.VISIBLE, dtl.findViewById(R.id.baby_learning_assessment_tab_rb2_content).getVisibility());

        app.click(dtl.findViewById(R.id.baby_learning_assessment_previous_month_btn));
        assertEquals("70", app.server.last("LearnRecord").param("learnTest_id"));
        assertEquals("2026 / 10", text(dtl, R.id.baby_learning_assessment_sel_month_tv));
    }

    @Test
    public void scoresOutsideOneToFifteenOrMissingAreRefused() {
        // An unkeyed empty list, so the assessment list starts empty.
        app.server.answer("GET", "LearnRecord", "[]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyLearningAssessmentFragment assessments = (BabyLearningAssessmentFragment) openHub(app, main, R.id.btn_baby_learning_assessment);
        app.click(assessments.getView().findViewById(R.id.header_right_btn));
        BabyLearningAssessmentDtlActivity dtl = (BabyLearningAssessmentDtlActivity) app.follow(main);

        // Submitting with no child chosen is refused before any score is checked.
        app.click(dtl.findViewById(R.id.header_right_btn));
        assertEquals(dtl.getString(R.string.select_child_first), ShadowToast.getTextOfLatestToast());
        app.click(dtl.findViewById(R.id.baby_learning_assessment_pick_child_view));
        ListView students = (ListView) dtl.findViewById(android.R.id.list);
        // Picks the second student in the list.
        students.getAdapter().getView(1, null, students).performClick();
        app.click(dtl.findViewById(R.id.pick_menu_done_btn));
        ((EditText) dtl.findViewById(R.id.baby_learning_assessment_item_sense_et)).setText("16");
        app.click(dtl.findViewById(R.id.header_right_btn));
        assertEquals(dtl.getString(R.string.baby_learning_assessment_item_sense) + dtl.getString(R.string.baby_learning_assessment_item_score_range),
                ShadowToast.getTextOfLatestToast());
        ((EditText) dtl.findViewById(R.id.baby_learning_assessment_item_sense_et)).setText("4");
        app.click(dtl.findViewById(R.id.header_right_btn));
        assertEquals(dtl.getString(R.string.baby_learning_assessment_item_math) + dtl.getString(R.string.input_not_corrent),
                ShadowToast.getTextOfLatestToast());
        // None of the refusals sends a LearnRecord POST.
        assertNull(app.last("POST", "LearnRecord"));
    }

    @Test
    public void dailyRecordShowsTheBabyHealthScreensByRole() {
        // Keyed on parentId=1001, the parent's id. The record leaves out weight and head and has
        // empty eye values.
        app.server.answer("GET", "StudentHealth", "parentId=1001", "[{\"schoolRecord_id\":5,\"student_id\":301,\"studentName\":\"Amy\","
                + "\"issueTime\":\"2026-12-14T08:00:00\",\"data\":{\"height\":\"98\",\"temp\":\"36.6\",\"rightEye\":\"\",\"leftEye\":\"\"}}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentHealthFragment mine = (ParentHealthFragment) openHub(app, main, R.id.btn_baby_daily_record);
        assertEquals(main.getString(R.string.baby_daily_record), text(mine.getView(), R.id.header_title_tv));
        View amy = ((XListView) mine.getView().findViewById(R.id.health_parent_list)).getChildAt(1);
        assertEquals("98", text(amy, R.id.health_item_height_txt));
        // Empty eye values hide the whole row that holds the right-eye text, not just the text.
        assertEquals(View.GONE, ((View) amy.findViewById(R.id.health_item_right_eye_txt).getParent()).getVisibility());

        // The teacher's list is keyed on withEmptyData=1 and holds a record with id 0 and every
        // field empty, so editing starts from a blank record.
        app.server.answer("GET", "StudentHealth", "withEmptyData=1", "[{\"schoolRecord_id\":0,\"student_id\":301,\"studentName\":\"Amy\","
                + "\"issueTime\":\"2026-12-14T08:00:00\",\"data\":{\"height\":\"\",\"weight\":\"\",\"temp\":\"\",\"head\":\"\","
                + "\"leftEye\":\"\",\"rightEye\":\"\"}}]");
        // Logs in again as the teacher, with the same driver and server answers.
        main = app.login("0922000002", "[" + TEACHER + "]");
        HealthMgrFragment classHealth = (HealthMgrFragment) openHub(app, main, R.id.btn_baby_daily_record);
        // The separate log button stays hidden; later in this test the header's right button opens
        // HealthLogActivity instead.
        assertEquals(View.GONE, classHealth.getView().findViewById(R.id.health_mgr_log_btn).getVisibility());
        XListView list = classHealth.getView().findViewById(R.id.health_mgr_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        HealthEditActivity edit = (HealthEditActivity) app.follow(main);
        // This edit layout has no second temperature field.
        assertNull(edit.findViewById(R.id.health_edit_temp_02_et));
        ((EditText) edit.findViewById(R.id.health_edit_height_et)).setText("99");
        app.click(edit.findViewById(R.id.header_right_btn));
        // a baby's height needs the birthday the record lacks
        assertEquals(edit.getString(R.string.please_input_baby_birthday),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(app.last("POST", "StudentHealth"));

        // Closes the edit screen before the class list's header button is tapped.
        edit.finish();
        app.click(classHealth.getView().findViewById(R.id.header_right_btn));
        HealthLogActivity log = (HealthLogActivity) app.follow(main);
        assertEquals(main.getString(R.string.baby_intelligent_develop_check_record), text(log, R.id.header_title_tv));
        // The log asks StudentHealth with withEmptyData=0, unlike the list's 1.
        assertEquals("0", app.server.last("StudentHealth").param("withEmptyData"));
    }
}
