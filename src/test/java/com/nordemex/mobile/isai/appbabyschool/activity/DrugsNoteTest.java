/*
 * Robolectric tests that drive the medicine-note screens end to end for a parent and a teacher,
 * against canned server replies and a local photo store. Each test registers answers on
 * app.server, logs in with one of the user records, walks the screens by clicking views and
 * following started activities, then checks the recorded request bodies, toasts and whether the
 * activity is finishing. setUp starts the photo store and registers the remark and pick-list
 * answers every test shares; tearDown stops both. The helpers draw a finger stroke, pick a dialog
 * row, build a note's JSON dated relative to today, and repeat the signature steps.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.fragment.DrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.ParentDrugsNoteFragment;
import com.nordemex.mobile.isai.appbabyschool.network.QueryDate;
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
import java.util.Calendar;

import stubs.server.QiniuStorage;

@RunWith(RobolectricTestRunner.class)
public class DrugsNoteTest {

    /**
     * Parent and teacher records share the school fields and the enableMedNote flag; the first
     * argument is the id that reappears as "userId":2001 in the teacher's PUT body. PARENT is a
     * JSON object ending in "}", which the deadline test relies on when it splices in extra
     * fields.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableMedNote");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableMedNote");

    private AppDriver app;
    private QiniuStorage qiniu;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh driver and photo store, so answers and recorded requests never
        // leak between tests.
        app = new AppDriver(new File("target/no-data"));
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        // Shared answers: the school's remark list shown to the teacher, the student list
        // (targeType=8) and the class list (targeType=1) behind the parent's pickers.
        app.server.answer("GET", "DrugsNoteRemark", "[\"Keep away from sunlight\"]");
        app.server.answer("GET", "MsgTarget", "targeType=8", "[{\"targetId\":301,\"targetName\":\"Amy\"}]");
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":41,\"targetName\":\"Rabbit class\"},"
                + "{\"targetId\":42,\"targetName\":\"Art club\"}]");
    }

    @After
    public void tearDown() {
        // Stops the photo store before the driver, undoing setUp in reverse order.
        qiniu.stop();
        app.stop();
    }

    /** Draws a stroke across the view, as a finger would. */
    private static void draw(View view) {
        // All events share one down time t, so the view sees a single gesture that lasts 240 ms.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves step 20 px right and alternate between the middle line and 15 px below it,
            // giving a zigzag; for example i=3 is at x=70, y+15, time t+60, and i=10 is at x=210,
            // time t+200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 20, y + (i % 2) * 15, 0));
        }
        // The up event lands at x=210, where the last move ended, closing the stroke the signature
        // pad must record before its confirm button will return a result.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 210, y, 0));
    }

    private static void pick(ListView list, int position) {
        // Passes position as both position and id, which is enough for list dialogs whose rows
        // carry no separate ids.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void parentWritesANoteWithDaysDrugsTimesMedicinePhotoAndSignature() throws Exception {
        // The upload token and a gallery photo are needed because this test attaches a medicine
        // photo before saving.
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        AppDriver.galleryPhoto();
        app.server.answer("GET", "DrugsNoteParent", "[{\"drugsNote_id\":7,\"studentName\":\"Amy\","
                + "\"noteDate\":\"2026-12-01T00:00:00\",\"isParentEditable\":true,\"isTeacherChecked\":false}]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentDrugsNoteFragment notes = (ParentDrugsNoteFragment) app.openMenu(main, ParentDrugsNoteFragment.class);

        XListView list = notes.getView().findViewById(R.id.drugs_note_list);
        // The adapter count exceeds the note count by two, and row 0 is not a note, which is why
        // every test clicks child 1 for the first note.
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertEquals("Amy", ((TextView) list.getChildAt(1).findViewById(R.id.parent_drugs_note_item_student_name_tv)).getText().toString());

        app.click(notes.getView().findViewById(R.id.header_right_btn));
        // The header's right button on the list starts the new-note editor, which follow returns
        // from the main activity.
        DrugsNoteParentEditActivity edit = (DrugsNoteParentEditActivity) app.follow(main);

        // Picks the first student (Amy, id 301), then opens the class picker; the class request
        // must carry that student's id.
        app.click(edit.findViewById(R.id.drugs_note_pick_student_ll));
        ListView targets = (ListView) edit.findViewById(android.R.id.list);
        targets.getAdapter().getView(0, null, targets).performClick();
        app.click(edit.findViewById(R.id.pick_menu_done_btn));
        app.click(edit.findViewById(R.id.drugs_note_pick_class_ll));
        assertEquals("301", app.server.last("MsgTarget").param("studentId"));
        targets.getAdapter().getView(1, null, targets).performClick();
        app.click(edit.findViewById(R.id.pick_menu_done_btn));
        assertEquals("Rabbit class", ((TextView) edit.findViewById(R.id.drugs_note_class_name_tv)).getText().toString());

        // Calendar.add rolls over months and years, so on the last day of a month tomorrow is the
        // 1st of the next.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        app.click(edit.findViewById(R.id.drugs_note_date_tv));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(edit.findViewById(R.id.drugs_note_note_days_tv));
        // Row 2 of the days list is checked later as "noteDays":3 in the body.
        pick(ShadowAlertDialog.getLatestAlertDialog().getListView(), 2);

        ((CheckBox) edit.findViewById(R.id.drugs_note_drug_type_01_cb)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.drugs_note_drug_reason_02_cb)).setChecked(true);
        // Ticking dose amount 02 and typing "5 ml" makes the body carry drugContent_02 with that
        // text, while ticked boxes with no text are sent as empty strings.
        app.click(edit.findViewById(R.id.drugs_note_drug_content_02_cb));
        ((EditText) edit.findViewById(R.id.drugs_note_drug_content_02_et)).setText("5 ml");
        app.click(edit.findViewById(R.id.drugs_note_drug_time_int_med_cb));
        app.click(edit.findViewById(R.id.drugs_note_drug_time_int_med_ll));
        AlertDialog times = ShadowAlertDialog.getLatestAlertDialog();
        // Row 2 of the times dialog turns into the drugTimeIntMed_03 field in the body.
        pick(times.getListView(), 2);
        times.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.click(edit.findViewById(R.id.drugs_note_medicine_img_iv));
        PickPicActivity gallery = (PickPicActivity) app.follow(edit);
        // The gallery is opened with a limit of one, so a note carries at most one medicine photo.
        assertEquals(1, gallery.getIntent().getIntExtra("EXTRA_NAME_MAX_SELECT_COUNT", 0));
        GridView grid = gallery.findViewById(R.id.pick_pic_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.click(gallery.findViewById(R.id.header_right_btn));
        // Hands the gallery's result back to the editor, which attaches the chosen photo.
        app.returnResult(edit, gallery);
        ((CheckBox) edit.findViewById(R.id.drugs_note_agree_medicine_detail_cb)).setChecked(true);

        app.click(edit.findViewById(R.id.drugs_note_add_signature_btn));
        DrugsSignatureActivity pad = (DrugsSignatureActivity) app.follow(edit);
        draw(pad.findViewById(R.id.signature_pad));
        app.click(pad.findViewById(R.id.drugs_confirm_signature_btn));
        // The signature pad's result gives the editor the parentSignImage the body is checked for
        // below.
        app.returnResult(edit, pad);

        app.server.answer("POST", "DrugsNoteParent", "{\"success\":true,\"code\":1,\"message\":\"Saved\"}");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The POST body must contain the uploaded photo's key, so it is sent after the upload;
        // until waits for it rather than assuming it is already there.
        app.until(() -> app.server.last("DrugsNoteParent").method.equals("POST"));

        String body = app.server.last("DrugsNoteParent").body;
        assertEquals("POST", app.server.last("DrugsNoteParent").method);
        assertTrue(body, body.contains("\"student_id\":301") && body.contains("\"studentCourse_id\":\"41\"")
                && body.contains("\"noteDays\":3") && body.contains("\"drugType_01\":\"\"")
                && body.contains("\"drugReason_02\":\"\"") && body.contains("\"drugContent_02\":\"5 ml\"")
                && body.contains("\"drugTimeIntMed_03\":\"\"") && body.contains("\"parentSignImage\":\"iVBOR"));
        // %tY-%<tm-%<td formats the one calendar argument as year-month-day, %< reusing the
        // previous argument, so only the date part of noteDate is compared.
        assertTrue(body, body.contains(String.format("\"noteDate\":\"%tY-%<tm-%<td", tomorrow)));
        String key = qiniu.keys().get(0);
        // The stored key is checked by shape only: a fixed prefix, 36 characters of lower-case hex
        // and dashes, which is the length of a UUID string, and .jpg.
        assertTrue(key, key.matches("image_as0_11_cb_[0-9a-f-]{36}\\.jpg"));
        assertTrue(qiniu.file(key).length > 0);
        assertTrue(body, body.contains("\"medicineImage\":\"" + key + "\""));
        // A successful save closes the editor.
        assertTrue(edit.isFinishing());
    }

    /**
     * Signature string embedded in every note built by note; after a fresh signature the PUT must
     * not resend it.
     */
    private static final String SIGN = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    /** A note the parent wrote: two doses after lunch and after nap, and the school's own remark. */
    private static String note(long id, boolean teacherEditable, String extra) {
        // Dated one day ahead, so the note is tomorrow's.
        return note(id, 1, teacherEditable, extra);
    }

    /** The note dated the given number of days from today. */
    private static String note(long id, int days, boolean teacherEditable, String extra) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, days);
        // The note has student 301 in class 41, two days, type 01, reason 02, dose 5 ml, doses 03
        // (with a remark) and 04, and the stored signature. extra is pasted before the closing
        // brace, so it must be empty or start with a comma.
        return "{\"drugsNote_id\":" + id + ",\"student_id\":301,\"studentName\":\"Amy\",\"studentCourse_id\":\"41\","
                + String.format("\"noteDate\":\"%tY-%<tm-%<tdT00:00:00\",", date) + "\"noteDays\":2,\"drugType_01\":\"\",\"drugReason_02\":\"\","
                + "\"drugContent_02\":\"5 ml\",\"drugTimeIntMed_03\":\"\",\"drugTimeIntMedRemark_03\":\"half a spoon\","
                + "\"drugTimeIntMed_04\":\"\",\"drugRemark_01\":\"\",\"parentSignImage\":\"" + SIGN + "\","
                + "\"isTeacherEditable\":" + teacherEditable + extra + "}";
    }

    @Test
    public void teacherListsTheClassNotesOfTheDayAndConfirmsADoseWithSignature() {
        app.server.answer("GET", "DrugsNoteSchool", "courseId=41", "[{\"drugsNote_id\":9,\"studentName\":\"Amy\","
                + "\"noteDate\":\"2026-12-20T00:00:00\",\"isTeacherChecked\":false}]");
        app.server.answer("GET", "DrugsNoteSchool", "drugsNoteId=9", note(9, true, ""));
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        DrugsNoteFragment notes = (DrugsNoteFragment) app.openMenu(main, DrugsNoteFragment.class);

        // The teacher's list opens on the first class and queries today's date.
        assertEquals("Rabbit class", ((TextView) notes.getView().findViewById(R.id.drugs_note_class_name_tv)).getText().toString());
        assertEquals(new QueryDate().toString(), app.server.last("DrugsNoteSchool").param("queryDate"));
        XListView list = notes.getView().findViewById(R.id.drugs_note_list);
        // Previous day reloads with yesterday's date; next day then returns to today, where the
        // stubbed note is listed.
        app.click(notes.getView().findViewById(R.id.drugs_note_previous_day_btn));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new QueryDate(yesterday.getTime()).toString(), app.server.last("DrugsNoteSchool").param("queryDate"));
        app.click(notes.getView().findViewById(R.id.drugs_note_next_day_btn));
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Lets the single-note request finish so the editor has been started before follow looks
        // for it.
        app.settle();
        DrugsNoteTeacherEditActivity edit = (DrugsNoteTeacherEditActivity) app.follow(main);

        assertEquals("Amy", ((TextView) edit.findViewById(R.id.drugs_note_student_name)).getText().toString());
        assertEquals("Rabbit class", ((TextView) edit.findViewById(R.id.drugs_note_drug_class_tv)).getText().toString());
        // The parent's remark for dose 03 is shown in parentheses beside it.
        assertEquals("(half a spoon)", ((TextView) edit.findViewById(R.id.drugs_note_drug_time_int_med_03_tv)).getText().toString());
        // Dose 01 is not in the note, so its checkbox is hidden rather than offered to the
        // teacher.
        assertEquals(View.GONE, edit.findViewById(R.id.drugs_note_drug_time_int_med_01_cb).getVisibility());
        LinearLayout remarks = edit.findViewById(R.id.drugs_note_drug_remark_ll);
        // Child 1 of the remark block holds the school's remark from setUp.
        assertEquals("Keep away from sunlight", ((TextView) remarks.getChildAt(1).findViewById(R.id.remark_tv)).getText().toString());

        app.click(edit.findViewById(R.id.drugs_note_drug_time_int_med_03_cb));
        ((EditText) edit.findViewById(R.id.drugs_note_drug_time_int_med_03_et)).setText("took it all");
        app.click(edit.findViewById(R.id.drugs_note_add_signature_btn));
        DrugsSignatureActivity pad = (DrugsSignatureActivity) app.follow(edit);
        draw(pad.findViewById(R.id.signature_pad));
        app.click(pad.findViewById(R.id.drugs_confirm_signature_btn));
        app.returnResult(edit, pad);
        // The PUT reply carries the updated note in value.
        app.server.answer("PUT", "DrugsNoteSchool", "{\"success\":true,\"code\":1,\"message\":\"Signed\",\"value\":" + note(9, true, "") + "}");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.last("PUT", "DrugsNoteSchool").body;
        // The body marks dose 03 as given with the teacher's remark, lists that column in
        // teacherSignColName, and carries the new signature and the teacher's user id.
        assertTrue(body, body.contains("\"drugCheckIntMed_03\":\"\"") && body.contains("\"drugCheckIntMedRemark_03\":\"took it all\"")
                && body.contains("\"teacherSignColName\":[\"drugCheckIntMed_03\"]") && body.contains("\"teacherSignImage\":\"iVBOR")
                && body.contains("\"userId\":2001"));
        // After the PUT the last request to this endpoint is a GET, meaning the note is fetched
        // again after saving.
        assertEquals("GET", app.server.last("DrugsNoteSchool").method);
        assertEquals("Signed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushOfANewNoteOpensItForTheTeacherAndPushOfASignedOneForTheParent() {
        app.server.answer("GET", "DrugsNoteSchool", "drugsNoteId=9", note(9, true, ""));
        app.login("0922000002", "[" + TEACHER + "]");
        // the intent PushMsgHelper builds for targetType 42 with targetId 9
        DrugsNoteTeacherEditActivity edit = app.start(DrugsNoteTeacherEditActivity.class,
                new Intent().putExtra("EXTRA_NAME_DRUGS_NOTE_ID", 9L));

        assertEquals("Amy", ((TextView) edit.findViewById(R.id.drugs_note_student_name)).getText().toString());
        // Opened from a push with only a note id, the editor hides the next-note button.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.drugs_note_next_btn).getVisibility());
        app.click(edit.findViewById(R.id.drugs_note_is_leave_cb));
        // Ticking the student as absent hides the dose form.
        assertEquals(View.GONE, edit.findViewById(R.id.contact_book_edit_sv).getVisibility());
        app.server.answer("PUT", "DrugsNoteSchool", "{\"success\":true,\"code\":1,\"message\":\"Saved\",\"value\":"
                + note(9, false, ",\"isLeave\":1") + "}");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertTrue(app.last("PUT", "DrugsNoteSchool").body.contains("\"isLeave\":1"));
        // The note is fetched again by id after saving.
        assertEquals("9", app.server.last("DrugsNoteSchool").param("drugsNoteId"));

        app.server.answer("GET", "DrugsNoteSchool", "drugsNoteId=9", note(9, true,
                ",\"drugCheckIntMed_03\":\"\",\"drugsNoteSignList\":[{\"colNameList\":\"drugCheckIntMed_03\",\"signImage\":\""
                        + SIGN + "\",\"signTime\":\"2026-12-20 12:40:00\"}]"));
        // The parent opens the same editor for the signed note.
        app.login("0911000001", "[" + PARENT + "]");
        // the intent for targetType 43 with targetId 9
        DrugsNoteTeacherEditActivity view = app.start(DrugsNoteTeacherEditActivity.class,
                new Intent().putExtra("EXTRA_NAME_DRUGS_NOTE_ID", 9L));
        // For the parent the save button is hidden.
        assertEquals(View.INVISIBLE, view.findViewById(R.id.header_right_btn).getVisibility());
        // The sign list entry for drugCheckIntMed_03 ticks that dose and shows the teacher's
        // signature with only the hours and minutes of signTime.
        assertTrue(((CheckBox) view.findViewById(R.id.drugs_note_drug_time_int_med_03_cb)).isChecked());
        assertEquals(View.VISIBLE, view.findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_view).getVisibility());
        assertEquals("12:40", ((TextView) view.findViewById(R.id.drugs_note_drug_time_int_med_03_teacher_sign_time_tv)).getText().toString());
    }

    @Test
    public void parentChangesAnOpenNoteAfterSigningAgainAndCancelsIt() {
        // isTeacherEditable is false and isParentEditable true, so the parent's editor loads this
        // note for change.
        app.server.answer("GET", "DrugsNoteParent", "[" + note(7, false, ",\"isParentEditable\":true") + "]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ParentDrugsNoteFragment notes = (ParentDrugsNoteFragment) app.openMenu(main, ParentDrugsNoteFragment.class);
        XListView list = notes.getView().findViewById(R.id.drugs_note_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        DrugsNoteParentEditActivity edit = (DrugsNoteParentEditActivity) app.follow(main);

        assertEquals("Amy", ((TextView) edit.findViewById(R.id.drugs_note_student_name_tv)).getText().toString());
        assertEquals("Rabbit class", ((TextView) edit.findViewById(R.id.drugs_note_class_name_tv)).getText().toString());
        // The note holds dose 03, so the time checkbox loads ticked.
        assertTrue(((CheckBox) edit.findViewById(R.id.drugs_note_drug_time_int_med_cb)).isChecked());
        assertEquals("5 ml", ((EditText) edit.findViewById(R.id.drugs_note_drug_content_02_et)).getText().toString());
        ((CheckBox) edit.findViewById(R.id.drugs_note_drug_reason_05_cb)).setChecked(true);
        ((CheckBox) edit.findViewById(R.id.drugs_note_agree_medicine_detail_cb)).setChecked(true);

        app.click(edit.findViewById(R.id.header_right_btn));
        // Changing a stored note and saving without signing again is refused with a toast and
        // sends nothing.
        assertEquals(edit.getString(R.string.drugs_note_please_sign_again), ShadowToast.getTextOfLatestToast());
        app.click(edit.findViewById(R.id.drugs_note_add_signature_btn));
        DrugsSignatureActivity pad = (DrugsSignatureActivity) app.follow(edit);
        draw(pad.findViewById(R.id.signature_pad));
        app.click(pad.findViewById(R.id.drugs_confirm_signature_btn));
        app.returnResult(edit, pad);
        app.server.answer("PUT", "DrugsNoteParent", "{\"success\":true,\"code\":1,\"message\":\"Saved\"}");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.last("PUT", "DrugsNoteParent").body;
        // The PUT keeps the note id and the old dose remark, adds reason 05, and replaces the
        // stored signature.
        assertTrue(body, body.contains("\"drugsNote_id\":7") && body.contains("\"drugReason_05\":\"\"")
                && body.contains("\"drugTimeIntMedRemark_03\":\"half a spoon\"") && !body.contains(SIGN));
        assertTrue(edit.isFinishing());

        // Returning the finished editor's result to the list makes it reload, giving a second GET.
        app.returnResult(main, edit);
        assertEquals(2, app.all("GET", "DrugsNoteParent").size());
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        edit = (DrugsNoteParentEditActivity) app.follow(main);
        app.server.answer("DELETE", "DrugsNoteParent", "{\"success\":true,\"code\":1,\"message\":\"Cancelled\"}");
        // Deleting asks for confirmation; the DELETE names note 7 and the editor closes.
        app.click(edit.findViewById(R.id.drugs_note_del_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("7", app.server.last("DrugsNoteParent").param("drugsNoteId"));
        assertEquals("DELETE", app.server.last("DrugsNoteParent").method);
        assertTrue(edit.isFinishing());
    }

    private void signAgain(DrugsNoteParentEditActivity edit) {
        // The same sign-and-return steps as in the other tests, used by the deadline test for both
        // notes.
        app.click(edit.findViewById(R.id.drugs_note_add_signature_btn));
        DrugsSignatureActivity pad = (DrugsSignatureActivity) app.follow(edit);
        draw(pad.findViewById(R.id.signature_pad));
        app.click(pad.findViewById(R.id.drugs_confirm_signature_btn));
        app.returnResult(edit, pad);
    }

    @Test
    public void parentNoteIsRefusedWithoutTypeOrAfterTodaysDeadlineAndAServerRefusalIsShown() {
        // Cuts the closing brace off PARENT and adds a start hour and the alert text, producing a
        // user with whom today's note is refused.
        String parent = PARENT.substring(0, PARENT.length() - 1)
                + ",\"parentDrugsStartHour\":-1,\"drugsOverTimeAlert\":\"Too late for today\"}";
        // Note 7 is dated today (0 days) and note 8 tomorrow, listed in that order as children 1
        // and 2.
        app.server.answer("GET", "DrugsNoteParent", "[" + note(7, 0, false, ",\"isParentEditable\":true") + ","
                + note(8, 1, false, ",\"isParentEditable\":true") + "]");
        MainActivity main = app.login("0911000001", "[" + parent + "]");
        ParentDrugsNoteFragment notes = (ParentDrugsNoteFragment) app.openMenu(main, ParentDrugsNoteFragment.class);
        XListView list = notes.getView().findViewById(R.id.drugs_note_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        app.settle();
        DrugsNoteParentEditActivity today = (DrugsNoteParentEditActivity) app.follow(main);
        ((CheckBox) today.findViewById(R.id.drugs_note_agree_medicine_detail_cb)).setChecked(true);
        signAgain(today);

        ((CheckBox) today.findViewById(R.id.drugs_note_drug_type_01_cb)).setChecked(false);
        app.click(today.findViewById(R.id.header_right_btn));
        // With no type ticked, the type toast shows first, so the type check runs before the
        // deadline check.
        assertEquals(today.getString(R.string.drugs_note_fill_type_pls), ShadowToast.getTextOfLatestToast());
        ((CheckBox) today.findViewById(R.id.drugs_note_drug_type_01_cb)).setChecked(true);
        app.click(today.findViewById(R.id.header_right_btn));
        assertEquals("Too late for today", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends a PUT.
        assertEquals(null, app.last("PUT", "DrugsNoteParent"));

        list.performItemClick(list.getChildAt(2), 2, 2);
        app.settle();
        DrugsNoteParentEditActivity tomorrow = (DrugsNoteParentEditActivity) app.follow(main);
        ((CheckBox) tomorrow.findViewById(R.id.drugs_note_agree_medicine_detail_cb)).setChecked(true);
        signAgain(tomorrow);
        // A failing reply with a message is answered with that message as a toast, and the editor
        // stays open.
        app.server.answer("PUT", "DrugsNoteParent", "{\"success\":false,\"code\":-3,\"message\":\"The teacher has signed it already\"}");
        app.click(tomorrow.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The regex keeps only the digits after "drugsNote_id": in the body, proving tomorrow's
        // note 8 was sent.
        assertEquals("8", app.last("PUT", "DrugsNoteParent").body.replaceAll(".*\"drugsNote_id\":(\\d+).*", "$1"));
        assertEquals("The teacher has signed it already", ShadowToast.getTextOfLatestToast());
        assertFalse(tomorrow.isFinishing());
    }

    @Test
    public void teacherMustTickADoseAndSignAndAMissingNoteIsShown() {
        app.server.answer("GET", "DrugsNoteSchool", "drugsNoteId=9", note(9, true, ""));
        app.login("0922000002", "[" + TEACHER + "]");
        DrugsNoteTeacherEditActivity edit = app.start(DrugsNoteTeacherEditActivity.class,
                new Intent().putExtra("EXTRA_NAME_DRUGS_NOTE_ID", 9L));

        // With no dose ticked the teacher gets the tick-a-dose toast; after ticking dose 04 the
        // signature toast follows; neither sends a PUT.
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(edit.getString(R.string.drugs_note_check_drugs_item_pls), ShadowToast.getTextOfLatestToast());
        app.click(edit.findViewById(R.id.drugs_note_drug_time_int_med_04_cb));
        app.click(edit.findViewById(R.id.header_right_btn));
        assertEquals(edit.getString(R.string.drugs_note_please_signature), ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.last("PUT", "DrugsNoteSchool"));

        // a note the parent has cancelled meanwhile comes back as null
        app.server.answer("GET", "DrugsNoteSchool", "drugsNoteId=10", "null");
        DrugsNoteTeacherEditActivity gone = app.start(DrugsNoteTeacherEditActivity.class,
                new Intent().putExtra("EXTRA_NAME_DRUGS_NOTE_ID", 10L));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(edit.getString(R.string.drugs_note_canceled), org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Confirming that alert closes the editor.
        assertTrue(gone.isFinishing());
    }
}
