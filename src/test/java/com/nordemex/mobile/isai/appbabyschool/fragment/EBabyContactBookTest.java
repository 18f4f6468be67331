/*
 * Drives the teacher's side of the contact book end to end under Robolectric. AppDriver logs in,
 * navigates and records requests against a canned server, and a local storage stub receives photo
 * uploads. setUp registers the menu, calendar, class-day and upload-token answers every test
 * shares. Each test then adds the answers its own screens request before opening them, and
 * inspects the recorded request bodies. openClass, openAmysDay and pickPhoto are the common
 * navigation paths. openAmysDay is built on openClass, and pickPhoto needs
 * AppDriver.galleryPhoto() to have put a photo in the gallery first.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookDtlEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookEditActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EBabyContactBookReplyLogActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PickPicActivity;
import com.nordemex.mobile.isai.appbabyschool.view.SearchableListDialog;
import com.nordemex.mobile.isai.appbabyschool.vo.EBabyContactBookStudent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubs.server.QiniuStorage;

@RunWith(RobolectricTestRunner.class)
public class EBabyContactBookTest {

    /**
     * Same user helper as the parent test. The tests that change a child's day expect studentId 71
     * and contactDetailId values in their request bodies, not this user's id.
     */
    static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableBabyContactBook");
    /**
     * contactBookBubbleTotalCount is the number openClass expects in the menu's count label. Each
     * category lists the single class, Sunflower with subId 31, which becomes the schoolCourseId
     * of the later requests.
     */
    static final String MENU = "{\"contactBookBubbleTotalCount\":2,\"parentMatterBubbleTotalCount\":1,"
            + "\"contactBookCategory\":[{\"subId\":31,\"subName\":\"Sunflower\",\"bubbleCount\":2}],"
            + "\"parentMatterCategory\":[{\"subId\":31,\"subName\":\"Sunflower\",\"bubbleCount\":1}]}";
    /**
     * One class day with two children: Amy (detail 901, status 1, already has a first message) and
     * Ben (detail 902, status 0). The status filter tests rely on exactly one child per status.
     * contact_id 801, schoolCourse_id 31, commonNote and parentReplyDay 3 reappear in the edit
     * screen and in saved bodies.
     */
    static final String CLASS_DAY = "{\"schoolCourse_id\":31,\"contact_id\":801,\"school_id\":11,\"isClassTeacher\":true,"
            + "\"approveLimit\":false,\"commonNote\":\"Sports day\",\"issueDate\":\"2026-12-14T00:00:00\",\"schoolCourse_nm\":\"Sunflower\","
            + "\"parentReplyDay\":3,\"babyContactBookStudentList\":["
            + "{\"contactDetail_id\":901,\"contactStatus_id\":1,\"user_id\":71,\"user_nm\":\"Amy\",\"contact_id\":801,\"firstMsg\":\"Ate all\"},"
            + "{\"contactDetail_id\":902,\"contactStatus_id\":0,\"user_id\":72,\"user_nm\":\"Ben\",\"contact_id\":801}]}";
    private AppDriver app;
    /**
     * Storage stub that keeps each uploaded file under its key, so tests can read back the key and
     * bytes the app sent.
     */
    private QiniuStorage qiniu;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        // Started in setUp for every test, even those without photos; tearDown stops it before the
        // driver.
        qiniu.start();
        // Upload-token answer used by the app before it sends a file to the storage stub.
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        app.server.answer("GET", "GetBabyContactBookMenu", MENU);
        // One calendar entry with a bubble count, enough for the calendar request to succeed when
        // a class day opens.
        app.server.answer("GET", "GetBabyContactBookForCalendar", "[{\"yymm\":\"2026/12/10\",\"bubbleCount\":1}]");
        app.server.answer("GET", "GetBabyContactBookStudentList", CLASS_DAY);
    }

    @After
    public void tearDown() {
        qiniu.stop();
        app.stop();
    }

    /** Opens the menu, the contact book (type 0) or parent matters (type 1), and the first class. */
    static android.app.Activity openClass(AppDriver app, int type) {
        // Each call logs in afresh, so a test must call this at most once.
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        EBabyContactBookFragment menu = (EBabyContactBookFragment) app.openMenu(main, EBabyContactBookFragment.class);
        assertEquals("2", ((TextView) menu.getView().findViewById(R.id.ebaby_contact_book_count_tv)).getText().toString());
        // The type picks which menu entry is tapped. Both lead to the class fragment that replaces
        // the main frame container.
        app.click(menu.getView().findViewById(type == 0 ? R.id.ebaby_contact_book_ll : R.id.ebaby_parent_matters_ll));
        EBabyContactBookClassFragment classes = (EBabyContactBookClassFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        ViewGroup list = classes.getView().findViewById(R.id.class_list);
        assertEquals("Sunflower", ((TextView) list.getChildAt(0).findViewById(R.id.ebaby_class_name_tv)).getText().toString());
        app.click(list.getChildAt(0));
        // Returns whatever activity the class row started; callers cast it to the screen they
        // expect.
        return app.follow(main);
    }

    @Test
    public void teacherOpensAClassDayFromTheMenu() {
        EBabyContactBookActivity book = (EBabyContactBookActivity) openClass(app, 0);

        // The class day is requested for the current date in yyyy/MM/dd form, so the assertion
        // uses the same pattern rather than a fixed day.
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals("31", app.server.last("GetBabyContactBookStudentList").param("schoolCourseId"));
        assertEquals(today, app.server.last("GetBabyContactBookStudentList").param("queryDate"));
        ListView list = book.findViewById(R.id.baby_contact_book_list);
        View amy = list.getAdapter().getView(1, null, list);
        assertEquals("Amy", ((TextView) amy.findViewById(R.id.contact_book_student_name_tv)).getText().toString());
        // Calendar.MONTH is zero-based while the request sends the one-based month; for example
        // January gives 0 + 1 = "1".
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1), app.server.last("GetBabyContactBookForCalendar").param("month"));

        app.click(book.findViewById(R.id.search_btn));
        SearchableListDialog search = (SearchableListDialog) book.getFragmentManager().findFragmentByTag("TAG");
        // The search dialog's own view has the status list as its second child, which this reaches
        // by index.
        ListView statuses = (ListView) ((ViewGroup) shadowOf((android.app.AlertDialog) search.getDialog()).getView()).getChildAt(1);
        // Position 2 of the status list leaves only Amy (status 1): one data row, as the count
        // minus the two extra rows shows.
        statuses.performItemClick(null, 2, 2);
        app.settle();
        assertEquals(1, list.getAdapter().getCount() - 2);
        assertEquals("Amy", ((EBabyContactBookStudent) list.getAdapter().getItem(1)).user_nm);

        app.server.answer("POST", "BabyContactBook", "{\"success\":true,\"code\":1}");
        // The row view is fetched again because the adapter contents changed after filtering.
        amy = list.getAdapter().getView(1, null, list);
        app.click(amy.findViewById(R.id.submit_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("BabyContactBook").body;
        // The submit button on a row sends that row's detail id as a one-element array together
        // with the class day's contactId.
        assertTrue(body, body.contains("\"contactDetailId\":[901]") && body.contains("\"contactId\":801"));

        // a row of the filtered list opens that child's day
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{}}");
        app.click(book.findViewById(R.id.search_btn));
        search = (SearchableListDialog) book.getFragmentManager().findFragmentByTag("TAG");
        statuses = (ListView) ((ViewGroup) shadowOf((android.app.AlertDialog) search.getDialog()).getView()).getChildAt(1);
        // Position 1 leaves only Ben (status 0), proving a filtered row opens the child it shows
        // and not the first child of the unfiltered list.
        statuses.performItemClick(null, 1, 1);
        app.settle();
        assertEquals("Ben", ((EBabyContactBookStudent) list.getAdapter().getItem(1)).user_nm);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        assertEquals("Ben", ((TextView) app.follow(book).findViewById(R.id.contact_book_student_name_tv)).getText().toString());
    }

    /** Amy's day (saved once, status 1) opened from the class day's list. */
    private EBabyContactBookDtlEditActivity openAmysDay() {
        // schoolStatusData is a JSON object sent as an escaped string inside the JSON. Its single
        // school_sleep entry maps key "1" to the start time and "2" to the end time, which is why
        // one nap row starting 12:30 appears.
        app.server.answer("GET", "GetBabyContactBookStudentDetail", "{\"contactDetail_id\":901,\"contact_id\":801,\"contactStatus_id\":1,"
                + "\"student_nm\":\"Amy\",\"student_id\":71,\"schoolCourse_nm\":\"Sunflower\",\"teacherNote\":\"Ate all\","
                + "\"issueTime\":\"2026-12-14T17:00:00\",\"issueDate\":\"2026-12-14T00:00:00\","
                + "\"schoolStatusData\":\"{\\\"school_sleep\\\":[{\\\"1\\\":\\\"12:30\\\",\\\"2\\\":\\\"14:00\\\"}]}\"}");
        // newId echoes 901, so the saved day keeps the id it was opened with.
        app.server.answer("POST", "SaveBabyContactBookDetail", "{\"success\":true,\"code\":1,\"newId\":901}");
        EBabyContactBookActivity book = (EBabyContactBookActivity) openClass(app, 0);
        ListView list = book.findViewById(R.id.baby_contact_book_list);
        // Unfiltered, position 1 is the first data row, Amy.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.settle();
        return (EBabyContactBookDtlEditActivity) app.follow(book);
    }

    /** Picks the gallery's one photo with the screen's add-photo button; returns the picker. */
    private PickPicActivity pickPhoto(android.app.Activity screen) {
        app.click(screen.findViewById(R.id.add_pic_btn));
        PickPicActivity gallery = (PickPicActivity) app.follow(screen);
        GridView grid = gallery.findViewById(R.id.pick_pic_gv);
        // Selects the gallery's first, and here only, photo; header_right_btn then confirms the
        // selection.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.click(gallery.findViewById(R.id.header_right_btn));
        // Delivers the picker's result back to the screen that started it, which adds the photo to
        // its upload grid.
        app.returnResult(screen, gallery);
        assertEquals(1, ((GridView) screen.findViewById(R.id.upload_file_gv)).getAdapter().getCount());
        return gallery;
    }

    @Test
    public void teacherFillsAChildsDayAndSavesIt() {
        // Nap, meals with lunch, and health are visible. The other drink sub-items are hidden, so
        // the meal editor is left with the lunch fields that are filled in below.
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{\"school_sleep\":{\"label\":\"Nap\",\"isHide\":false},"
                + "\"school_drink\":{\"label\":\"Meals\",\"isHide\":false},\"school_drink_lunch\":{\"label\":\"Lunch\",\"isHide\":false},"
                + "\"school_drink_mothers_milk\":{\"isHide\":true},\"school_drink_milk_powder\":{\"isHide\":true},\"school_drink_snack\":{\"isHide\":true},"
                + "\"school_drink_fruit\":{\"isHide\":true},\"school_drink_other\":{\"isHide\":true},"
                + "\"school_body_status\":{\"label\":\"Health\",\"isHide\":false}}}");
        EBabyContactBookDtlEditActivity detail = openAmysDay();

        assertEquals("901", app.server.last("GetBabyContactBookStudentDetail").param("contactDetailId"));
        assertEquals("Ate all", ((EditText) detail.findViewById(R.id.teacher_note_et)).getText().toString());
        ViewGroup naps = detail.findViewById(R.id.ebaby_school_status_sleep_list);
        assertEquals(1, naps.getChildCount());
        assertEquals("12:30", ((TextView) naps.getChildAt(0).findViewById(R.id.sleep_start_time_tv)).getText().toString());

        // Appends a second nap row at index 1 after the one loaded from schoolStatusData.
        app.click(detail.findViewById(R.id.add_sleep_item_btn));
        ((TextView) naps.getChildAt(1).findViewById(R.id.sleep_start_time_tv)).setText("15:00");
        ((TextView) naps.getChildAt(1).findViewById(R.id.sleep_end_time_tv)).setText("15:40");
        app.click(detail.findViewById(R.id.add_eat_food_btn));
        View meal = ((ViewGroup) detail.findViewById(R.id.ebaby_school_status_eat_food_list)).getChildAt(0);
        ((TextView) meal.findViewById(R.id.lunch_time_tv)).setText("11:30");
        ((EditText) meal.findViewById(R.id.lunch_remark_et)).setText("Rice, half");
        android.widget.Spinner health = detail.findViewById(R.id.ebaby_school_status_body_status_sp);
        // Choosing the spinner's last health option shows the remark field, which is then filled.
        health.setSelection(health.getCount() - 1);
        app.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ebaby_school_status_body_status_remark_view).getVisibility());
        ((EditText) detail.findViewById(R.id.ebaby_school_status_body_status_remark_et)).setText("Sleepy");
        ((EditText) detail.findViewById(R.id.teacher_note_et)).setText("Ate all, napped twice");
        // Saving asks for confirmation before it posts.
        app.click(detail.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("SaveBabyContactBookDetail").body;
        // The body must hold both the loaded nap (12:30) and the added one (ending 15:40), so
        // existing entries are kept alongside new ones.
        assertTrue(body, body.contains("\"contactDetailId\":901") && body.contains("\"studentId\":71")
                && body.contains("\"teacherNote\":\"Ate all, napped twice\"") && body.contains("15:40") && body.contains("12:30"));
        assertTrue(body, body.contains("11:30") && body.contains("Rice, half") && body.contains("Sleepy")
                && body.contains("school_body_status") && body.contains("school_drink_lunch"));
    }

    @Test
    public void photoAddedToAChildsDayIsUploadedAndItsKeySaved() throws Exception {
        // An empty col_key hides no section the photo path needs.
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{}}");
        AppDriver.galleryPhoto();
        EBabyContactBookDtlEditActivity detail = openAmysDay();

        pickPhoto(detail);
        app.click(detail.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until polls because the save is only recorded after the photo upload, whose key it
        // carries; settle alone is not used here.
        app.until(() -> app.server.last("SaveBabyContactBookDetail") != null);

        String key = qiniu.keys().get(0);
        // Keys have a fixed prefix, then 36 hex digits and dashes, then .jpg. The first stored key
        // is the one expected in the body.
        assertTrue(key, key.matches("image_as0_11_cb_[0-9a-f-]{36}\\.jpg"));
        String body = app.server.last("SaveBabyContactBookDetail").body;
        assertTrue(body, body.contains("\"contactDetailId\":901") && body.contains("\"isUploadFile\":true")
                && body.contains("\"qiniuFileNameList\":[\"" + key + "\"]"));
    }

    @Test
    public void parentsReplyPushOpensTheDayWhereTheTeacherReadsTheLogAndAnswers() {
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{}}");
        // Status 8 with a parent reply present, matched by the detail id 901 that the push
        // carries.
        app.server.answer("GET", "GetBabyContactBookStudentDetail", "contactDetailId=901", "{\"contactDetail_id\":901,\"contact_id\":801,"
                + "\"contactStatus_id\":8,\"isClassTeacher\":true,\"student_nm\":\"Amy\",\"student_id\":71,\"schoolCourse_nm\":\"Sunflower\","
                + "\"parentReplyMsg\":\"She coughed at night\",\"parentReplyTime\":\"2026-12-14T19:00:00\","
                + "\"teacherReplyTime\":\"0001-01-01T00:00:00\",\"issueTime\":\"2026-12-14T17:00:00\",\"issueDate\":\"2026-12-14T00:00:00\"}");
        app.server.answer("GET", "GetBabyContactBookReplyList", "[{\"contactDetail_id\":901,\"replyMsg\":\"She coughed at night\","
                + "\"replyTime\":\"2026-12-14T19:00:00\"}]");
        app.server.answer("POST", "AddBabyContactBookReply", "{\"success\":true,\"code\":1}");
        app.login("0922000002", "[" + TEACHER + "]");

        // Push type 69 with day id 901 opens the teacher's edit screen directly, without the menu.
        EBabyContactBookDtlEditActivity detail = app.start(EBabyContactBookDtlEditActivity.class, app.tapPush(69, 11, 901));
        assertEquals("Amy", ((TextView) detail.findViewById(R.id.contact_book_student_name_tv)).getText().toString());
        assertEquals("She coughed at night", ((TextView) detail.findViewById(R.id.contact_book_parent_note_tv)).getText().toString());

        // The history button starts the reply-log screen listing the answers from
        // GetBabyContactBookReplyList.
        app.click(detail.findViewById(R.id.edit_history_btn));
        EBabyContactBookReplyLogActivity log = (EBabyContactBookReplyLogActivity) app.follow(detail);
        ViewGroup replies = log.findViewById(R.id.contact_book_reply_log_list);
        assertEquals("She coughed at night", ((TextView) replies.getChildAt(0).findViewById(R.id.contact_book_reply_msg_tv)).getText().toString());

        ((EditText) detail.findViewById(R.id.teacher_reply_msg_et)).setText("We will keep her warm");
        app.click(detail.findViewById(R.id.teacher_reply_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        String body = app.server.last("AddBabyContactBookReply").body;
        assertTrue(body, body.contains("\"contactDetailId\":901") && body.contains("\"contactId\":801")
                && body.contains("\"replyMsg\":\"We will keep her warm\""));
        // A confirmed reply closes the day screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void reviewPushOpensTheClassDayOfTheBook() {
        // The class day is fetched by contact id here, and the same CLASS_DAY payload fills the
        // screen.
        app.server.answer("GET", "GetBabyContactBookById", CLASS_DAY);
        app.login("0922000002", "[" + TEACHER + "]");

        // Push type 72 carries the contact id 801 rather than a child's detail id.
        EBabyContactBookActivity book = app.start(EBabyContactBookActivity.class, app.tapPush(72, 11, 801));
        assertEquals("801", app.server.last("GetBabyContactBookById").param("contactId"));
        assertEquals("Sunflower", ((TextView) book.findViewById(R.id.header_title_tv)).getText().toString());
        // The calendar request takes schoolCourseId 31 from the fetched day, since no class was
        // chosen in the menu.
        assertEquals("31", app.server.last("GetBabyContactBookForCalendar").param("schoolCourseId"));
        ListView list = book.findViewById(R.id.baby_contact_book_list);
        // Both children of CLASS_DAY are listed, with the adapter adding its two extra rows.
        assertEquals(2, list.getAdapter().getCount() - 2);
    }

    @Test
    public void photoPickedForTheClassPostIsUploadedAndItsKeySaved() throws Exception {
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{}}");
        app.server.answer("POST", "SaveBabyContactBook", "{\"success\":true,\"code\":1,\"newId\":801}");
        AppDriver.galleryPhoto();
        EBabyContactBookActivity book = (EBabyContactBookActivity) openClass(app, 0);
        app.click(book.findViewById(R.id.header_right_btn));
        EBabyContactBookEditActivity edit = (EBabyContactBookEditActivity) app.follow(book);

        // The class post screen lets the picker select up to 10 photos, passed as an intent extra.
        assertEquals(10, pickPhoto(edit).getIntent().getIntExtra("EXTRA_NAME_MAX_SELECT_COUNT", 0));
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(() -> app.server.last("SaveBabyContactBook") != null);

        String key = qiniu.keys().get(0);
        assertTrue(key, key.matches("image_as0_11_cb_[0-9a-f-]{36}\\.jpg"));
        // The stub holds real bytes for the key, not just a name.
        assertTrue(qiniu.file(key).length > 0);
        String body = app.server.last("SaveBabyContactBook").body;
        assertTrue(body, body.contains("\"isUploadFile\":true") && body.contains("\"qiniuFileNameList\":[\"" + key + "\"]"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void teacherPostsTheClassNoteWithThingsToBring() {
        // Only the bring-items and lesson fields are configured, so their inputs exist on the edit
        // screen.
        app.server.answer("GET", "GetBabyContactBookConfig", "{\"col_key\":{\"common_bring_remk\":{\"label\":\"Bring\",\"isHide\":false},"
                + "\"common_course_content\":{\"label\":\"Lesson\",\"isHide\":false}}}");
        app.server.answer("POST", "SaveBabyContactBook", "{\"success\":true,\"code\":1,\"newId\":801}");
        EBabyContactBookActivity book = (EBabyContactBookActivity) openClass(app, 0);
        app.click(book.findViewById(R.id.header_right_btn));
        EBabyContactBookEditActivity edit = (EBabyContactBookEditActivity) app.follow(book);

        // The edit screen is prefilled with the class day's commonNote.
        assertEquals("Sports day", ((EditText) edit.findViewById(R.id.ebaby_contact_book_common_note)).getText().toString());
        ((EditText) edit.findViewById(R.id.ebaby_contact_book_common_note)).setText("Sports day, wear trainers");
        ((EditText) edit.findViewById(R.id.common_course_content_et)).setText("Ball games");
        // Adding a bring item creates the first row in bring_item_list, at index 0.
        app.click(edit.findViewById(R.id.add_bring_item_btn));
        ViewGroup items = edit.findViewById(R.id.bring_item_list);
        ((EditText) items.getChildAt(0).findViewById(R.id.bring_item_name_et)).setText("Water bottle");
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("SaveBabyContactBook").body;
        // parentReplyDay 3 was never edited, so it is carried over from the loaded class day into
        // the saved body.
        assertTrue(body, body.contains("\"contactId\":801") && body.contains("\"schoolCourseId\":31")
                && body.contains("\"commonNote\":\"Sports day, wear trainers\"") && body.contains("\"bringRemk\":[\"Water bottle\"]")
                && body.contains("Ball games") && body.contains("\"parentReplyDay\":3"));
        assertTrue(edit.isFinishing());
    }
}
