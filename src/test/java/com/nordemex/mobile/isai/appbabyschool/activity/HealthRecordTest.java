/*
 * Exercises the health-check screens for a teacher and a parent against canned server replies.
 * setUp answers the class lookup with one class and the day's class list with two children: one
 * has an empty record and one a filled one. openRecord taps a list row and follows into the edit
 * screen, and takeTeethPhoto plays the camera by writing a JPEG into the cache file the app
 * created. The tests check query parameters, the rows shown, the upload and the POST or PUT body
 * on save, the history screen for an earlier day, and refusal of an empty check.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.HealthMgrFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentHealthFragment;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.view.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {

    /**
     * Login records built by AppDriver.user. Both carry the health-record flag and the third
     * argument 11, which the parent test later expects as the schoolId parameter.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableHealthRecord");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableHealthRecord");
    /** Amy has no record today yet; Ben's was written this morning. */
    private static final String CLASS_TODAY = "[{\"schoolRecord_id\":0,\"student_id\":301,\"studentName\":\"Amy\","
            + "\"issueTime\":\"2026-12-14T08:00:00\",\"data\":{\"height\":\"\",\"weight\":\"\",\"temp\":\"\",\"temp2\":\"\","
            + "\"temp3\":\"\",\"head\":\"\",\"leftEye\":\"\",\"rightEye\":\"\"}},"
            + "{\"schoolRecord_id\":55,\"student_id\":302,\"studentName\":\"Ben\",\"issueTime\":\"2026-12-14T08:00:00\","
            + "\"data\":{\"height\":\"110\",\"weight\":\"19\",\"temp\":\"36.5\",\"temp2\":\"\",\"temp3\":\"\",\"head\":\"\","
            + "\"leftEye\":\"1.0\",\"rightEye\":\"0.9\"}}]";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Both answers are registered before login, so the health fragment finds them on its first
        // load.
        app = new AppDriver(new File("target/health-data"));
        // This answer only matches requests that carry targeType=1. It supplies class 41, which
        // the tests expect as schoolCourseId.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":41,\"targetName\":\"Rabbit class\"}]");
        // Requests with withEmptyData=1 get today's list, which includes the child without a
        // record. The history query with withEmptyData=0 is answered separately.
        app.server.answer("GET", "StudentHealth", "withEmptyData=1", CLASS_TODAY);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private HealthEditActivity openRecord(MainActivity main, HealthMgrFragment health, int row) {
        // The list's first child is not a record row, so record row r sits at child r + 1. The
        // assertions below use the same offset.
        XListView list = health.getView().findViewById(R.id.health_mgr_list);
        list.performItemClick(list.getChildAt(row + 1), row + 1, row + 1);
        app.settle();
        // The tap starts HealthEditActivity from the main activity, so the main activity is the
        // one followed.
        return (HealthEditActivity) app.follow(main);
    }

    /** Takes the teeth photo as the camera would: a JPEG written where the app asked. */
    private void takeTeethPhoto(HealthEditActivity edit) throws Exception {
        // Declaring a camera makes the picker dialog offer it. Entry 0 of its list is then chosen,
        // and it must lead to an image-capture intent.
        shadowOf(edit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        app.click(edit.findViewById(R.id.health_edit_teeth_img));
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        app.settle();
        Intent capture = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // Looks for the capture file the app created in its cache directory, whose name starts
        // with tmp_. If there is not exactly one such file, the JPEG goes to a tmp_missing file
        // that the app never asked for.
        File[] taken = Tool.getCacheDir(edit).listFiles((dir, name) -> name.startsWith("tmp_"));
        // A 40 by 30 white bitmap, compressed as JPEG at quality 90, gives the app a real image
        // file to upload.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(taken.length == 1 ? taken[0]
                : new File(Tool.getCacheDir(edit), "tmp_missing"))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data intent matches a camera that wrote to the requested output file
        // instead of returning an image.
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        app.settle();
    }

    @Test
    public void teacherRecordsAChildsCheckWithATeethPhoto() throws Exception {
        // The teacher's record makes the health manager reachable from the menu.
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        HealthMgrFragment health = (HealthMgrFragment) app.openMenu(main, HealthMgrFragment.class);

        assertEquals("Rabbit class", ((TextView) health.getView().findViewById(R.id.health_mgr_class_name_tv)).getText().toString());
        // The class list is requested with the class id from the MsgTarget answer and today's date
        // as QueryDate formats it.
        assertEquals("41", app.server.last("StudentHealth").param("schoolCourseId"));
        assertEquals(new QueryDate().toString(), app.server.last("StudentHealth").param("specDate"));
        XListView list = health.getView().findViewById(R.id.health_mgr_list);
        // Child 2 is the second record, which is already filled, so its height is shown.
        View ben = list.getChildAt(2);
        assertEquals("Ben", ((TextView) ben.findViewById(R.id.health_item_name_txt)).getText().toString());
        assertEquals("110", ((TextView) ben.findViewById(R.id.health_item_height_txt)).getText().toString());
        // The first record's data is all empty, so its detail block is hidden.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.health_item_common_layout).getVisibility());

        HealthEditActivity edit = openRecord(main, health, 0);
        assertEquals("Amy", ((TextView) edit.findViewById(R.id.health_edit_name_txt)).getText().toString());
        ((EditText) edit.findViewById(R.id.health_edit_height_et)).setText("105.5");
        ((EditText) edit.findViewById(R.id.health_edit_temp_et)).setText("36.8");
        ((EditText) edit.findViewById(R.id.health_edit_right_eye_et)).setText("0.8");
        takeTeethPhoto(edit);
        // Record 0 has schoolRecord_id 0, so saving creates it with a POST. Record 1, with id 55,
        // is updated with a PUT in the next test.
        app.server.answer("POST", "StudentHealth", "{\"success\":true,\"code\":1,\"newId\":77}");
        app.click(edit.findViewById(R.id.header_right_btn));
        // The photo is uploaded before the record is posted, because the body refers to the
        // upload's path. So the test waits until the POST appears instead of settling once.
        app.until(() -> app.last("POST", "StudentHealth") != null);

        assertEquals(1, app.server.uploads().size());
        // The regex extracts the userId field from the multipart upload body, which must be the
        // teacher's id 2001.
        assertEquals("2001", app.last("POST", "UploadSingleFile").body.replaceAll("(?s).*name=\"userId\"\r\n\r\n(\\d+).*", "$1"));
        String body = app.last("POST", "StudentHealth").body;
        // The record names the child by student_id and refers to the photo by the path the server
        // returned for the upload.
        assertTrue(body, body.contains("\"student_id\":301") && body.contains("\"height\":\"105.5\"")
                && body.contains("\"temp\":\"36.8\"") && body.contains("\"rightEye\":\"0.8\"")
                && body.contains("\"teethPic\":\"" + app.server.uploads().get(0) + "\"") && body.contains("\"userId\":2001"));
        // Exactly one POST shows that the save was not sent twice while the test waited.
        assertEquals(1, app.all("POST", "StudentHealth").size());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void teacherChangesAnExistingRecordAndMovesOnAndSeesTheClassHistory() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        HealthMgrFragment health = (HealthMgrFragment) app.openMenu(main, HealthMgrFragment.class);
        // Row 1 is the filled record, so the edit screen opens with its values.
        HealthEditActivity edit = openRecord(main, health, 1);
        assertEquals("110", ((EditText) edit.findViewById(R.id.health_edit_height_et)).getText().toString());
        // With the last row open, the next button is hidden.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.health_edit_next_btn).getVisibility());

        ((EditText) edit.findViewById(R.id.health_edit_weight_et)).setText("19.4");
        app.server.answer("PUT", "StudentHealth", "{\"success\":true,\"code\":1}");
        // Moving to the previous row first saves the changed record with a PUT, because its id is
        // 55. The screen then shows the previous child and stays open.
        app.click(edit.findViewById(R.id.health_edit_prev_btn));

        String body = app.last("PUT", "StudentHealth").body;
        assertTrue(body, body.contains("\"schoolRecord_id\":55") && body.contains("\"weight\":\"19.4\""));
        assertEquals("Amy", ((TextView) edit.findViewById(R.id.health_edit_name_txt)).getText().toString());
        assertFalse(edit.isFinishing());

        // The history query with withEmptyData=0 is answered with a single record from the day
        // before.
        app.server.answer("GET", "StudentHealth", "withEmptyData=0", "[{\"schoolRecord_id\":51,\"student_id\":302,"
                + "\"studentName\":\"Ben\",\"issueTime\":\"2026-12-13T08:00:00\",\"data\":{\"temp\":\"37.9\"}}]");
        app.click(health.getView().findViewById(R.id.health_mgr_log_btn));
        HealthLogActivity log = (HealthLogActivity) app.follow(main);
        assertEquals("Rabbit class", ((TextView) log.findViewById(R.id.health_log_class_name_tv)).getText().toString());
        // The previous-day button reloads with yesterday's date, which the test computes the same
        // way from the current calendar.
        app.click(log.findViewById(R.id.health_log_previous_day_btn));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new QueryDate(yesterday.getTime()).toString(), app.server.last("StudentHealth").param("specDate"));
        assertEquals("0", app.server.last("StudentHealth").param("withEmptyData"));
        XListView list = log.findViewById(R.id.health_log_list);
        // Child 1 is the first record row, as in openRecord.
        assertEquals("37.9", ((TextView) list.getChildAt(1).findViewById(R.id.health_item_temp_txt)).getText().toString());

        // back on the main screen the classes come from the local cache, and today's list loads again
        log.finish();
        app.click(main.findViewById(R.id.main_menu_header));
        app.openMenu(main, HealthMgrFragment.class);
        // Reopening the item fetches today's list again with withEmptyData=1, yet MsgTarget has
        // only been requested once in the whole test.
        assertEquals("1", app.server.last("StudentHealth").param("withEmptyData"));
        assertEquals(new QueryDate().toString(), app.server.last("StudentHealth").param("specDate"));
        assertEquals(1, app.all("GET", "MsgTarget").size());
    }

    @Test
    public void parentSeesTheChildsRecords() {
        // A parent's records are answered by parentId rather than by class. This record fills only
        // height and temperature.
        app.server.answer("GET", "StudentHealth", "parentId=1001", "[{\"schoolRecord_id\":55,\"student_id\":301,"
                + "\"studentName\":\"Amy\",\"issueTime\":\"2026-12-14T08:00:00\",\"data\":{\"height\":\"105.5\",\"temp\":\"36.8\"}}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentHealthFragment health = (ParentHealthFragment) app.openMenu(main, ParentHealthFragment.class);

        XListView list = health.getView().findViewById(R.id.health_parent_list);
        View amy = list.getChildAt(1);
        assertEquals("Amy", ((TextView) amy.findViewById(R.id.health_item_name_txt)).getText().toString());
        // The issue time is shown as a slash-separated date.
        assertEquals("2026/12/14", ((TextView) amy.findViewById(R.id.health_item_date_txt)).getText().toString());
        assertEquals("105.5", ((TextView) amy.findViewById(R.id.health_item_height_txt)).getText().toString());
        // A missing weight keeps its layout's space (INVISIBLE), while missing eye data removes
        // the eye row (GONE).
        assertEquals(View.INVISIBLE, amy.findViewById(R.id.health_item_weight_layout).getVisibility());
        assertEquals(View.GONE, amy.findViewById(R.id.health_item_eye_layout).getVisibility());
        // The school id comes from the third argument of the parent's login record.
        assertEquals("11", app.server.last("StudentHealth").param("schoolId"));
    }

    @Test
    public void anEmptyCheckIsRefusedAndAFailedSaveKeepsTheScreen() {
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        HealthMgrFragment health = (HealthMgrFragment) app.openMenu(main, HealthMgrFragment.class);
        HealthEditActivity edit = openRecord(main, health, 0);

        // Saving with every field empty is refused before any request is made.
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(edit.getString(R.string.please_input_one_item), ShadowToast.getTextOfLatestToast());
        assertNull(app.last("POST", "StudentHealth"));

        ((EditText) edit.findViewById(R.id.health_edit_temp_et)).setText("38.2");
        // A reply with success false must leave the screen open, with its save button visible.
        app.server.answer("POST", "StudentHealth", "{\"success\":false,\"code\":-1}");
        app.click(edit.findViewById(R.id.header_right_btn));
        assertTrue(app.last("POST", "StudentHealth").body.contains("\"temp\":\"38.2\""));
        assertFalse(edit.isFinishing());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.header_right_btn).getVisibility());
    }
}
