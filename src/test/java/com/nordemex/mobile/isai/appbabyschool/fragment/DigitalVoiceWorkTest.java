/*
 * Drives the voice quiz as a teacher reviewing children's dubs of a lesson video, and as a parent
 * reading content without dubbing, against a stub school server with canned answers set in setUp.
 * openHelloSongWorks logs the teacher in and taps the first video, which posts a read mark and
 * opens the works screen, whose tabs ask TeacherWork by status 1, 2 and 3. A checked work opens a
 * preview with the child's line scores and plays the dub from a file already in the voice cache.
 * Players made under the thirty-second media fake are kept in players and released in tearDown.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.mediaOf;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.playing;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoicePreviewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceWorkActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.Crpto;
import com.nordemex.mobile.isai.appbabyschool.view.CListView;
import com.nordemex.mobile.isai.appbabyschool.view.GridViewLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubs.server.SchoolServer;

/** The voice quiz for teachers: the works of a lesson video by status, a child's checked work; content read. */
@RunWith(RobolectricTestRunner.class)
public class DigitalVoiceWorkTest {

    /**
     * Teacher and parent differ in user id and in the level argument; the ids are what requests
     * send as login_user_id.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableDigitalNeuroTube");
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableDigitalNeuroTube");
    private static final String VIDEOS = "[{\"item_id\":\"601\",\"item_name\":\"Hello song\",\"content_type\":\"V\",\"content_url\":\"http://127.0.0.1:18080/FilePools/hello.mp4\","
            + "\"content_time\":\"00:30\",\"is_dub\":true,\"is_voice\":true}]";
    /**
     * The row_num of 4 and 5 places each reading in the whole list; the player screen opened from
     * Good morning asks for its page from startIdx 4.
     */
    private static final String READINGS = "[{\"item_id\":\"651\",\"item_name\":\"Good morning\",\"content_type\":\"A\",\"content_url\":\"http://127.0.0.1:18080/FilePools/gm.mp3\","
            + "\"content_time\":\"00:20\",\"row_num\":4},"
            + "{\"item_id\":\"652\",\"item_name\":\"Good night\",\"content_type\":\"A\",\"content_url\":\"http://127.0.0.1:18080/FilePools/gn.mp3\","
            + "\"content_time\":\"00:25\",\"row_num\":5}]";
    private static final String AMY_DUB = "http://127.0.0.1:18080/FilePools/dubs/amy-601.wav";
    /**
     * Amy has a score of 80 and a dub url, while Ben has a score of 50 and none; TeacherWork
     * returns these two rows for every status tab.
     */
    private static final String WORKS = "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\",\"score\":80,\"uservoice_url\":\"" + AMY_DUB + "\","
            + "\"date_time\":\"2026-12-14T09:30:00\"},{\"item_id\":\"5002\",\"item_name\":\"Ben Wu\",\"score\":50,\"date_time\":\"2026-12-13T18:05:00\"}]";
    /**
     * Line scores of 60 and 100 average 80 on the preview, and only the first line carries a
     * voice_result_text with markup.
     */
    private static final String AMY_LINES = "[{\"contentdetl_id\":\"7001\",\"description_en\":\"Hello!\",\"description_ch\":\"Ni hao\",\"voice_score\":60,"
            + "\"voice_result_text\":\"<b>Hello</b>!\"},{\"contentdetl_id\":\"7002\",\"description_en\":\"Goodbye!\",\"description_ch\":\"Zai jian\",\"voice_score\":100}]";
    private AppDriver app;
    private MainActivity main;
    private List<ShadowMediaPlayer> players;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("GET", "UserStudent", "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\"}]");
        app.server.answer("GET", "ClassGrade", "[]");
        app.server.answer("GET", "DigitalContent", "content_type=V", VIDEOS);
        app.server.answer("GET", "DigitalContent", "content_type=A", READINGS);
        // The read mark is a POST to DigitalContent, answered with true.
        app.server.answer("POST", "DigitalContent", "true");
        app.server.answer("GET", "TeacherWork", WORKS);
        app.server.answer("GET", "ContentDetlDub", AMY_LINES);
        // Kept so the cache test can look up the player whose source is the cached dub.
        players = mediaOf(30000);
    }

    @After
    public void tearDown() {
        DigitalScreens.stopMedia();
        app.stop();
    }

    /**
     * Returns the drawable resource a star image was made from, since a star's state shows only in
     * its drawable.
     */
    private static int star(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private DigitalVoiceWorkActivity openHelloSongWorks() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        View home = app.openMenu(main, DigitalVoiceFragment.class).getView();
        GridView videos = ((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView();
        // The teacher's first grid video opens the works screen, which is followed from main.
        tap(app, videos, 0);
        return (DigitalVoiceWorkActivity) app.follow(main);
    }

    @Test
    public void teacherReviewsTheWorksOfALessonVideoByStatus() {
        DigitalVoiceWorkActivity works = openHelloSongWorks();
        View screen = works.getWindow().getDecorView();
        assertEquals("My Work", text(screen, R.id.header_title_tv));
        assertEquals("Hello song", text(screen, R.id.digital_voice_work_txtname));
        SchoolServer.Request read = app.last("POST", "DigitalContent");
        assertEquals("601", read.param("content_id"));
        assertEquals("2001", read.param("login_user_id"));
        SchoolServer.Request request = app.last("GET", "TeacherWork");
        // The first tab asks with status 1 from startIdx 0.
        assertEquals("1", request.param("status"));
        assertEquals("601", request.param("content_id"));
        assertEquals("2001", request.param("login_user_id"));
        assertEquals("0", request.param("startIdx"));

        ListView list = ((CListView) works.findViewById(R.id.digital_voice_work_clistview)).getListView();
        View amy = row(list, 0);
        assertEquals("Amy Lin", text(amy, R.id.digital_voice_work_item_left_text));
        // The date_time is shown as year/month/day hour:minute.
        assertEquals("2026/12/14 09:30", text(amy, R.id.digital_voice_work_item_right_text));
        // Amy's 80 gives img_star_01 on the second star and img_star_02 on the third, while Ben's
        // 50 gives img_star_02 already on the second.
        assertEquals(R.drawable.img_star_02, star(amy, R.id.digital_voice_day_grid_item_star03));
        assertEquals(R.drawable.img_star_01, star(amy, R.id.digital_voice_day_grid_item_star02));
        assertEquals(R.drawable.img_star_02, star(row(list, 1), R.id.digital_voice_day_grid_item_star02));

        TabLayout tabs = works.findViewById(R.id.digital_voice_work_tab);
        tabs.getTabAt(1).select();
        app.settle();
        assertEquals("2", app.last("GET", "TeacherWork").param("status"));
        // Status 2 rows hide the star row even though the answer holds scores.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.digital_voice_day_starlayout).getVisibility());

        tabs.getTabAt(2).select();
        app.settle();
        assertEquals("3", app.last("GET", "TeacherWork").param("status"));
        // Status 3 rows show Not submitted, and tapping one starts no screen, so follow returns
        // null.
        assertEquals("Not submitted", text(row(list, 0), R.id.digital_voice_work_item_right_text));
        tap(app, list, 0);
        assertNull(app.follow(works));
    }

    @Test
    public void aCheckedWorkShowsTheChildsScoresAndPlaysTheDubFromTheCache() throws Exception {
        DigitalVoiceWorkActivity works = openHelloSongWorks();
        // the video cache holds Amy's dub already
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir() + "/voice_cache", Crpto.md5(AMY_DUB));
        // The cache file sits under voice_cache in the app cache dir and is named by Crpto.md5 of
        // the dub url; three bytes are enough for the file to exist.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        // Tapping Amy's row on the first tab opens her results preview.
        tap(app, ((CListView) works.findViewById(R.id.digital_voice_work_clistview)).getListView(), 0);
        DigitalVoicePreviewActivity preview = (DigitalVoicePreviewActivity) app.follow(works);
        View screen = preview.getWindow().getDecorView();

        // The preview asks for Amy's lines with the teacher as login_user_id and the video's
        // content id.
        SchoolServer.Request request = app.last("GET", "ContentDetlDub");
        assertEquals("5001", request.param("user_id"));
        assertEquals("2001", request.param("login_user_id"));
        assertEquals("601", request.param("content_id"));
        assertEquals("Amy Lin's Results", text(screen, R.id.header_title_tv));
        // the lines' scores 60 and 100 average 80: two stars
        assertEquals(R.drawable.big_star_01, star(screen, R.id.digital_voice_big_star02));
        assertEquals(R.drawable.big_star_02, star(screen, R.id.digital_voice_big_star03));
        ListView lines = preview.findViewById(R.id.digital_voice_indresult_listview);
        assertEquals("Hello!", text(row(lines, 0), R.id.digital_voice_result_txten));
        assertEquals("Zai jian", text(row(lines, 1), R.id.digital_voice_result_txtch));
        // The newest player whose source is the cached path is in the started state, so the dub
        // plays from the file and not the url.
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, cached.getAbsolutePath()).getState());
    }

    @Test
    public void contentWithoutDubbingOpensThePlayerListAndIsMarkedRead() {
        // This file's READINGS has no is_dub, so the parent's tap on the reading opens the player
        // list instead of dubbing.
        main = app.login("0911000001", "[" + PARENT + "]");
        View home = app.openMenu(main, DigitalVoiceFragment.class).getView();
        tap(app, ((CListView) home.findViewById(R.id.digital_voice_main_audio_clistview)).getListView(), 0);
        DigitalVoicePreviewActivity preview = (DigitalVoicePreviewActivity) app.follow(main);
        View screen = preview.getWindow().getDecorView();
        assertEquals("Player", text(screen, R.id.header_title_tv));
        SchoolServer.Request read = app.last("POST", "DigitalContent");
        assertEquals("651", read.param("content_id"));
        assertEquals("5001", read.param("user_id"));
        assertEquals("1001", read.param("login_user_id"));
        SchoolServer.Request page = app.last("GET", "DigitalContent");
        assertEquals("A", page.param("content_type"));
        // startIdx 4 is Good morning's row_num, and each page holds ten items.
        assertEquals("4", page.param("startIdx"));
        assertEquals("10", page.param("listCount"));

        ListView list = preview.findViewById(R.id.digital_voice_player_listview);
        assertEquals("Good night", text(row(list, 1), R.id.digital_voice_item_audioname));
        // Tapping Good night starts another preview and marks 652 read.
        tap(app, list, 1);
        Intent next = shadowOf(preview).getNextStartedActivity();
        // Started intents that name no component are skipped until the one naming an activity
        // class.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(preview).getNextStartedActivity();
        }
        assertEquals(DigitalVoicePreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("652", app.last("POST", "DigitalContent").param("content_id"));
    }
}
