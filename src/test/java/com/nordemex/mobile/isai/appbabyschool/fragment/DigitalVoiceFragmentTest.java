/*
 * Drives the voice-quiz home screen against a stub school server as a parent or a teacher, and
 * checks both what the screens show and the query parameters the app sent. Each test starts from
 * setUp's canned answers for children, classes, videos, readings and class days, and opens the
 * voice menu through openVoice. It then follows the activities the app starts: the class card
 * leads to class days, a day to its list, a video to dubbing, and the more link to the whole list.
 * Media sources are faked at thirty seconds, and the players are released in tearDown before the
 * driver stops.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.mediaOf;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceClassDayActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceDayListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceOpenListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceVideoDubActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.view.CListView;
import com.nordemex.mobile.isai.appbabyschool.view.GridViewLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.server.SchoolServer;

/** Voice quiz home: a child's classes, videos and readings; class days, a day's list, the whole list. */
@RunWith(RobolectricTestRunner.class)
public class DigitalVoiceFragmentTest {

    /**
     * The two users differ in the second argument, which the requests carry as userLevel: 2 here
     * and 3 for the teacher, as the tests assert.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableDigitalNeuroTube");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableDigitalNeuroTube");
    /**
     * Two children let the parent's header switch from the first, 5001, to the second, 5002, and
     * the tests check that the reloads follow.
     */
    private static final String CHILDREN = "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\"},{\"item_id\":\"5002\",\"item_name\":\"Ben Lin\"}]";
    /**
     * A grade_day of 50 is what the class card shows as 50 DAYS and what the class-day screen
     * splits into tabs of 21 days.
     */
    private static final String CLASSES = "[{\"item_id\":\"401\",\"item_name\":\"Sunflower English\",\"curriculumn_type\":\"Phonics\",\"grade_name\":\"K1\",\"grade_day\":50}]";
    /**
     * The video and the reading differ in is_voice, which the tests tie to the identify mark being
     * shown on the video and gone on the reading; the reading's submit_number and student_number
     * become the teacher's Submitted: 4/10.
     */
    private static final String VIDEOS = "[{\"item_id\":\"601\",\"item_name\":\"Hello song\",\"content_type\":\"V\",\"content_url\":\"http://127.0.0.1:18080/FilePools/hello.mp4\","
            + "\"content_time\":\"00:30\",\"is_dub\":true,\"is_voice\":true,\"submit_number\":3,\"student_number\":10}]";
    private static final String READINGS = "[{\"item_id\":\"651\",\"item_name\":\"Good morning\",\"content_type\":\"A\",\"content_url\":\"http://127.0.0.1:18080/FilePools/gm.mp3\","
            + "\"content_time\":\"00:20\",\"is_dub\":true,\"is_voice\":false,\"submit_number\":4,\"student_number\":10}]";
    // day 1 done with a score of 90, day 2 half done, day 3 not started
    private static final String DAYS = "[{\"item_id\":\"801\",\"item_name\":\"1\",\"finish_percent\":100,\"day_score\":90},"
            + "{\"item_id\":\"802\",\"item_name\":\"2\",\"finish_percent\":50,\"day_score\":0},"
            + "{\"item_id\":\"803\",\"item_name\":\"3\",\"finish_percent\":0,\"day_score\":0}]";
    private AppDriver app;
    /**
     * Kept from openVoice because the class-day and open-list screens are started from it and
     * picked up with app.follow(main).
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "UserStudent", CHILDREN);
        app.server.answer("GET", "ClassGrade", CLASSES);
        // DigitalContent answers are told apart by their content_type query, so the home screen's
        // video and reading requests get different rows.
        app.server.answer("GET", "DigitalContent", "content_type=V", VIDEOS);
        app.server.answer("GET", "DigitalContent", "content_type=A", READINGS);
        app.server.answer("GET", "ClassGradeDay", DAYS);
        // Every media source the app opens reports 30000 ms; the returned list isn't needed here,
        // but the call also clears the players kept from the test before.
        mediaOf(30000);
    }

    @After
    public void tearDown() {
        // Players are released before the driver stops, since their timers would otherwise keep
        // posting to the main looper into the next test.
        DigitalScreens.stopMedia();
        app.stop();
    }

    private static ListView list(View root, int clistId) {
        // CListView wraps the ListView that holds the rows, so row lookups and taps go through
        // getListView.
        return ((CListView) root.findViewById(clistId)).getListView();
    }

    private View openVoice(String account, String user) {
        // The user JSON is sent wrapped in a one-element array; the view returned is the voice
        // fragment's root, from which every home lookup starts.
        main = app.login(account, "[" + user + "]");
        return app.openMenu(main, DigitalVoiceFragment.class).getView();
    }

    @Test
    public void parentSeesAChildsClassesVideosAndReadingsAndSwitchesChild() {
        View home = openVoice("0911000001", PARENT);
        assertEquals("Amy Lin", text(home, R.id.header_title_tv));
        // The parent's first child, 5001, is the one whose classes and content load first;
        // DigitalContent request 0 is the video list, asked for three at a time.
        assertEquals("5001", app.last("GET", "ClassGrade").param("user_id"));
        SchoolServer.Request videos = app.all("GET", "DigitalContent").get(0);
        assertEquals("5001", videos.param("user_id"));
        assertEquals("2", videos.param("userLevel"));
        assertEquals("3", videos.param("listCount"));

        View card = row(list(home, R.id.digital_voice_class_clist), 0);
        assertEquals("Sunflower English", text(card, R.id.digital_voice_class_txt));
        assertEquals("50 DAYS", text(card, R.id.digital_voice_day_txt));
        assertEquals("Phonics", text(card, R.id.digital_voice_culumntype_txt));
        View video = row(((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView(), 0);
        assertEquals("Hello song", text(video, R.id.digital_voice_video_grid_name));
        assertEquals("00:30", text(video, R.id.digital_voice_video_grid_time));
        assertEquals(View.VISIBLE, video.findViewById(R.id.digital_voice_txt_identify).getVisibility());
        View reading = row(list(home, R.id.digital_voice_main_audio_clistview), 0);
        assertEquals("Good morning", text(reading, R.id.digital_voice_item_audioname));
        assertEquals(View.GONE, reading.findViewById(R.id.digital_voice_txt_identify).getVisibility());
        assertEquals(View.GONE, reading.findViewById(R.id.digital_voice_content_teacher_layout).getVisibility());

        // The right header button opens a popup of the children, found as the latest popup
        // window's content.
        app.click(home.findViewById(R.id.header_right_btn));
        ListView children = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.digital_voice_selectuser_listview);
        // Position 1, the second child, is clicked directly with performItemClick, and the driver
        // settles so the reloads finish before the asserts.
        children.performItemClick(row(children, 1), 1, 1);
        app.settle();
        assertEquals("Ben Lin", text(home, R.id.header_title_tv));
        assertEquals("5002", app.last("GET", "ClassGrade").param("user_id"));
        assertEquals("5002", app.last("GET", "DigitalContent").param("user_id"));
    }

    @Test
    public void teacherSeesTheClassesOwnWorkAndHowManyHaveSubmitted() {
        View home = openVoice("0922000002", TEACHER);
        // A teacher's header shows their own user and id rather than a child, and the button to
        // switch children is gone.
        assertEquals("User 2001", text(home, R.id.header_title_tv));
        assertEquals("2001", app.last("GET", "ClassGrade").param("user_id"));
        assertEquals("3", app.last("GET", "DigitalContent").param("userLevel"));
        assertEquals(View.GONE, home.findViewById(R.id.header_right_btn).getVisibility());
        View reading = row(list(home, R.id.digital_voice_main_audio_clistview), 0);
        // A teacher's reading row shows submit_number over student_number, 4 of 10, and hides the
        // parent part.
        assertEquals("Submitted: 4/10", text(reading, R.id.digital_voice_item_submitnum));
        assertEquals(View.GONE, reading.findViewById(R.id.digital_voice_content_parent_layout).getVisibility());
    }

    @Test
    public void aClassOpensItsDaysByTabAndADayItsVideosAndReadings() {
        View home = openVoice("0911000001", PARENT);
        tap(app, list(home, R.id.digital_voice_class_clist), 0);
        DigitalVoiceClassDayActivity days = (DigitalVoiceClassDayActivity) app.follow(main);
        View screen = days.getWindow().getDecorView();
        assertEquals("Sunflower English", text(screen, R.id.header_title_tv));
        TabLayout tabs = days.findViewById(R.id.digital_voice_classday_tab);
        assertEquals(3, tabs.getTabCount());
        // Fifty days in tabs of 21 give 1~21, 22~42 and 43~50, which makes three tabs; the first
        // tab's days are asked from startIdx 0 with listCount 21.
        assertEquals("DAY 43~50", tabs.getTabAt(2).getText().toString());
        SchoolServer.Request request = app.last("GET", "ClassGradeDay");
        assertEquals("401", request.param("class_id"));
        assertEquals("5001", request.param("user_id"));
        assertEquals("0", request.param("startIdx"));
        assertEquals("21", request.param("listCount"));

        GridView grid = ((GridViewLayout) days.findViewById(R.id.digital_voice_classday_gridview_layout)).getGridView();
        View done = row(grid, 0);
        assertEquals("DAY 1", text(done, R.id.digital_voice_day_grid_item_txtday));
        assertEquals(View.VISIBLE, done.findViewById(R.id.digital_voice_day_starlayout).getVisibility());
        // Day 1's score of 90 shows the star row with img_star_01 on its third star; day 2 at 50
        // percent shows 50%, and day 3 at 0 hides the finish part.
        assertEquals(R.drawable.img_star_01, shadowOf(((ImageView) done.findViewById(R.id.digital_voice_day_grid_item_star03)).getDrawable()).getCreatedFromResId());
        assertEquals("50%", text(row(grid, 1), R.id.digital_voice_day_grid_item_txtfinish));
        assertEquals(View.GONE, row(grid, 2).findViewById(R.id.digital_voice_day_grid_item_finishlayout).getVisibility());

        tabs.getTabAt(1).select();
        app.settle();
        // Choosing the second tab asks for its days from index 21, one tab's worth further on.
        assertEquals("21", app.last("GET", "ClassGradeDay").param("startIdx"));

        // Every tab gets the same DAYS answer, so grid row 1 is still day 2, item 802, whose id
        // each day-list request carries.
        tap(app, grid, 1);
        DigitalVoiceDayListActivity day = (DigitalVoiceDayListActivity) app.follow(days);
        assertEquals("Sunflower English - DAY 2", text(day.getWindow().getDecorView(), R.id.header_title_tv));
        // The home screen made DigitalContent requests 0 and 1, so 2 and 3 are the day screen's
        // two requests, ten items each.
        for (SchoolServer.Request page : app.all("GET", "DigitalContent").subList(2, 4)) {
            assertEquals("802", page.param("gradeday_id"));
            assertEquals("401", page.param("class_id"));
            assertEquals("10", page.param("listCount"));
        }
        View video = row(list(day.getWindow().getDecorView(), R.id.digital_voice_video_clistview), 0);
        assertEquals("Hello song", text(video, R.id.digital_voice_video_list_txtname));
        assertEquals("Not dubbed", text(video, R.id.digital_voice_video_list_txtstatus));

        // With no dub on record the video row reads Not dubbed; tapping it starts the dubbing
        // screen, which asks ContentDetlDub for the same day.
        tap(app, list(day.getWindow().getDecorView(), R.id.digital_voice_video_clistview), 0);
        Activity dub = app.follow(day);
        assertEquals(DigitalVoiceVideoDubActivity.class, dub.getClass());
        assertEquals("802", app.last("GET", "ContentDetlDub").param("gradeday_id"));
    }

    @Test
    public void moreOpensTheWholeListPageByPage() {
        // Ten songs, items 610 to 619, fill a whole page of ten, so the list still offers a next
        // page.
        StringBuilder page = new StringBuilder("[");
        for (int i = 0; i < 10; i++) {
            page.append(i == 0 ? "" : ",").append("{\"item_id\":\"").append(610 + i).append("\",\"item_name\":\"Song ").append(i + 1)
                    .append("\",\"content_type\":\"V\",\"content_time\":\"00:30\"}");
        }
        View home = openVoice("0911000001", PARENT);
        // The answer is swapped only after the home screen has loaded, so the home keeps VIDEOS
        // and only the open list gets the ten songs.
        app.server.answer("GET", "DigitalContent", "content_type=V", page.append(']').toString());
        View more = home.findViewById(R.id.digital_voice_main_videomore);
        // The more view gets a raw ACTION_DOWN at (1,1) in place of a click.
        more.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        app.settle();
        DigitalVoiceOpenListActivity all = (DigitalVoiceOpenListActivity) app.follow(main);
        View screen = all.getWindow().getDecorView();
        assertEquals("Video Dubbing", text(screen, R.id.header_title_tv));
        assertEquals("V", app.last("GET", "DigitalContent").param("content_type"));
        assertEquals("0", app.last("GET", "DigitalContent").param("startIdx"));
        ListView songs = list(screen, R.id.digital_voice_open_clistview);
        // Rows 0 to 9 hold the songs, and row 10, clicked next, loads the page from startIdx 10.
        assertEquals("Song 10", text(row(songs, 9), R.id.digital_voice_video_list_txtname));

        // The next page is VIDEOS, a single item, which is shorter than ten.
        app.server.answer("GET", "DigitalContent", "content_type=V", VIDEOS);
        app.click(row(songs, 10));
        assertEquals("10", app.last("GET", "DigitalContent").param("startIdx"));
        assertEquals("Hello song", text(row(songs, 10), R.id.digital_voice_video_list_txtname));

        // a short page was the last: the list asks for no more
        int pages = app.all("GET", "DigitalContent").size();
        // After that short page, clicking row 11 sends no DigitalContent request, so the count
        // stays the same.
        app.click(row(songs, 11));
        assertEquals(pages, app.all("GET", "DigitalContent").size());
    }
}
