/*
 * Drives the study-record screens through AppDriver against canned server replies. One test
 * follows a teacher browsing a class's daily log, and the others follow a parent signing a record
 * and opening a message from it. Each test registers replies first, logs in as a user built by
 * AppDriver.user and opens the screen from the side menu. It then checks the request parameters
 * the screen sent and the rows its adapter builds. Each test gets its own AppDriver, stopped in
 * tearDown, so replies and recorded requests do not carry over between tests.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class StudyRecordTest {

    /**
     * Parent account shared by the two parent tests; its id, 1001, is what the sign request later
     * sends as reviewerId.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableScoreNoticeClass", "enableExamScoreNotificationReply");
    /**
     * One review record as ParentReview returns it; %d fills msgId, and with 0 the opinion button
     * starts AddMsgActivity while with 77 it opens ReplyMsgActivity on subject 77.
     */
    private static final String REVIEWS = "[{\"studyLogId\":41,\"examType\":3,\"examName\":\"Week 50\",\"nickname\":\"Amy\","
            + "\"studyContent\":\"Read pages 1-5\",\"courseName\":\"Sunflower\",\"teacherId\":2001,\"teacherName\":\"Ms Wang\","
            + "\"recordTime\":\"2026-12-10T18:00:00\",\"reviewTime\":\"0001-01-01T00:00:00\",\"msgId\":%d}]";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, because JUnit calls @After methods
        // regardless of the outcome.
        app.stop();
    }

    @Test
    public void teacherSeesTheClassLogOfADay() {
        // The class list is answered first because the log request carries the first class's
        // targetId, 31, as its courseId.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":31,\"targetName\":\"Sunflower\"}]");
        // Amy's entry has a reviewTime and Ben's has none; the assertions below tie that to the
        // checked mark being visible or invisible.
        app.server.answer("GET", "StudyLog", "[{\"studyLogId\":41,\"nickname\":\"Amy\",\"studyContent\":\"Read pages 1-5\","
                + "\"reviewTime\":\"2026-12-10T20:00:00\"},{\"studyLogId\":42,\"nickname\":\"Ben\",\"studyContent\":\"Read page 6\"}]");
        MainActivity main = app.login("0922000002", "[" + AppDriver.user(2001, 3, 11, "Sunny Hill", "enableScoreNoticeClass") + "]");
        StudyRecordFragment record = (StudyRecordFragment) app.openMenu(main, StudyRecordFragment.class);

        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        Calendar calendar = Calendar.getInstance();
        // The screen opens on today: studyTime is today's date in yyyy/MM/dd, built here with the
        // same pattern for comparison.
        assertEquals("31", app.server.last("StudyLog").param("courseId"));
        assertEquals(day.format(calendar.getTime()), app.server.last("StudyLog").param("studyTime"));
        ListView list = record.getView().findViewById(R.id.study_record_list);
        // Records start at adapter position 1, so Amy, the first JSON entry, is at 1 and Ben at 2.
        View amy = list.getAdapter().getView(1, null, list);
        View ben = list.getAdapter().getView(2, null, list);
        assertEquals("Read pages 1-5", ((TextView) amy.findViewById(R.id.study_record_book_tv)).getText().toString());
        assertEquals(View.VISIBLE, amy.findViewById(R.id.study_record_checked_iv).getVisibility());
        assertEquals(View.INVISIBLE, ben.findViewById(R.id.study_record_checked_iv).getVisibility());

        // Going back a day sends a new StudyLog request; the test moves its own calendar back one
        // day to get the expected string, and the date label must show the same text.
        app.click(record.getView().findViewById(R.id.study_record_previous_day_btn));
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(day.format(calendar.getTime()), app.server.last("StudyLog").param("studyTime"));
        assertEquals(day.format(calendar.getTime()), ((TextView) record.getView().findViewById(R.id.study_record_date_tv)).getText().toString());
    }

    @Test
    public void parentSignsARecordAndWritesToTheTeacher() {
        // The GET lists one record with msgId 0, and the PUT reply is what the sign request gets
        // back.
        app.server.answer("GET", "ParentReview", String.format(REVIEWS, 0));
        app.server.answer("PUT", "ParentReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentStudyRecordFragment record = (ParentStudyRecordFragment) app.openMenu(main, ParentStudyRecordFragment.class);

        ListView list = record.getView().findViewById(R.id.parent_study_record_list);
        View amy = list.getAdapter().getView(1, null, list);
        assertEquals("Read pages 1-5", ((TextView) amy.findViewById(R.id.parent_study_record_item_title_tv)).getText().toString());
        ((CheckBox) amy.findViewById(R.id.parent_study_record_item_sign_cb)).setChecked(true);
        // Checking the box sends the sign request; settling before the recorded body is read lets
        // that request go out.
        app.settle();
        String body = app.server.last("ParentReview").body;
        // The body must carry the signer's id 1001 and the record's studyLogId 41; passing body as
        // the message prints it if the check fails.
        assertTrue(body, body.contains("\"reviewerId\":1001") && body.contains("\"studyLogId\":41"));

        // With msgId 0 the opinion button starts a new message, passing the record's teacherId
        // 2001 and studyLogId 41 as extras.
        app.click(amy.findViewById(R.id.parent_study_record_item_opinion));
        Intent message = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(AddMsgActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(2001, message.getLongExtra("EXTRA_NAME_MSG_TO_TEACHER_ID", 0));
        assertEquals(41, message.getLongExtra("EXTRA_NAME_EXAM_ID", 0));
    }

    @Test
    public void aRecordWithAThreadOpensItAndAPushOpensTheList() {
        // With msgId 77 the same button opens the existing thread instead, and MsgDetail is
        // answered with the message of that id.
        app.server.answer("GET", "ParentReview", String.format(REVIEWS, 77));
        app.server.answer("GET", "MsgDetail", "{\"msgId\":77,\"title\":\"Week 50\"}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentStudyRecordFragment record = (ParentStudyRecordFragment) app.openMenu(main, ParentStudyRecordFragment.class);

        ListView list = record.getView().findViewById(R.id.parent_study_record_list);
        app.click(list.getAdapter().getView(1, null, list).findViewById(R.id.parent_study_record_item_opinion));
        Intent thread = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ReplyMsgActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(77, thread.getLongExtra("EXTRA_NAME_SUBJECT_ID", 0));

        // A tapped push yields an intent whose EXTRA_NAME_SHOW_CONTENT names the parent record
        // fragment as the content to show.
        assertEquals(ParentStudyRecordFragment.class.getName(), app.tapPush(10, 11, 5).getStringExtra("EXTRA_NAME_SHOW_CONTENT"));
    }
}
