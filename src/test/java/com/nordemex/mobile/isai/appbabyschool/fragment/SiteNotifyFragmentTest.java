/*
 * Drives the app under Robolectric against a server whose reply for each method and endpoint the
 * test registers, then checks both the screens and the requests the app sent. Logging in with a
 * site-notice-enabled account opens the notice list. Tapping a row opens the detail screen for
 * that notice's bulletinType, and the test checks that screen against the registered reply. One
 * test carries a bulletin attachment through the download manager, its completion broadcast, a
 * done dialog and a view chooser. The others open screens from push intents, or cover a failed
 * list load and a missing attachment.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.InfoSteps;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.ContactMeActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.EventDetailActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolBulletinActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolCalendarActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolMealActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolRegisterActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.SchoolScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The site notices of menu 11, each notice's own screen, attachments downloaded and opened,
 * and the screens pushes 17–19, 47–50 and 76 open.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteNotifyFragmentTest {

    /**
     * The account JSON passed to every login here. Its user id 1001 is what the list request must
     * carry as userId.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSiteNotice");
    /**
     * Root directory handed to AppDriver. setUp also writes the attachment under it, and the
     * download test copies that file from here.
     */
    private static final File DATA = new File("target/i10-site-data");
    private final Context context = RuntimeEnvironment.getApplication();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        File pdf = new File(DATA, "FilePools/files/openday.pdf");
        pdf.getParentFile().mkdirs();
        // Only a short body starting with the PDF header is written. The download test later
        // copies this file to where the download manager said it would save the download, because
        // the download manager under Robolectric fetches nothing itself.
        Files.write(pdf.toPath(), "%PDF-1.4 open day".getBytes());
        app = new AppDriver(DATA);
        app.emptyMainScreen();
    }

    /**
     * Registers one SiteMsg list of seven notices, each with a different bulletinType. Only "Open
     * day" has isNew 1, which matches unReadCount 1. The second test checks which screen each type
     * opens; for example, type 6 "Week 3 timetable" must open SchoolScheduleActivity.
     */
    private void answerNotices() {
        app.server.answer("GET", "SiteMsg", "{\"unReadCount\":1,\"msgList\":["
                + notice(31, 1, "Open day", 1) + "," + notice(32, 6, "Week 3 timetable", 0) + ","
                + notice(33, 7, "December menu", 0) + "," + notice(34, 8, "Term calendar", 0) + ","
                + notice(35, 9, "Swimming sign-up", 0) + "," + notice(36, 11, "Your question", 0) + ","
                + notice(37, 4, "Sports day", 0) + "]}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds one list entry as JSON text. The title is put in unescaped, so titles here must not
     * contain quotes. The content is always "About " plus the title.
     */
    private static String notice(long id, int type, String title, int isNew) {
        return "{\"bulletinId\":" + id + ",\"bulletinType\":" + type + ",\"title\":\"" + title + "\",\"content\":\"About "
                + title + "\",\"issueTime\":\"2026-12-01T09:00:00\",\"isNew\":" + isNew + "}";
    }

    /**
     * Logs in as PARENT and opens SiteNotifyFragment from the menu. It returns the fragment's list
     * so that callers can tap rows or count them.
     */
    private ListView openNotices() {
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        SiteNotifyFragment fragment = (SiteNotifyFragment) app.openMenu(main, SiteNotifyFragment.class);
        return fragment.getView().findViewById(R.id.site_notify_list);
    }

    /**
     * Finds the row whose MsgSubject title equals the given text and taps it. It then returns the
     * activity that the list's host activity started. Every tap therefore starts from the same
     * main screen, so one list can open several screens in turn.
     */
    private Activity tap(ListView list, String title) {
        InfoSteps.tapRow(app, list, MsgSubject.class, m -> m.title.equals(title));
        return app.follow((Activity) list.getContext());
    }

    @Test
    public void noticesAreListedAndABulletinsFileIsDownloadedAndOpened() throws Exception {
        answerNotices();
        ListView list = openNotices();

        // The first page is requested from index 0 for the logged-in user.
        assertEquals("1001", app.server.last("SiteMsg").param("userId"));
        assertEquals("0", app.server.last("SiteMsg").param("startIdx"));
        // The header and footer rows are subtracted so that only the seven notices from
        // answerNotices are counted.
        assertEquals(7, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Open day", ((TextView) row.findViewById(R.id.school_news_title_tv)).getText().toString());
        // "News" is the label the list shows for the type-1 notice.
        assertEquals("News", ((TextView) row.findViewById(R.id.school_news_name_tv)).getText().toString());
        // The status marker is expected because this notice is the only one sent with isNew 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_status_view).getVisibility());

        app.server.answer("GET", "SchoolBulletin", "{\"id\":31,\"name\":\"Open day\",\"date\":\"2026/12/01\","
                + "\"content\":\"<p>Come and see</p>\",\"filePath\":\"files/openday.pdf\"}");
        // A bulletin-type notice makes the app load SchoolBulletin, using the notice's id as
        // bulletinId.
        Activity bulletin = tap(list, "Open day");

        assertTrue(bulletin instanceof SchoolBulletinActivity);
        assertEquals("31", app.server.last("SchoolBulletin").param("bulletinId"));
        assertEquals("Open day", text(bulletin, R.id.school_bulletin_name_tv));
        assertEquals("2026/12/01", text(bulletin, R.id.school_bulletin_date_tv));
        assertEquals("<p>Come and see</p>",
                shadowOf((WebView) bulletin.findViewById(R.id.school_bulletin_content_wv)).getLastLoadDataWithBaseURL().data);
        // The right header button appears here because the bulletin reply has a filePath. Compare
        // the schedule screen, whose reply has no file and whose button is invisible.
        assertEquals(View.VISIBLE, bulletin.findViewById(R.id.header_right_btn).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // On a device the public Downloads folder lies inside external storage; Robolectric's two don't.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        app.click(bulletin.findViewById(R.id.header_right_btn));

        // The system's download manager fetches the file and reports it done.
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The test takes the latest enqueued request's id as the request count minus one. It
        // relies on the shadow numbering requests in order.
        long id = shadowOf(downloads).getRequestCount() - 1;
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The expected URI joins the server's file-pool root with the bulletin's filePath exactly
        // as the app builds it.
        assertEquals("http://127.0.0.1:18080/FilePools//files/openday.pdf", shadowOf(request).getUri().toString());
        File saved = new File(shadowOf(request).getDestination().getPath());
        saved.getParentFile().mkdirs();
        Files.copy(new File(DATA, "FilePools/files/openday.pdf").toPath(), saved.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Marking the request successful and broadcasting ACTION_DOWNLOAD_COMPLETE with its id is
        // what a real finished download would produce. settle then lets the app's receiver react
        // to it.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        app.settle();

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The done dialog's message must end with the saved file name.
        assertTrue(shadowOf(done).getMessage().toString().endsWith("openday.pdf"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // The positive button must start a chooser that wraps an ACTION_VIEW intent typed
        // application/pdf. That intent's data is a provider URI for the downloaded copy.
        Intent chooser = InfoSteps.started(bulletin, Intent.ACTION_CHOOSER);
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("content://com.nordemex.mobile.isai.kcyingge.fileprovider/external/Download/openday.pdf", open.getData().toString());
    }

    @Test
    public void eachKindOfNoticeOpensItsOwnScreenWithTheServersData() {
        answerNotices();
        ListView list = openNotices();
        // Replies for all six detail endpoints are registered up front. Each tap then reads back
        // the last request to its own endpoint.
        app.server.answer("GET", "SchoolSchedule", "{\"id\":32,\"name\":\"Week 3 timetable\",\"date\":\"2026/12/14\"}");
        app.server.answer("GET", "SchoolMeal", "{\"id\":33,\"name\":\"December menu\",\"filePath\":\"files/menu.pdf\",\"itemList\":["
                + "{\"date\":\"12/01\",\"breakfastName\":\"Porridge\",\"lunchName\":\"Rice\",\"lunchPic\":\"meals/rice.jpg\"}]}");
        app.server.answer("GET", "SchoolCalendar", "{\"id\":34,\"name\":\"Term calendar\",\"itemList\":["
                + "{\"name\":\"Sports day\",\"startDate\":\"2026/12/05\",\"endDate\":\"2026/12/06\",\"content\":\"On the field\"},"
                + "{\"name\":\"\",\"startDate\":\"2026/12/07\",\"endDate\":\"2026/12/07\"}]}");
        app.server.answer("GET", "ApplyCourse", "{\"applyTime\":\"2026/11/30 10:00\",\"fieldList\":[{\"name\":\"Child\",\"value\":\"Amy\"}]}");
        app.server.answer("GET", "Feedback", "{\"applyTime\":\"2026/11/29 08:00\",\"fieldList\":[{\"name\":\"Question\",\"value\":\"When is pick-up?\"}]}");
        app.server.answer("GET", "MsgDetail", "{\"bulletinId\":37,\"bulletinType\":4,\"title\":\"Sports day\","
                + "\"content\":\"Bring <b>water</b>\",\"issueTime\":\"2026-12-01T09:00:00\",\"msgPicList\":[]}");
        app.server.answer("POST", "BulletinReadLog", "{\"success\":true,\"code\":1}");

        Activity schedule = tap(list, "Week 3 timetable");
        assertTrue(schedule instanceof SchoolScheduleActivity);
        // The schedule, meal and calendar screens send the notice id as fileId.
        assertEquals("32", app.server.last("SchoolSchedule").param("fileId"));
        assertEquals("Week 3 timetable", text(schedule, R.id.school_schedule_name_tv));
        // The schedule reply has no filePath, so its download button stays hidden.
        assertEquals(View.INVISIBLE, schedule.findViewById(R.id.header_right_btn).getVisibility());

        Activity meal = tap(list, "December menu");
        assertTrue(meal instanceof SchoolMealActivity);
        assertEquals("33", app.server.last("SchoolMeal").param("fileId"));
        View day = ((LinearLayout) meal.findViewById(R.id.school_meal_layout)).getChildAt(0);
        assertEquals("Porridge", ((TextView) day.findViewById(R.id.breakfast_name_tv)).getText().toString());
        // The breakfast image is hidden because the day has no breakfast picture. The snack
        // section two levels above its name is hidden because the day has no snack.
        assertEquals(View.GONE, day.findViewById(R.id.breakfast_img_iv).getVisibility());
        assertEquals(View.GONE, ((View) day.findViewById(R.id.snack_name_tv).getParent().getParent()).getVisibility());
        assertEquals(View.VISIBLE, meal.findViewById(R.id.header_right_btn).getVisibility());
        // Tapping the lunch picture opens a gallery with the lunch picture path as the first
        // image.
        app.click(day.findViewById(R.id.lunch_img_iv));
        Intent gallery = shadowOf(meal).getNextStartedActivity();
        assertEquals("meals/rice.jpg", gallery.getStringArrayExtra("EXTRA_NAME_IMAGES")[0]);

        Activity calendar = tap(list, "Term calendar");
        assertTrue(calendar instanceof SchoolCalendarActivity);
        LinearLayout days = calendar.findViewById(R.id.school_calendar_layout);
        // Only the first item appears, because the second calendar item has an empty name and is
        // left out. The first item's date joins startDate and endDate as start, newline, "~", end.
        assertEquals(1, days.getChildCount());
        assertEquals("2026/12/05\n~2026/12/06", ((TextView) days.getChildAt(0).findViewById(R.id.date_tv)).getText().toString());

        Activity register = tap(list, "Swimming sign-up");
        assertTrue(register instanceof SchoolRegisterActivity);
        // Register and contact screens identify the notice by applyCourseId and userFeedbackId
        // instead of fileId.
        assertEquals("35", app.server.last("ApplyCourse").param("applyCourseId"));
        assertEquals("2026/11/30 10:00", text(register, R.id.school_register_date_tv));
        View field = ((LinearLayout) register.findViewById(R.id.school_register_layout)).getChildAt(0);
        assertEquals("Amy", ((TextView) field.findViewById(R.id.field_value)).getText().toString());

        Activity contact = tap(list, "Your question");
        assertTrue(contact instanceof ContactMeActivity);
        assertEquals("36", app.server.last("Feedback").param("userFeedbackId"));
        View answer = ((LinearLayout) contact.findViewById(R.id.contact_me_field_list)).getChildAt(0);
        assertEquals("When is pick-up?", ((TextView) answer.findViewById(R.id.field_value)).getText().toString());

        Activity event = tap(list, "Sports day");
        assertTrue(event instanceof EventDetailActivity);
        assertEquals("37", app.server.last("MsgDetail").param("msgId"));
        // The HTML tags in the content are dropped for display, so "Bring <b>water</b>" reads
        // "Bring water".
        assertEquals("Bring water", text(event, R.id.event_detail_content_tv));
        // Type 4 gives the title "Event Notice"; the push test shows type 2 giving "Course
        // Notice".
        assertEquals("Event Notice", text(event, R.id.header_title_tv));
        // Opening the event posts a read log naming this bulletin.
        assertTrue(app.server.last("BulletinReadLog").body.contains("\"bulletinId\":37"));
    }

    @Test
    public void pushesOpenTheNoticeItNamesOrTheList() {
        // Two accounts are logged in, for schools 11 and 12, so that a push can target the school
        // that is not first.
        app.login("0911000001", "[" + PARENT + "," + AppDriver.user(1002, 2, 12, "River Side", "enableSiteNotice") + "]");
        app.server.answer("GET", "SchoolBulletin", "{\"id\":41,\"name\":\"Flu season\",\"date\":\"2026/12/02\"}");
        app.server.answer("GET", "MsgDetail", "{\"bulletinId\":42,\"bulletinType\":2,\"title\":\"Art class\",\"content\":\"<p>Paints</p>\","
                + "\"issueTime\":\"2026-12-01T09:00:00\",\"msgPicList\":[],\"courseList\":[{\"courseName\":\"Art\",\"teacherName\":\"Ms Lee\"}]}");

        // push 17 from the other school: the bulletin of that school
        Activity bulletin = app.start(SchoolBulletinActivity.class,
                InfoSteps.pushed(SchoolBulletinActivity.class, 12).putExtra("EXTRA_NAME_BULLETIN_ID", 41L));
        // The bulletin is requested for the push's school, not the first account's school.
        assertEquals("12", app.server.last("SchoolBulletin").param("schoolId"));
        assertEquals("Flu season", text(bulletin, R.id.school_bulletin_name_tv));

        // push 18: a course notice by its id, with this week's courses
        Activity course = app.start(EventDetailActivity.class,
                InfoSteps.pushed(EventDetailActivity.class, 11).putExtra("EXTRA_NAME_READ_BULLETIN_MSG_ID", 42L));
        assertEquals("42", app.server.last("MsgDetail").param("msgId"));
        assertEquals("Course Notice", text(course, R.id.header_title_tv));
        // The course notice's courseList fills the teacher field.
        assertEquals("Ms Lee", text(course, R.id.school_course_item_teacher_tv));

        // a push without a target: the notice list
        answerNotices();
        // A push with no notice id carries the fragment class name as EXTRA_NAME_SHOW_CONTENT.
        // MainActivity must then show the notice list for the pushed school.
        MainActivity main = app.start(MainActivity.class, InfoSteps.pushed(MainActivity.class, 11)
                .putExtra("EXTRA_NAME_SHOW_CONTENT", SiteNotifyFragment.class.getName()));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof SiteNotifyFragment);
        assertEquals("11", app.server.last("SiteMsg").param("schoolId"));
    }

    @Test
    public void aFailedLoadAndAMissingFileAreShown() {
        // No SiteMsg reply is registered in this test, so the list load must fail and show a toast
        // starting "HTTP 404".
        openNotices();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("HTTP 404"));

        app.server.answer("GET", "SchoolBulletin", "{\"id\":31,\"name\":\"Open day\",\"filePath\":\"files/gone.pdf\"}");
        // The screen is started straight from an intent holding only the bulletin id, with no list
        // or push involved.
        Activity bulletin = app.start(SchoolBulletinActivity.class, new Intent().putExtra("EXTRA_NAME_BULLETIN_ID", 31L));
        // The reply's filePath names a file that setUp never wrote, so pressing download must
        // toast "File not found.".
        app.click(bulletin.findViewById(R.id.header_right_btn));
        assertEquals("File not found.", ShadowToast.getTextOfLatestToast());
    }
}
