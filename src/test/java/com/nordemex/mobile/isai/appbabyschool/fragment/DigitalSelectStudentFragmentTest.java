/*
 * Exercises the digital teaching screens with canned server answers: a parent picks a child, then
 * a lesson, then plays audio or video; a teacher filters lessons by class and name in the first
 * screen. Each test logs in through AppDriver, opens DigitalSelectStudentFragment from the menu
 * and follows the activities it starts, while openColoursOfBen does that path for tests that begin
 * at the content screen. Players built through DigitalScreens.mediaOf are found by URL with
 * playing, and idling the main looper past a clip's length makes it end. tearDown stops media
 * before stopping the driver.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.mediaOf;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.playing;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.google.android.material.tabs.TabLayout;
import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalContentVideoActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalSelectTeachingActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** Digital teaching content: a child or class, a lesson, its audio and video. */
@RunWith(RobolectricTestRunner.class)
public class DigitalSelectStudentFragmentTest {

    /**
     * Both users have the digital teaching flag; they differ in id and in the second argument.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableDegitalTeachingService");
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill", "enableDegitalTeachingService");
    private static final String CHILDREN = "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\"},{\"item_id\":\"5002\",\"item_name\":\"Ben Lin\"}]";
    private static final String CLASSES = "[{\"targetId\":301,\"targetName\":\"Sunflower Class\"},{\"targetId\":302,\"targetName\":\"Rose Class\"}]";
    // Lesson 71 is taught in two classes; the list shows it once, lessons in teaching order.
    private static final String LESSONS = "[{\"item_id\":\"72\",\"item_name\":\"Shapes\",\"teaching_no\":\"2\",\"grade_name\":\"K1\",\"schoolcourse_id\":\"301\"},"
            + "{\"item_id\":\"71\",\"item_name\":\"Colours\",\"teaching_no\":\"1\",\"grade_name\":\"K1\",\"schoolcourse_id\":\"301\"},"
            + "{\"item_id\":\"71\",\"item_name\":\"Colours\",\"teaching_no\":\"1\",\"grade_name\":\"K1\",\"schoolcourse_id\":\"302\"},"
            + "{\"item_id\":\"73\",\"item_name\":\"Animals\",\"teaching_no\":\"3\",\"grade_name\":\"K1\",\"schoolcourse_id\":\"302\"}]";
    /**
     * Each song's URL is the key playing uses to find its player.
     */
    private static final String RED = "http://127.0.0.1:18080/FilePools/red.mp3";
    private static final String BLUE = "http://127.0.0.1:18080/FilePools/blue.mp3";
    private static final String AUDIO = "[{\"item_id\":\"81\",\"item_name\":\"Red song\",\"content_type\":\"A\",\"content_url\":\"" + RED + "\",\"content_time\":\"01:05\"},"
            + "{\"item_id\":\"82\",\"item_name\":\"Blue song\",\"content_type\":\"A\",\"content_url\":\"" + BLUE + "\",\"content_time\":\"00:40\"}]";
    private static final String DANCE = "http://127.0.0.1:18080/FilePools/dance.mp4";
    private static final String WALK = "http://127.0.0.1:18080/FilePools/walk.mp4";
    private static final String VIDEO = "[{\"item_id\":\"91\",\"item_name\":\"Colour dance\",\"content_type\":\"V\",\"content_url\":\"" + DANCE + "\",\"content_time\":\"02:00\",\"content_remk\":\"Sing along\"},"
            + "{\"item_id\":\"92\",\"item_name\":\"Colour walk\",\"content_type\":\"V\",\"content_url\":\"" + WALK + "\",\"content_time\":\"01:30\",\"content_remk\":\"Outdoors\"}]";
    /**
     * Set by every test, directly or through openColoursOfBen.
     */
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Only user_id=1001 gets this child list; other users get none, which the server failure
        // test relies on.
        app.server.answer("GET", "UserStudent", "user_id=1001", CHILDREN);
        app.server.answer("GET", "MsgTarget", CLASSES);
        // Every ClassTeaching request gets the same four rows, whatever id it carries.
        app.server.answer("GET", "ClassTeaching", LESSONS);
        // Content type picks the answer, so the audio and video tabs load different lists.
        app.server.answer("GET", "TeachingContent", "content_type=A", AUDIO);
        app.server.answer("GET", "TeachingContent", "content_type=V", VIDEO);
    }

    @After
    public void tearDown() {
        // Media is stopped before the driver, which the helper's order here keeps.
        DigitalScreens.stopMedia();
        app.stop();
    }

    /** The parent picks Ben, then the lesson Colours; the lesson's content screen. */
    private DigitalContentActivity openColoursOfBen() {
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, DigitalSelectStudentFragment.class).getView();
        // Row 1 is Ben.
        tap(app, (ListView) screen.findViewById(R.id.digital_select_student_listview), 1);
        DigitalSelectTeachingActivity lessons = (DigitalSelectTeachingActivity) app.follow(main);
        // Row 0 is Colours once lessons are ordered.
        tap(app, (ListView) lessons.findViewById(R.id.digital_select_teaching_listview), 0);
        return (DigitalContentActivity) app.follow(lessons);
    }

    @Test
    public void parentPicksAChildAndALessonAndPlaysItsSongs() {
        // Player lengths come from this call; idling 66 seconds below goes past the 65000 given
        // here, so the first song ends.
        List<ShadowMediaPlayer> players = mediaOf(65000);
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, DigitalSelectStudentFragment.class).getView();
        assertEquals("1001", app.last("GET", "UserStudent").param("user_id"));
        assertEquals("Choose a Child", text(screen, R.id.header_title_tv));
        ListView children = screen.findViewById(R.id.digital_select_student_listview);
        assertEquals("Ben Lin", text(row(children, 1), R.id.digital_select_item_text));

        tap(app, children, 1);
        DigitalSelectTeachingActivity lessonsScreen = (DigitalSelectTeachingActivity) app.follow(main);
        // The chosen child's id is sent both as studentId and as user_id.
        assertEquals("5002", app.last("GET", "MsgTarget").param("studentId"));
        assertEquals("5002", app.last("GET", "ClassTeaching").param("user_id"));
        ListView lessons = lessonsScreen.findViewById(R.id.digital_select_teaching_listview);
        // Four rows with lesson 71 twice show as three; header and footer views are taken off the
        // count.
        assertEquals(3, lessons.getAdapter().getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount());
        // Ordering by teaching_no puts Colours first and Animals last.
        assertEquals("Colours", text(row(lessons, 0), R.id.digital_select_item_text));
        assertEquals("Animals", text(row(lessons, 2), R.id.digital_select_item_text));

        tap(app, lessons, 0);
        DigitalContentActivity content = (DigitalContentActivity) app.follow(lessonsScreen);
        // Colours is lesson 71, and the audio tab loads first.
        assertEquals("71", app.last("GET", "TeachingContent").param("teaching_id"));
        assertEquals("A", app.last("GET", "TeachingContent").param("content_type"));
        View audio = content.findViewById(R.id.digital_content_audio_layout);
        ListView songs = content.findViewById(R.id.digital_content_audio_listview);
        assertEquals("Red song", text(row(songs, 0), R.id.digital_audio_list_name));
        assertEquals("01:05", text(row(songs, 0), R.id.digital_audio_list_time));

        tap(app, songs, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, RED).getState());
        assertEquals("Red song", text(audio, R.id.digital_content_audio_name));
        // The end time shown is the song's content_time.
        assertEquals("01:05", text(audio, R.id.digital_audio_end_time));

        // the song ends: the list goes on with the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, BLUE).getState());
        assertEquals("Blue song", text(audio, R.id.digital_content_audio_name));
    }

    @Test
    public void theAudioControlsRepeatOneSongOrGoRoundTheList() {
        List<ShadowMediaPlayer> players = mediaOf(65000);
        DigitalContentActivity content = openColoursOfBen();
        View audio = content.findViewById(R.id.digital_content_audio_layout);

        // The first play press starts the first song.
        app.click(audio.findViewById(R.id.digital_audio_btn_play));
        assertEquals("Red song", text(audio, R.id.digital_content_audio_name));
        // Prev from the first song wraps to the last, and next from the last wraps back.
        app.click(audio.findViewById(R.id.digital_audio_btn_prev));
        assertEquals("Blue song", text(audio, R.id.digital_content_audio_name));
        app.click(audio.findViewById(R.id.digital_audio_btn_next));
        assertEquals("Red song", text(audio, R.id.digital_content_audio_name));

        // Pressing play while playing pauses.
        app.click(audio.findViewById(R.id.digital_audio_btn_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing(players, RED).getState());
        // The cycle button switches to repeat one, so after the song ends Red starts again instead
        // of Blue.
        app.click(audio.findViewById(R.id.digital_audio_btn_cycle));
        assertEquals("Repeat one", toast());
        app.click(audio.findViewById(R.id.digital_audio_btn_play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(66));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, RED).getState());
        assertEquals("Red song", text(audio, R.id.digital_content_audio_name));
    }

    @Test
    public void theVideoTabListsTheLessonsVideosAndPlaysThemOneAfterAnother() {
        // Videos get a longer player length than songs.
        List<ShadowMediaPlayer> players = mediaOf(120000);
        DigitalContentActivity content = openColoursOfBen();
        ((TabLayout) content.findViewById(R.id.digital_content_tab)).getTabAt(1).select();
        app.settle();
        assertEquals("V", app.last("GET", "TeachingContent").param("content_type"));
        assertEquals("71", app.last("GET", "TeachingContent").param("teaching_id"));
        GridView videos = content.findViewById(R.id.digital_video_gridview);
        assertEquals("Colour walk", text(row(videos, 1), R.id.digital_video_grid_name));
        assertEquals("01:30", text(row(videos, 1), R.id.digital_video_grid_time));

        // Row 1 is Colour walk.
        tap(app, videos, 1);
        DigitalContentVideoActivity player = (DigitalContentVideoActivity) app.follow(content);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, WALK).getState());
        assertEquals("Colour walk", text(player, R.id.digital_content_video_videoname_textview));
        assertEquals("02:00", text(player, R.id.digital_content_video_end_time));
        ListView list = player.findViewById(R.id.digital_content_video_listview);
        // The player's list row 0 shows the first video's remark.
        assertEquals("Sing along", text(row(list, 0), R.id.digital_content_list_video_remk));
        assertEquals(2, player.currentPlayIndex);

        // Next from the last video wraps to the first, Dance.
        app.click(player.findViewById(R.id.digital_content_video_btn_next));
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, DANCE).getState());
        assertEquals("Colour dance", text(player, R.id.digital_content_video_videoname_textview));
        // Play while playing pauses, as on the audio controls.
        app.click(player.findViewById(R.id.digital_content_video_btn_play));
        assertEquals(ShadowMediaPlayer.State.PAUSED, playing(players, DANCE).getState());
    }

    @Test
    public void teacherFindsLessonsByClassAndName() {
        main = app.login("0922000002", "[" + TEACHER + "]");
        View screen = app.openMenu(main, DigitalSelectStudentFragment.class).getView();
        // A teacher sends no child request, asks for classes without a studentId and loads lessons
        // with the teacher's own id.
        assertNull(app.last("GET", "UserStudent"));
        assertNull(app.last("GET", "MsgTarget").param("studentId"));
        assertEquals("2001", app.last("GET", "ClassTeaching").param("user_id"));
        assertEquals("Digital Learning", text(screen, R.id.header_title_tv));
        ListView lessons = screen.findViewById(R.id.digital_select_teaching_listview);
        // The child list is hidden and lessons are shown on this screen.
        assertEquals(View.GONE, screen.findViewById(R.id.digital_select_student_listview).getVisibility());
        assertEquals(3, lessons.getAdapter().getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount());

        app.click(screen.findViewById(R.id.digital_select_class));
        // The class choices are in a dialog; findList digs the list out of its window.
        ListView classes = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 2 narrows the lessons to those of course 302: Colours and Animals.
        classes.performItemClick(row(classes, 2), 2, 2);
        app.settle();
        assertEquals(2, lessons.getAdapter().getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount());
        assertEquals("Colours", text(row(lessons, 0), R.id.digital_select_item_text));
        assertEquals("Animals", text(row(lessons, 1), R.id.digital_select_item_text));

        ((EditText) screen.findViewById(R.id.digital_text_teachingname)).setText("ANI");
        assertEquals(1, lessons.getAdapter().getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount());
        assertEquals("Animals", text(row(lessons, 0), R.id.digital_select_item_text));
        ((EditText) screen.findViewById(R.id.digital_text_teachingname)).setText("Shapes");
        assertEquals("No data.", toast());
    }

    @Test
    public void aParentOfOneChildGoesStraightToTheChildsLessons() {
        // The unfiltered answer returns one child, and the screen loads that child's lessons
        // directly.
        app.server.answer("GET", "UserStudent", "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\"}]");
        main = app.login("0911000001", "[" + PARENT + "]");
        View screen = app.openMenu(main, DigitalSelectStudentFragment.class).getView();
        // The lone child's id is used for the lesson request.
        assertEquals("5001", app.last("GET", "ClassTeaching").param("user_id"));
        assertEquals("Digital Learning", text(screen, R.id.header_title_tv));
        ListView lessons = screen.findViewById(R.id.digital_select_teaching_listview);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_parent).getVisibility());
        assertEquals("Shapes", text(row(lessons, 1), R.id.digital_select_item_text));
        // Row 1 is Shapes, lesson 72.
        tap(app, lessons, 1);
        app.follow(main);
        assertEquals("72", app.last("GET", "TeachingContent").param("teaching_id"));
    }

    @Test
    public void noChildrenOrNoSongsAreSaidSoAndTheEmptyPlayerIsHidden() {
        app.server.answer("GET", "UserStudent", "[]");
        main = app.login("0911000001", "[" + PARENT + "]");
        app.openMenu(main, DigitalSelectStudentFragment.class);
        // An empty child list is reported with a toast.
        assertEquals("No data.", toast());

        // Reset so the next check cannot be met by the earlier toast.
        ShadowToast.reset();
        // Later answers for the same path replace the earlier ones for the rest of the test.
        app.server.answer("GET", "TeachingContent", "content_type=A", "[]");
        app.server.answer("GET", "UserStudent", CHILDREN);
        DigitalContentActivity content = openColoursOfBen();
        assertEquals("No data.", toast());
        // With no songs the audio player is hidden.
        assertEquals(View.GONE, content.findViewById(R.id.digital_content_audio_layout).getVisibility());
    }

    @Test
    public void leavingTheLessonBeforeItsVideosArriveIsQuiet() {
        app.server.answer("GET", "TeachingContent", "content_type=V", "[]");
        DigitalContentActivity content = openColoursOfBen();
        ((TabLayout) content.findViewById(R.id.digital_content_tab)).getTabAt(1).select();
        // The content screen leaves before settle, so the video reply arrives after it is gone.
        AppDriver.leave(content);
        ShadowToast.reset();
        app.settle();
        assertEquals("V", app.last("GET", "TeachingContent").param("content_type"));
        // The request was still sent, but its reply raised no toast.
        assertNull(toast());
    }

    @Test
    public void aChildListTheServerFailsToGiveIsShown() {
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true}");
        // User 1009 has no child answer registered.
        main = app.login("0911000009", "[" + AppDriver.user(1009, 2, 11, "Sunny Hill", "enableDegitalTeachingService") + "]");
        // Reset so only toasts from opening the menu count.
        ShadowToast.reset();
        View screen = app.openMenu(main, DigitalSelectStudentFragment.class).getView();
        assertEquals("1009", app.last("GET", "UserStudent").param("user_id"));
        assertEquals("HTTP 404 Not Found", toast());
        ListView children = screen.findViewById(R.id.digital_select_student_listview);
        // A failed load leaves the list with no rows.
        assertEquals(0, children.getAdapter().getCount() - children.getHeaderViewsCount() - children.getFooterViewsCount());
    }

    /**
     * Depth-first search returning the first ListView in the view tree, or null when there is
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
