/*
 * Drives the intelligence and trait questionnaires end to end under Robolectric. Each test
 * registers canned server answers on an AppDriver, logs in as a parent or a teacher, and opens a
 * hub through BabyDevEvalTest.openHub. It then follows the screens each step starts and checks
 * views, request bodies and the drafts kept in ZyoSharePrefence. Quizzes are answered through
 * answerAndSave, which must see the quiz finishing, then backTo replays the detail screen's resume
 * before the next check. setUp answers the lookups every test shares, and a test registers the
 * same path again when it needs other data; result and traitResult build the result JSON.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevQuizActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyIntelligentDevRecordActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevDtlActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevQuizActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.BabyTraitDevResultActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BabyDevQuestionnaireTest {

    /**
     * The two users differ in id and in the second argument; PARENT is used for parent logins,
     * TEACHER for teacher logins, both at school 11.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableHealthDetectionService");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableHealthDetectionService");
    /**
     * AMY is unfinished (isAnswerFinish 0) and BEN finished; several tests derive variants with
     * String.replace on this exact key text, so changing spacing or order here makes those
     * replaces silently miss.
     */
    private static final String AMY = "{\"studentId\":301,\"studentName\":\"Amy\",\"birthday\":\"2023-10-01\",\"age\":\"38\","
            + "\"isAnswerFinish\":0,\"extraQuestAge\":0}";
    private static final String BEN = "{\"studentId\":302,\"studentName\":\"Ben\",\"birthday\":\"2023-06-01\",\"age\":\"42\","
            + "\"isAnswerFinish\":1,\"extraQuestAge\":0}";
    /**
     * Two categories holding questions 101 and 102, then 103, so a full intelligence submit must
     * carry exactly these three question numbers.
     */
    private static final String INTELLIGENT_CATEGORIES = "[{\"intelligentCategoryCode\":\"01\",\"intelligentCategoryName\":\"Spatial\","
            + "\"intelligentCategorySort\":1,\"questList\":[{\"intelligentQuestNo\":101,\"question\":\"Stacks four blocks\"},"
            + "{\"intelligentQuestNo\":102,\"question\":\"Draws a circle\"}]},"
            + "{\"intelligentCategoryCode\":\"02\",\"intelligentCategoryName\":\"Music\",\"intelligentCategorySort\":2,"
            + "\"questList\":[{\"intelligentQuestNo\":103,\"question\":\"Claps to a beat\"}]}]";
    /**
     * Empty result lists stand for a student with no finished intelligence quiz.
     */
    private static final String NO_RESULT = "{\"studentId\":301,\"studentAgeList\":[],\"chartDataList\":[],\"analysisDataList\":[]}";
    /**
     * Same shape for traits: category A holds questions 11 and 12, category B holds 13.
     */
    private static final String TRAIT_CATEGORIES = "[{\"traitDevCategoryCode\":\"A\",\"traitDevEvaCategoryName\":\"Activity\","
            + "\"traitDevEvaCategorySort\":1,\"questList\":[{\"traitDevQuestNo\":11,\"question\":\"Moves a lot\"},"
            + "{\"traitDevQuestNo\":12,\"question\":\"Sits still at meals\"}]},"
            + "{\"traitDevCategoryCode\":\"B\",\"traitDevEvaCategoryName\":\"Mood\",\"traitDevEvaCategorySort\":2,"
            + "\"questList\":[{\"traitDevQuestNo\":13,\"question\":\"Smiles at strangers\"}]}]";

    /**
     * Used to read the stored drafts and to format resource strings for comparison.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // The class lookup returns id 41, which is the courseId the student answer below is keyed
        // on, so the teacher's class loads Amy and Ben.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":41,\"targetName\":\"Rabbit class\"}]");
        app.server.answer("GET", "BabyStudent", "courseId=41", "[" + AMY + "," + BEN + "]");
        app.server.answer("GET", "BabyIntelligentDev", INTELLIGENT_CATEGORIES);
        app.server.answer("GET", "BabyTraitDevelop", TRAIT_CATEGORIES);
        // Default for every result request: nothing answered yet.
        app.server.answer("GET", "GetBabyIntelligentDevQuestResult", NO_RESULT);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Answers the quiz's questions with the given radio buttons (0 skips) and saves. */
    private void answerAndSave(Activity quiz, int listId, int... choices) {
        ListView questions = (ListView) quiz.findViewById(listId);
        for (int i = 0; i < choices.length; i++) {
            // Rows are built from the adapter with no convertView, so question i maps to row i
            // whether or not it is laid out on screen.
            View row = questions.getAdapter().getView(i, null, questions);
            if (choices[i] == 0) {
                // A skip is followed by app.yes, as the save click is below; choice 0 encodes a
                // skip because no radio id is 0.
                row.findViewById(R.id.baby_dev_quest_skip_btn).performClick();
                app.yes();
            } else {
                ((RadioGroup) row.findViewById(R.id.baby_dev_quest_rg)).check(choices[i]);
            }
        }
        // The header right button saves the quiz; the finishing check stops the test here if the
        // save did not go through.
        app.click(quiz.findViewById(R.id.header_right_btn));
        app.yes();
        assertTrue(quiz.isFinishing());
    }

    /** Back on a screen after the one it started has closed. */
    private void backTo(Activity screen) {
        // callActivityOnResume must run on the main thread; settle then lets whatever the resumed
        // screen starts complete before the caller asserts.
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() ->
                InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen));
        app.settle();
    }

    @Test
    public void teacherAnswersTheIntelligenceQuestionnaireByCategoryAndSubmitsIt() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyIntelligentDevFragment babies = (BabyIntelligentDevFragment) BabyDevEvalTest.openHub(app, main, R.id.btn_baby_intelligent_development);
        // The teacher's current list is requested with pastRecord=0, unlike the past records test,
        // which answers pastRecord=1.
        assertEquals("0", app.server.last("BabyStudent").param("pastRecord"));
        XListView list = babies.getView().findViewById(R.id.baby_intelligent_dev_baby_list);
        // Child 1 is the first student row, Amy, as the name check below confirms.
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        BabyIntelligentDevDtlActivity dtl = (BabyIntelligentDevDtlActivity) app.follow(main);

        assertEquals("Amy", text(dtl, R.id.baby_intelligent_dev_baby_name_tv));
        // The detail opens on the assessment tab with submit disabled until every category is
        // answered.
        assertEquals(R.id.baby_intelligent_dev_assessment_rb, ((RadioGroup) dtl.findViewById(R.id.baby_intelligent_dev_rg)).getCheckedRadioButtonId());
        assertFalse(dtl.findViewById(R.id.header_right_btn).isEnabled());
        AdapterView<?> categories = dtl.findViewById(R.id.baby_intelligent_dev_category_grid_view);
        assertEquals(2, categories.getAdapter().getCount());

        app.clickRow(categories, 0);
        BabyIntelligentDevQuizActivity quiz = (BabyIntelligentDevQuizActivity) app.follow(dtl);
        assertEquals("1. Stacks four blocks", text(quiz, R.id.baby_dev_quest_tv));
        // Question 101 gets yes and 102 is skipped.
        answerAndSave(quiz, R.id.baby_intelligent_dev_quiz_question_list, R.id.baby_dev_quest_yes_rb, 0);
        backTo(dtl);
        // One category saved marks only category 0 done, so submit stays disabled while category 1
        // is open.
        assertTrue(ZyoSharePrefence.getBabyIntelligentDev(context, 2001, 301).get(0).isAllQuestDone);
        assertFalse(dtl.findViewById(R.id.header_right_btn).isEnabled());

        app.clickRow(categories, 1);
        // The second category has only question 103, answered no.
        answerAndSave(app.follow(dtl), R.id.baby_intelligent_dev_quiz_question_list, R.id.baby_dev_quest_no_rb);
        backTo(dtl);
        // Both categories done enables submit.
        assertTrue(dtl.findViewById(R.id.header_right_btn).isEnabled());

        app.server.answer("POST", "BabyIntelligentDev", "{\"success\":true,\"code\":1}");
        app.click(dtl.findViewById(R.id.header_right_btn));
        app.yes();

        String body = app.server.last("BabyIntelligentDev").body;
        // The body pins the answer codes: yes sends 1, a skip sends 0, no sends 2.
        assertTrue(body, body.contains("\"studentId\":301") && body.contains("\"schoolId\":11")
                && body.contains("{\"intelligentQuestNo\":101,\"answer\":1}") && body.contains("{\"intelligentQuestNo\":102,\"answer\":0}")
                && body.contains("{\"intelligentQuestNo\":103,\"answer\":2}"));
        // A successful submit removes the draft, hides the submit button and switches to the
        // analysis tab.
        assertNull(ZyoSharePrefence.getBabyIntelligentDev(context, 2001, 301));
        assertEquals(View.GONE, dtl.findViewById(R.id.header_right_btn).getVisibility());
        assertEquals(R.id.baby_intelligent_dev_analysis_rb, ((RadioGroup) dtl.findViewById(R.id.baby_intelligent_dev_rg)).getCheckedRadioButtonId());
    }

    /** Seven categories, as the result tables have. */
    private static String result(String date) {
        StringBuilder analysis = new StringBuilder();
        StringBuilder chart = new StringBuilder();
        // Category codes run 01 to 07 with items K1 to K7, so the analysis list has seven rows and
        // the table header's seventh column holds K7.
        for (int i = 1; i <= 7; i++) {
            analysis.append(i > 1 ? "," : "").append("{\"intelligentCategoryCode\":\"0").append(i)
                    .append("\",\"intelligentCategoryName\":\"Kind ").append(i).append("\",\"intelligentCategoryItem\":\"K")
                    .append(i).append("\",\"intelligentCategoryItemName\":\"Strong\",\"intelligentCategoryDescription\":\"About kind ")
                    .append(i).append("\"}");
            chart.append(i > 1 ? "," : "").append("{\"intelligentCategoryCode\":\"0").append(i)
                    .append("\",\"minMonth\":36,\"maxMonth\":40,\"rightCount\":3}");
        }
        // The age list has two entries, which become the two table rows checked later.
        return "{\"studentId\":301,\"questDate\":\"" + date + "\",\"analysisDataList\":[" + analysis + "],\"chartDataList\":[" + chart
                + "],\"studentAgeList\":[{\"studentAge\":36,\"intelligentCategoryCode01\":4},{\"studentAge\":42,\"intelligentCategoryCode01\":5}]}";
    }

    @Test
    public void parentSeesTheIntelligenceResultsTableAndPastRecords() {
        // The parent's list is keyed on userId=1001; Amy is marked finished so she has a result to
        // show.
        app.server.answer("GET", "BabyStudent", "userId=1001", "[" + AMY.replace("\"isAnswerFinish\":0", "\"isAnswerFinish\":1") + "]");
        app.server.answer("GET", "GetBabyIntelligentDevQuestResult", result("2026/12/01"));
        // Requests carrying this questDate get the older result; the unfiltered answer above
        // serves the first load.
        app.server.answer("GET", "GetBabyIntelligentDevQuestResult", "questDate=2026/06/01", result("2026/06/01"));
        app.server.answer("GET", "GetBabyIntelligentDevPastDate", "[\"2026/12/01\",\"2026/06/01\"]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyDevEvalTest.openHub(app, main, R.id.btn_baby_intelligent_development);
        // A parent's list is requested with dataType=1; with one child the hub goes straight to
        // the detail screen, so no row is clicked.
        assertEquals("1", app.server.last("BabyStudent").param("dataType"));
        BabyIntelligentDevDtlActivity dtl = (BabyIntelligentDevDtlActivity) app.follow(main);

        // The parent sees two tabs and no assessment tab.
        assertEquals(2, ((RadioGroup) dtl.findViewById(R.id.baby_intelligent_dev_rg)).getChildCount());
        assertEquals(context.getString(R.string.baby_intelligent_dev_quiz_date, "2026/12/01"), text(dtl, R.id.baby_intelligent_dev_quiz_date_tv));
        LinearLayout analysis = dtl.findViewById(R.id.baby_intelligent_dev_analysis_list);
        assertEquals(7, analysis.getChildCount());
        // Child 2 is the third category, whose description is About kind 3.
        assertEquals("About kind 3", ((TextView) analysis.getChildAt(2).findViewById(R.id.baby_intelligent_dev_result_description_tv)).getText().toString());
        app.click(dtl.findViewById(R.id.baby_intelligent_dev_chart_rb));
        LinearLayout header = dtl.findViewById(R.id.baby_intelligent_dev_table_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("K7", ((TextView) header.getChildAt(0).findViewById(R.id.column_name_column7)).getText().toString());
        RecyclerView table = dtl.findViewById(R.id.baby_intelligent_dev_table);
        assertEquals(2, table.getAdapter().getItemCount());

        // For a parent the header right button opens the student's past record dates.
        app.click(dtl.findViewById(R.id.header_right_btn));
        BabyIntelligentDevRecordActivity records = (BabyIntelligentDevRecordActivity) app.follow(dtl);
        assertEquals("301", app.server.last("GetBabyIntelligentDevPastDate").param("studentId"));
        XListView dates = records.findViewById(R.id.baby_intelligent_dev_record_list);
        // Child 2 is the second of the two dates returned.
        assertEquals("2026/06/01", ((TextView) dates.getChildAt(2).findViewById(R.id.intelligent_dev_record_btn)).getText().toString());
        dates.performItemClick(dates.getChildAt(2), 2, 2);
        app.settle();
        BabyIntelligentDevDtlActivity past = (BabyIntelligentDevDtlActivity) app.follow(records);
        assertEquals("2026/06/01", app.server.last("GetBabyIntelligentDevQuestResult").param("questDate"));
        assertEquals(context.getString(R.string.baby_intelligent_dev_quiz_date, "2026/06/01"), text(past, R.id.baby_intelligent_dev_quiz_date_tv));
        // A past record hides the next baby button.
        assertEquals(View.INVISIBLE, past.findViewById(R.id.next_baby_btn).getVisibility());
    }

    @Test
    public void teacherOpensAClassesPastIntelligenceRecords() {
        // Only the pastRecord=1 request gets this list, so the records view shows Ben alone.
        app.server.answer("GET", "BabyStudent", "pastRecord=1", "[" + BEN + "]");
        app.server.answer("GET", "GetBabyIntelligentDevPastDate", "[\"2026/05/02\"]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyIntelligentDevFragment babies = (BabyIntelligentDevFragment) BabyDevEvalTest.openHub(app, main, R.id.btn_baby_intelligent_development);
        // The header right button replaces the hub in frame_container with the records fragment
        // inside the same activity.
        app.click(babies.getView().findViewById(R.id.header_right_btn));

        BabyIntelligentDevRecordFragment records = (BabyIntelligentDevRecordFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertEquals("Rabbit class", ((TextView) records.getView().findViewById(R.id.baby_intelligent_dev_check_class_name_tv)).getText().toString());
        XListView list = records.getView().findViewById(R.id.baby_intelligent_dev_baby_list);
        assertEquals("Ben", ((TextView) list.getChildAt(1).findViewById(R.id.baby_item_name_txt)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        BabyIntelligentDevRecordActivity dates = (BabyIntelligentDevRecordActivity) app.follow(main);
        assertEquals("302", app.server.last("GetBabyIntelligentDevPastDate").param("studentId"));
        // The adapter count holds two entries beyond the dates, so one returned date gives 3 minus
        // 2 = 1.
        assertEquals(1, ((XListView) dates.findViewById(R.id.baby_intelligent_dev_record_list)).getAdapter().getCount() - 2);
    }

    /** Nine traits, each with one suggestion the teacher has or hasn't chosen. */
    private static String traitResult(String type, boolean checked) {
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            // Trait i gets item i % 3 + 1, e.g. i = 4 gives 2 and i = 1 gives 2; suggestion id is
            // 500 + i, and teacherChecked is true only for trait 1 when checked is set.
            items.append(i > 1 ? "," : "").append("{\"studentId\":301,\"traitDevTypeCode\":\"T").append(i)
                    .append("\",\"traitDevTypeName\":\"Trait ").append(i).append("\",\"traitDevTypeItem\":\"").append(i % 3 + 1)
                    .append("\",\"traitDevTypeItemName\":\"Level ").append(i % 3 + 1).append("\",\"traitDevTypeItemDescription\":\"")
                    .append(type.equals("2") ? "At home " : "At school ").append(i).append("\",\"suggestOptionList\":[")
                    .append("{\"traitDevTypeCode\":\"T").append(i).append("\",\"traitDevTypeItem\":\"1\",\"suggestOptionId\":").append(500 + i)
                    .append(",\"suggestOptionName\":\"Try idea ").append(i).append("\",\"teacherChecked\":").append(checked && i == 1)
                    .append("}]}");
        }
        return "{\"questType\":\"" + type + "\",\"questResult\":[" + items + "]}";
    }

    @Test
    public void teacherAnswersTheTraitQuestionnaireSubmitsItAndChoosesSuggestions() {
        // One entry of type 2 and one of type 3; the result screen's parent and teacher columns
        // read their descriptions.
        app.server.answer("GET", "GetBabyEvaTraitDevQuestResult", "[" + traitResult("2", false) + "," + traitResult("3", false) + "]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyTraitDevFragment babies = (BabyTraitDevFragment) BabyDevEvalTest.openHub(app, main, R.id.btn_baby_trait_development);
        // The teacher's trait list is requested with dataType=0.
        assertEquals("0", app.server.last("BabyStudent").param("dataType"));
        XListView list = babies.getView().findViewById(R.id.baby_trait_dev_baby_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        BabyTraitDevDtlActivity dtl = (BabyTraitDevDtlActivity) app.follow(main);

        // Age comes from AMY's "38".
        assertEquals(context.getString(R.string.baby_age, "38"), text(dtl, R.id.baby_age));
        AdapterView<?> categories = dtl.findViewById(R.id.baby_trait_dev_category_grid_view);
        assertFalse(dtl.findViewById(R.id.header_right_btn).isEnabled());
        app.clickRow(categories, 0);
        BabyTraitDevQuizActivity quiz = (BabyTraitDevQuizActivity) app.follow(dtl);
        // Question 11 gets often and 12 never; the second category below answers 13 with
        // sometimes.
        answerAndSave(quiz, R.id.baby_trait_dev_quiz_question_list, R.id.baby_trait_quest_often_rb, R.id.baby_trait_quest_never_rb);
        backTo(dtl);
        app.clickRow(categories, 1);
        answerAndSave(app.follow(dtl), R.id.baby_trait_dev_quiz_question_list, R.id.baby_trait_quest_sometimes_rb);
        backTo(dtl);
        assertTrue(dtl.findViewById(R.id.header_right_btn).isEnabled());

        app.server.answer("POST", "BabyTraitDevelop", "{\"success\":true,\"code\":1}");
        app.click(dtl.findViewById(R.id.header_right_btn));
        app.yes();
        String body = app.server.last("BabyTraitDevelop").body;
        // Often sends 5, never 1, sometimes 4.
        assertTrue(body, body.contains("\"studentId\":301") && body.contains("{\"traitDevQuestNo\":11,\"answer\":5}")
                && body.contains("{\"traitDevQuestNo\":12,\"answer\":1}") && body.contains("{\"traitDevQuestNo\":13,\"answer\":4}"));
        assertNull(ZyoSharePrefence.getBabyTraitDev(context, 2001, 301));
        // After submit the detail finishes and starts the result screen.
        BabyTraitDevResultActivity result = (BabyTraitDevResultActivity) app.follow(dtl);
        assertTrue(dtl.isFinishing());

        assertEquals("301", app.server.last("GetBabyEvaTraitDevQuestResult").param("studentId"));
        LinearLayout charts = result.findViewById(R.id.baby_trait_dev_chart_list);
        assertEquals(9, charts.getChildCount());
        // Chart child 3 is trait 4, so the type 2 entry reads At home 4 and the type 3 entry At
        // school 4.
        assertEquals("At home 4", ((TextView) charts.getChildAt(3).findViewById(R.id.parent_result_tv)).getText().toString());
        assertEquals("At school 4", ((TextView) charts.getChildAt(3).findViewById(R.id.teacher_result_tv)).getText().toString());
        app.click(result.findViewById(R.id.baby_trait_dev_school_performance_rb));
        LinearLayout school = result.findViewById(R.id.baby_trait_dev_school_performance_list);
        assertEquals(View.VISIBLE, school.getVisibility());
        // Child 1 is trait 2: suggestion 502, type code T2.
        CheckBox suggestion = school.getChildAt(1).findViewById(R.id.suggest_cb);
        assertEquals("Try idea 2", suggestion.getText().toString());
        app.server.answer("POST", "UpdateBabyEvaTraitDevTeacherSuggest", "{\"success\":true,\"code\":1}");
        // Checking the box posts the choice; settle lets the request reach the server before the
        // body is read.
        suggestion.performClick();
        app.settle();
        String suggest = app.server.last("UpdateBabyEvaTraitDevTeacherSuggest").body;
        assertTrue(suggest, suggest.contains("\"suggestOptionId\":502") && suggest.contains("\"teacherChecked\":true")
                && suggest.contains("\"traitDevTypeCode\":\"T2\"") && suggest.contains("\"studentId\":301"));
    }

    @Test
    public void parentWithOneFinishedChildSeesTheTraitResultsAndTheTeachersChosenSuggestions() {
        // Ben is given id 301 and stays finished; as the only child the hub goes straight to the
        // result screen.
        app.server.answer("GET", "BabyStudent", "userId=1001", "[" + BEN.replace("302", "301") + "]");
        // Only the school entry has trait 1's suggestion chosen.
        app.server.answer("GET", "GetBabyEvaTraitDevQuestResult", "[" + traitResult("2", false) + "," + traitResult("3", true) + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyDevEvalTest.openHub(app, main, R.id.btn_baby_trait_development);
        BabyTraitDevResultActivity result = (BabyTraitDevResultActivity) app.follow(main);

        assertEquals("Ben", text(result, R.id.baby_name_tv));
        app.click(result.findViewById(R.id.baby_trait_dev_home_performance_rb));
        LinearLayout home = result.findViewById(R.id.baby_trait_dev_home_performance_list);
        // Trait 1 has level 1 % 3 + 1 = 2.
        assertEquals("Level 2", ((TextView) home.getChildAt(0).findViewById(R.id.trait_suggestion_tv)).getText().toString());
        LinearLayout school = result.findViewById(R.id.baby_trait_dev_school_performance_list);
        View chosen = school.getChildAt(0).findViewById(R.id.teacher_suggestion_ll);
        // The teacher's choice is shown to the parent but cannot be changed; trait 2, not chosen,
        // hides the block.
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertFalse(chosen.findViewById(R.id.suggest_cb).isEnabled());
        assertEquals(View.GONE, school.getChildAt(1).findViewById(R.id.teacher_suggestion_ll).getVisibility());
    }

    @Test
    public void aParentWhoLeavesTheAppBeforeTheChildrenArriveFindsThemOnReturn() {
        // Two children keep the parent on a list screen instead of jumping to a result.
        app.server.answer("GET", "BabyStudent", "userId=1001", "[" + AMY + "," + BEN + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyDevEvalFragment hub = (BabyDevEvalFragment) app.openMenu(main, BabyDevEvalFragment.class);
        hub.getView().findViewById(R.id.btn_baby_trait_development).performClick();
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pause and stop come before settle, so the student list arrives while the activity is
        // stopped.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        app.settle();

        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        app.settle();
        // After restart the trait list fragment is in place.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof BabyTraitDevFragment);
    }

    @Test
    public void aChildWithoutBirthdayGetsOneEnteredAndAQuizForAnotherAgeIsRefused() {
        // Amy's birthday is blanked; Ben is unfinished with extraQuestAge 30.
        app.server.answer("GET", "BabyStudent", "courseId=41", "[" + AMY.replace("\"2023-10-01\"", "\"\"") + ","
                + BEN.replace("\"isAnswerFinish\":1,\"extraQuestAge\":0", "\"isAnswerFinish\":0,\"extraQuestAge\":30") + "]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        BabyTraitDevFragment babies = (BabyTraitDevFragment) BabyDevEvalTest.openHub(app, main, R.id.btn_baby_trait_development);
        XListView list = babies.getView().findViewById(R.id.baby_trait_dev_baby_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        BabyTraitDevDtlActivity dtl = (BabyTraitDevDtlActivity) app.follow(main);

        // Opening Amy without a birthday shows this dialog, used for all the steps below.
        android.app.Dialog info = ShadowDialog.getLatestDialog();
        app.click(info.findViewById(R.id.confirm_btn));
        // Confirming with no birthday is refused with a toast.
        assertEquals(context.getString(R.string.birthday_can_not_be_empty), ShadowToast.getTextOfLatestToast());
        app.click(info.findViewById(R.id.baby_birthday_tv));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 9 reaches the body as month 10.
        date.updateDate(2023, 9, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        ((android.widget.Spinner) info.findViewById(R.id.baby_gender_spinner)).setSelection(1);
        app.server.answer("PUT", "BabyStudent", "{\"success\":true,\"code\":1}");
        app.click(info.findViewById(R.id.confirm_btn));
        String body = app.last("PUT", "BabyStudent").body;
        // Spinner position 1 is sent as sex 1.
        assertTrue(body, body.contains("\"studentId\":301") && body.contains("\"sex\":1") && body.contains("\"birthday\":\"2023-10-01T"));
        assertTrue(dtl.isFinishing());

        // Child 2 is Ben.
        list.performItemClick(list.getChildAt(2), 2, 2);
        app.settle();
        BabyTraitDevDtlActivity other = (BabyTraitDevDtlActivity) app.follow(main);
        app.clickRow((AdapterView<?>) other.findViewById(R.id.baby_trait_dev_category_grid_view), 0);
        // Ben's extraQuestAge makes the category refuse with a toast.
        assertEquals(context.getString(R.string.this_quiz_is_not_applicable), ShadowToast.getTextOfLatestToast());
        // Every started intent is drained so no quiz start can hide behind another one.
        for (android.content.Intent next = shadowOf(other).getNextStartedActivity(); next != null;
                next = shadowOf(other).getNextStartedActivity()) {
            assertFalse(next.toString(), next.getComponent() != null
                    && next.getComponent().getClassName().equals(BabyTraitDevQuizActivity.class.getName()));
        }
    }

    @Test
    public void parentWithSeveralChildrenPicksOneFromTheList() {
        app.server.answer("GET", "BabyStudent", "userId=1001", "[" + AMY + "," + BEN + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        BabyIntelligentDevFragment babies = (BabyIntelligentDevFragment) BabyDevEvalTest.openHub(app, main, R.id.btn_baby_intelligent_development);

        // Parents get no class picker.
        assertEquals(View.GONE, babies.getView().findViewById(R.id.baby_intelligent_dev_pick_class_ll).getVisibility());
        XListView list = babies.getView().findViewById(R.id.baby_intelligent_dev_baby_list);
        assertEquals("Ben", ((TextView) list.getChildAt(2).findViewById(R.id.baby_item_name_txt)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        app.settle();
        BabyIntelligentDevDtlActivity dtl = (BabyIntelligentDevDtlActivity) app.follow(main);
        assertEquals("Ben", text(dtl, R.id.baby_intelligent_dev_baby_name_tv));
        assertEquals("302", app.server.last("GetBabyIntelligentDevQuestResult").param("studentId"));
        // The next baby button is hidden here.
        assertEquals(View.INVISIBLE, dtl.findViewById(R.id.next_baby_btn).getVisibility());
    }
}
