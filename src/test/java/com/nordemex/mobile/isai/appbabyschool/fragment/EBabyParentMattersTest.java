/*
 * Robolectric tests for the parent-matters screens, which run against a scripted server held by
 * AppDriver. setUp registers the menu, column config, matter detail and save answers that every
 * test shares, and each test adds the list or history answer it needs. A test drives the
 * activities through taps and confirm dialogs, calling settle before reading results. It then
 * checks the query parameters and JSON bodies the server recorded, plus toasts and whether screens
 * finished. The three paths are a teacher replying from the class list, a teacher replying from a
 * push, and a parent opening a push and then adding a matter from the history screen.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyParentMattersEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyParentMattersListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyParentMattersLogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EBabyParentMattersTest {

    /**
     * Parent account JSON built by AppDriver.user with the "enableBabyContactBook" flag; only the
     * history test logs in with it.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableBabyContactBook");
    /**
     * Column config with one visible column, parent_wake_up_time; this key is also the one read
     * from a matter's parentStatusData.
     */
    private static final String CONFIG = "{\"col_key\":{\"parent_wake_up_time\":{\"label\":\"Woke up\",\"isHide\":false}}}";
    /**
     * One matter: id 601 for student 71, Amy. parentStatusData is itself a JSON string inside the
     * JSON, so its quotes are escaped twice; its parent_wake_up_time entry holds "07:30".
     */
    private static final String MATTER = "{\"matter_id\":601,\"student_id\":71,\"student_nm\":\"Amy\",\"schoolCourse_nm\":\"Sunflower\","
            + "\"issueDate\":\"2026-12-14T00:00:00\",\"editableTime\":\"2099-01-01 00:00\",\"parentMsg\":\"She slept late\","
            + "\"parentStatusData\":\"{\\\"parent_wake_up_time\\\":[{\\\"1\\\":\\\"07:30\\\"}]}\"}";
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh driver and scripted server, released again in tearDown.
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "GetBabyContactBookMenu", EBabyContactBookTest.MENU);
        app.server.answer("GET", "GetBabyContactBookConfig", CONFIG);
        // This form of answer also gives "matterId=601", tying the detail answer to the id carried
        // by MATTER and by the pushes below.
        app.server.answer("GET", "GetBabyContactBookParentMatterDetail", "matterId=601", MATTER);
        // A save answer with success and code 1; after it the tests expect the edit screen to be
        // finishing.
        app.server.answer("POST", "SaveBabyContactBookkParentMatter", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void teacherReadsTheClassMattersAndReplies() {
        // The class list for the chosen class holds only MATTER.
        app.server.answer("GET", "GetBabyContactBookParentMatterByCourse", "[" + MATTER + "]");
        EBabyParentMattersListActivity matters = (EBabyParentMattersListActivity) EBabyContactBookTest.openClass(app, 1);

        // The list request must name the class and today's date as yyyy/MM/dd; the expected date
        // comes from the clock, so the test holds on any day.
        assertEquals("31", app.server.last("GetBabyContactBookParentMatterByCourse").param("schoolCourseId"));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), app.server.last("GetBabyContactBookParentMatterByCourse").param("queryDate"));
        ListView list = matters.findViewById(R.id.parent_matters_list);
        // Row 1 holds the first record; the note view must end with MATTER's parentMsg.
        View amy = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) amy.findViewById(R.id.parent_note_tv)).getText().toString().endsWith("She slept late"));
        // After the item click, settle runs pending work, and follow returns the activity started
        // from the list.
        list.performItemClick(amy, 1, 1);
        app.settle();
        EBabyParentMattersEditActivity edit = (EBabyParentMattersEditActivity) app.follow(matters);

        // The wake-up time shown comes from the nested parentStatusData, not from a top-level
        // field.
        assertEquals("07:30", ((TextView) edit.findViewById(R.id.wake_up_time_tv)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.teacher_reply_ll).getVisibility());
        // The first save is confirmed with the reply still empty: it must give the reply toast and
        // send nothing to the save endpoint.
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(context.getString(R.string.please_input_msg_activity_reply_msg), ShadowToast.getTextOfLatestToast());
        assertNull(app.server.last("SaveBabyContactBookkParentMatter"));

        ((EditText) edit.findViewById(R.id.teacher_note_et)).setText("We will let her nap early");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The second save goes through; its body carries the ids from MATTER and the typed reply.
        String body = app.server.last("SaveBabyContactBookkParentMatter").body;
        assertTrue(body, body.contains("\"matterId\":601") && body.contains("\"studentId\":71")
                && body.contains("\"teacherMsg\":\"We will let her nap early\""));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void parentMattersPushLetsTheTeacherReply() {
        // A teacher login; the edit screen is then started straight from a push intent, with no
        // list in between.
        app.login("0922000002", "[" + EBabyContactBookTest.TEACHER + "]");

        // tapPush builds the intent for a tapped push, and 601 is the matter id the detail answer
        // is tied to; the header then shows the student's name.
        EBabyParentMattersEditActivity edit = app.start(EBabyParentMattersEditActivity.class, app.tapPush(73, 11, 601));
        assertEquals("Amy", ((TextView) edit.findViewById(R.id.header_title_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.teacher_note_et)).setText("Noted");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.server.last("SaveBabyContactBookkParentMatter").body.contains("\"studentId\":71"));
    }

    @Test
    public void parentOpensTheReplyPushThenWritesANewMatterFromTheHistory() {
        // History answer for the parent side, again holding only MATTER.
        app.server.answer("GET", "GetBabyContactBookParentMatter", "[" + MATTER + "]");
        app.login("0911000001", "[" + PARENT + "]");

        // A different first tapPush argument from the teacher test; on this path the parent's own
        // note is filled in from the matter.
        EBabyParentMattersEditActivity edit = app.start(EBabyParentMattersEditActivity.class, app.tapPush(74, 11, 601));
        assertEquals("She slept late", ((EditText) edit.findViewById(R.id.parent_note_et)).getText().toString());
        // The header's right button on the parent's edit screen leads to the history, which is
        // loaded for the matter's student, 71.
        app.click(edit.findViewById(R.id.header_right_btn));
        EBabyParentMattersLogActivity log = (EBabyParentMattersLogActivity) app.follow(edit);
        assertEquals("71", app.server.last("GetBabyContactBookParentMatter").param("studentId"));
        // a date picker closed with Cancel picks no date
        app.click(log.findViewById(R.id.pick_date_rl));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The history's right button opens an empty edit screen for a new matter.
        app.click(log.findViewById(R.id.header_right_btn));
        EBabyParentMattersEditActivity add = (EBabyParentMattersEditActivity) app.follow(log);
        ((TextView) add.findViewById(R.id.wake_up_time_tv)).setText("06:50");
        ((EditText) add.findViewById(R.id.parent_note_et)).setText("Bring her at nine");
        // The new matter is saved with matterId 0, keeps student 71 from the history, and carries
        // the typed wake-up time and note.
        app.click(add.findViewById(R.id.submit_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("SaveBabyContactBookkParentMatter").body;
        assertTrue(body, body.contains("\"matterId\":0") && body.contains("\"studentId\":71") && body.contains("06:50")
                && body.contains("\"parentMsg\":\"Bring her at nine\""));

        // the history comes back to the front and reloads, still for no date
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(log, shadowOf(add).getNextStartedActivity());
        // After the history gets the new intent and reloads, queryDate is still empty because the
        // cancelled picker set no date.
        app.settle();
        assertEquals("", app.server.last("GetBabyContactBookParentMatter").param("queryDate"));
    }
}
