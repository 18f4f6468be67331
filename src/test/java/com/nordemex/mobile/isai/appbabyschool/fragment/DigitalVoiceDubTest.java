package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.mediaOf;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.playing;
import static com.nordemex.mobile.isai.appbabyschool.fragment.DigitalScreens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoicePreviewActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.DigitalVoiceVideoDubActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.adapter.DigitalVoiceVideoDubAdapter;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.view.GridViewLayout;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.StudentDubDetlModel;
import com.nordemex.mobile.isai.appbabyschool.vo.DigitalTeaching.UserDubDetlTable;
import com.nordemex.mobile.isai.appbabyschool.vo.ormlite.UserDubDetlTableDao;

import com.j256.ormlite.table.TableUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.QiniuStorage;
import stubs.server.SchoolServer;

/** Voice quiz and dubbing: a child's takes over a lesson video, their preview and submission. */
@RunWith(RobolectricTestRunner.class)
public class DigitalVoiceDubTest {

    /**
     * The one account the login answers with; its ids reappear as login_user_id 1001 and school_id
     * 11 in the requests checked below.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableDigitalNeuroTube");
    private static final String HELLO = "http://127.0.0.1:18080/FilePools/hello.mp4";
    /**
     * Two lesson videos: the first has no dub yet, while the second already carries a submitted
     * dub (ishavedub, uservoice_id 9602), which opens the voice check offer on its own.
     */
    private static final String VIDEOS = "[{\"item_id\":\"601\",\"item_name\":\"Hello song\",\"content_type\":\"V\",\"content_url\":\"" + HELLO + "\","
            + "\"content_time\":\"00:30\",\"is_dub\":true,\"is_voice\":true},"
            + "{\"item_id\":\"602\",\"item_name\":\"Goodbye song\",\"content_type\":\"V\",\"content_url\":\"http://127.0.0.1:18080/FilePools/bye.mp4\","
            + "\"content_time\":\"00:30\",\"is_dub\":true,\"is_voice\":true,\"ishavedub\":true,\"uservoice_id\":\"9602\","
            + "\"uservoice_url\":\"http://127.0.0.1:18080/FilePools/dubs/amy-602.wav\"}]";
    // two lines of 0.3 s, at 1 s and at 4 s
    private static final String LINES = "[{\"contentdetl_id\":\"7001\",\"content_id\":\"601\",\"start_time\":\"00:01\",\"end_time\":\"00:02.5\","
            + "\"description_en\":\"Hello!\",\"description_ch\":\"Ni hao\",\"detl_time\":0.3,\"data_seq\":1},"
            + "{\"contentdetl_id\":\"7002\",\"content_id\":\"601\",\"start_time\":\"00:04\",\"end_time\":\"00:05.5\","
            + "\"description_en\":\"Goodbye!\",\"description_ch\":\"Zai jian\",\"detl_time\":0.3,\"data_seq\":2}]";
    /**
     * Rebuilt per test; owns the stub school server whose requests the tests inspect with last and
     * all.
     */
    private AppDriver app;
    private MainActivity main;
    /**
     * Shadow players from mediaOf, looked up by data source through playing to find the video, a
     * take or the merged track.
     */
    private List<ShadowMediaPlayer> players;
    /**
     * Receives uploads; its keys come back in upload order, so the first key is the merged track.
     */
    private QiniuStorage qiniu;

    @Before
    public void setUp() throws Exception {
        // The given directory is the driver's data root; the voice-check test later writes a
        // served take beneath it.
        app = new AppDriver(new File("target/no-data"));
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        app.server.answer("GET", "UserStudent", "[{\"item_id\":\"5001\",\"item_name\":\"Amy Lin\"}]");
        app.server.answer("GET", "ClassGrade", "[]");
        // The unfiltered DigitalContent answer is the voice-check count the preview shows, here 3.
        app.server.answer("GET", "DigitalContent", "3");
        // Answers filtered by content_type: only video content is listed, audio returns empty.
        app.server.answer("GET", "DigitalContent", "content_type=V", VIDEOS);
        app.server.answer("GET", "DigitalContent", "content_type=A", "[]");
        app.server.answer("GET", "ContentDetlDub", LINES);
        // the microphone hears a steady tone, a buffer's worth in the time it takes to speak it
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeps size/32 ms, so audio arrives at about 32 bytes per millisecond: a
                    // 3200-byte read takes 100 ms, which makes recording last real time.
                    Thread.sleep(Math.max(1, size / 32));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // Fills the buffer with the repeating bytes 0, 16, 32 … 112 so every take has
                    // non-empty, checkable content.
                    data[offset + i] = (byte) (i % 8 * 16);
                }
                // Always reports the full request as read, so the recorder never sees a short or
                // failed read.
                return size;
            }
        });
        // Created before any screen opens so that players built by the app are shadowed and
        // recorded here.
        players = mediaOf(30000);
        // the app's database helper outlives a test: no takes are kept from an earlier one
        TableUtils.clearTable(SQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getConnectionSource(), UserDubDetlTable.class);
    }

    @After
    public void tearDown() {
        // Media is stopped before the servers go down so no player is still reading from them.
        DigitalScreens.stopMedia();
        qiniu.stop();
        app.stop();
    }

    /** The parent opens the voice quiz and the lesson video Hello song to dub it. */
    private DigitalVoiceVideoDubActivity openHelloSong() {
        // The login answer is a JSON array holding the single PARENT user.
        main = app.login("0911000001", "[" + PARENT + "]");
        View home = app.openMenu(main, DigitalVoiceFragment.class).getView();
        GridView videos = ((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView();
        tap(app, videos, 0);
        // follow returns the activity that main started, which must be the dubbing screen.
        return (DigitalVoiceVideoDubActivity) app.follow(main);
    }

    private static ListView lines(DigitalVoiceVideoDubActivity dub) {
        return dub.findViewById(R.id.digital_voice_videodub_detl_listview);
    }

    private static DigitalVoiceVideoDubAdapter takes(DigitalVoiceVideoDubActivity dub) {
        // The list carries header views, so its adapter is a HeaderViewListAdapter and the dub
        // adapter is the wrapped one.
        return (DigitalVoiceVideoDubAdapter) ((HeaderViewListAdapter) lines(dub).getAdapter()).getWrappedAdapter();
    }

    /** Records a take of the line; the recording stops by itself when the line's time is up. */
    private void record(DigitalVoiceVideoDubActivity dub, int line) throws InterruptedException {
        row(lines(dub), line).findViewById(R.id.digital_voice_videodub_item_btnrecord).performClick();
        // Runs the click's posted work so that recording has started before isDubing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(takes(dub).isDubing);
        // Polls for at most 200 × 50 ms = 10 s; a 0.3 s line normally finishes within a few
        // rounds, and the main looper is idled each time so the stop posted by the recorder runs.
        for (int i = 0; i < 200 && takes(dub).isDubing; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(takes(dub).isDubing);
        // Lets the file writing and list refresh that follow a stopped take finish before the
        // caller reads them.
        app.settle();
    }

    private static List<UserDubDetlTable> savedTakes() {
        // Reads the kept takes for student 5001 and content 601, the same rows the dubbing screen
        // saves on preview or on leaving.
        return new UserDubDetlTableDao(RuntimeEnvironment.getApplication()).getDataByDetl(5001, 11, "-", "-", "601");
    }

    @Test
    public void childDubsEachLineThenPreviewsTheMergedTakesAndSubmitsThem() throws Exception {
        DigitalVoiceVideoDubActivity dub = openHelloSong();
        // The line list is requested for the student chosen at login, not for the logged-in
        // parent.
        assertEquals("5001", app.last("GET", "ContentDetlDub").param("user_id"));
        assertEquals("601", app.last("GET", "ContentDetlDub").param("content_id"));
        assertEquals("1001", app.last("GET", "ContentDetlDub").param("login_user_id"));
        assertEquals("Video Dubbing", text(dub.getWindow().getDecorView(), R.id.header_title_tv));
        View first = row(lines(dub), 0);
        assertEquals("1 / 2", text(first, R.id.digital_voice_videodub_item_txtnumber));
        assertEquals("Hello!", text(first, R.id.digital_voice_videodub_item_txtEnName));
        // detl_time 0.3 in LINES is shown as 0.3s.
        assertEquals("0.3s", text(first, R.id.digital_voice_videodub_item_txttime));

        // the line's own part of the video plays, from its start to its end
        first.findViewById(R.id.digital_voice_videodub_item_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer video = playing(players, HELLO);
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        // Playback must start inside the line's span: start_time 00:01 is 1000 ms and end_time
        // 00:02.5 is 2500 ms.
        assertTrue(video.getCurrentPositionRaw() >= 1000 && video.getCurrentPositionRaw() < 2500);
        // Advancing the looper 2000 ms past the start moves beyond the 2500 ms end, so the screen
        // must have paused the video by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, video.getState());
        assertTrue(video.getCurrentPositionRaw() >= 2500);

        record(dub, 0);
        record(dub, 1);
        List<StudentDubDetlModel> recorded = takes(dub).getListData();
        // The take's duration is kept in milliseconds: 0.3 s of detl_time becomes 300.
        assertEquals(300, recorded.get(0).dub_duration);
        // Each take file must hold more than its first 44 bytes, so some recorded audio was
        // written.
        assertTrue(new File(recorded.get(1).user_dub_url).length() > 44);
        assertEquals(View.VISIBLE, row(lines(dub), 1).findViewById(R.id.digital_voice_videodub_item_btnplayrecord).getVisibility());

        // Previewing first saves both takes to the database, then starts the preview screen.
        app.click(dub.findViewById(R.id.digital_voice_dub_preview_but));
        assertEquals(2, savedTakes().size());
        DigitalVoicePreviewActivity preview = (DigitalVoicePreviewActivity) app.follow(dub);
        View screen = preview.getWindow().getDecorView();
        assertEquals("Amy Lin's Recording", text(screen, R.id.header_title_tv));
        assertEquals("5001", app.last("GET", "DigitalContent").param("user_id"));
        // The count in the label comes from the DigitalContent answer of 3 set in setUp.
        assertEquals("Request a voice check (3 left)", text(screen, R.id.digital_voice_submit_textNumber));

        // the takes are merged at their lines' start times: the second begins 4 s in
        File[] merged = new File(recorded.get(0).user_dub_url).getParentFile().listFiles((d, name) -> name.startsWith("merge_"));
        assertEquals(1, merged.length);
        long secondTake = new File(recorded.get(1).user_dub_url).length() - 44;
        // The merged length is 44 bytes, plus 4 × 16000 × 2 = 128000 bytes of audio before the
        // second line's 4 s start, plus the second take's bytes after its own first 44; the first
        // take lies inside those leading 4 s.
        assertEquals(44 + 4 * 16000 * 2 + secondTake, merged[0].length());

        // played with the video: inside a line the dub is heard, outside it the video
        ShadowMediaPlayer dubbed = playing(players, merged[0].getAbsolutePath());
        screen.findViewById(R.id.custom_videoview_btn_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        video = playing(players, HELLO);
        assertEquals(ShadowMediaPlayer.State.STARTED, video.getState());
        // At about 1.5 s the playback is inside the first line (1 s to 2.5 s), so the video is
        // muted and the dub is heard.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0f, video.getLeftVolume(), 0f);
        assertEquals(1f, dubbed.getLeftVolume(), 0f);
        // At about 3 s the playback is between the lines, the second starting at 4 s, so the
        // volumes swap back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1f, video.getLeftVolume(), 0f);
        assertEquals(0f, dubbed.getLeftVolume(), 0f);

        // submitting uploads the merged track and each take to Qiniu storage (a token from the
        // school's server for each); uploads that fail leave nothing to submit
        app.server.answer("GET", "QiniuUpToken", "{\"token\":\"not-a-qiniu-token\"}");
        app.click(screen.findViewById(R.id.digital_voice_dub_submit_but));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        List<SchoolServer.Request> tokens = app.all("GET", "QiniuUpToken");
        // Three tokens: one for the merged track and one for each of the two takes.
        assertEquals(3, tokens.size());
        for (SchoolServer.Request token : tokens) {
            String key = token.param("targetKey");
            // Each upload key names school 11 and user 1001 and ends in .wav.
            assertTrue(key, key.startsWith("dub_audio_sid11_uid1001_") && key.endsWith(".wav"));
            assertEquals("N", token.param("servertype"));
        }
        // With the voice check unticked and uploads failed, neither the check nor the dub POST is
        // sent.
        assertNull(app.last("GET", "DigitalVoice"));
        assertNull(app.last("POST", "ContentDetlDub"));
        assertEquals(View.GONE, screen.findViewById(R.id.digital_voice_submit_framelayout).getVisibility());
        assertEquals("Upload complete", text(screen, R.id.digital_voice_pb_tv));

        // again with a token Qiniu accepts: the merged track and the takes are stored, and their
        // keys are submitted; the screen then offers the voice check of the submitted dub
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        app.server.answer("POST", "ContentDetlDub", "{\"success\":true,\"code\":1,"
                + "\"value\":{\"item_id\":\"9601\",\"item_name\":\"http://127.0.0.1:18080/FilePools/dubs/amy-601.wav\"}}");
        // Read now, because a successful submit deletes the merged file.
        byte[] mergedTrack = Files.readAllBytes(merged[0].toPath());
        app.click(screen.findViewById(R.id.digital_voice_dub_submit_but));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Uploads run off the main thread, so the test waits for the POST before reading its body.
        app.until(() -> app.last("POST", "ContentDetlDub") != null);
        app.settle();
        List<String> keys = qiniu.keys();
        assertEquals(3, keys.size());
        // The first stored key holds the merged track byte for byte.
        assertArrayEquals(mergedTrack, qiniu.file(keys.get(0)));
        String body = app.last("POST", "ContentDetlDub").body;
        // The body pairs the merged key with uservoice_url and each take's key with its line's
        // contentdetl_id, in line order, with is_ind false since the check was not ticked.
        assertTrue(body, body.contains("\"login_user_id\":1001") && body.contains("\"user_id\":5001")
                && body.contains("\"school_id\":11") && body.contains("\"content_id\":\"601\"")
                && body.contains("\"api_token\":\"tk1001\"") && body.contains("\"is_ind\":false")
                && body.contains("\"uservoice_url\":\"" + keys.get(0) + "\"")
                && body.contains("\"userdub\":[{\"contentdetl_id\":\"7001\",\"user_dub_url\":\"" + keys.get(1) + "\"},"
                        + "{\"contentdetl_id\":\"7002\",\"user_dub_url\":\"" + keys.get(2) + "\"}]"));
        assertEquals("Done.", toast());
        // After success the kept takes are cleared, the merged file deleted and the dubbing screen
        // finished.
        assertEquals(0, savedTakes().size());
        assertFalse(merged[0].exists());
        assertTrue(dub.isFinishing());
        // The submitted dub's item_id from the POST answer lets the preview switch to offering the
        // voice check.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.digital_voice_ind_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.digital_voice_submit_layout).getVisibility());
    }

    @Test
    public void anotherLinesTakeIsHeardWhileTheFirstStillPlays() throws Exception {
        DigitalVoiceVideoDubActivity dub = openHelloSong();
        record(dub, 0);
        record(dub, 1);
        List<StudentDubDetlModel> recorded = takes(dub).getListData();
        // Starts the first line's take; it must still be playing when the second one is started.
        row(lines(dub), 0).findViewById(R.id.digital_voice_videodub_item_btnplayrecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer take = playing(players, recorded.get(0).user_dub_url);
        assertEquals(ShadowMediaPlayer.State.STARTED, take.getState());
        // a player used in a state it does not allow goes wrong, as a device's does
        take.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        row(lines(dub), 1).findViewById(R.id.digital_voice_videodub_item_btnplayrecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default behaviour comes back before looking up the second take's player, so only the
        // click itself ran under EMULATE.
        take.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing(players, recorded.get(1).user_dub_url).getState());
    }

    @Test
    public void previewWaitsForEveryLineAndTakesAreKeptOnLeaving() throws Exception {
        DigitalVoiceVideoDubActivity dub = openHelloSong();
        record(dub, 0);
        app.click(dub.findViewById(R.id.digital_voice_dub_preview_but));
        // With one of two lines recorded, preview is refused with a toast.
        assertEquals("Please dub every part before previewing.", toast());
        // Drains every started intent; none may name an activity, so the preview screen never
        // opened.
        for (Intent next = shadowOf(dub).getNextStartedActivity(); next != null; next = shadowOf(dub).getNextStartedActivity()) {
            assertNull(next.getComponent());
        }

        // leaving: the take is kept, and is there again when the video is opened again
        dub.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(1, savedTakes().size());
        assertEquals("7001", savedTakes().get(0).contentdetl_id);
        String take = savedTakes().get(0).dub_path;
        assertTrue(new File(take).isFile());

        // The main screen's voice fragment is found again to reopen the same video.
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        tap(app, ((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView(), 0);
        DigitalVoiceVideoDubActivity again = (DigitalVoiceVideoDubActivity) app.follow(main);
        // The reopened screen restores the kept take's path and its 300 ms duration from the
        // database.
        assertEquals(take, takes(again).getListData().get(0).user_dub_url);
        assertEquals(300, takes(again).getListData().get(0).dub_duration);

        // leaving without keeping: the new take is gone, the one kept before stays
        record(again, 1);
        String newTake = takes(again).getListData().get(1).user_dub_url;
        again.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(1, savedTakes().size());
        assertTrue(new File(take).exists());
        assertFalse(new File(newTake).exists());
    }

    /** Previews the takes and submits them with the voice check ticked; returns the preview. */
    private View submitWithVoiceCheck(DigitalVoiceVideoDubActivity dub) {
        app.click(dub.findViewById(R.id.digital_voice_dub_preview_but));
        View screen = app.follow(dub).getWindow().getDecorView();
        // Ticks the voice check before submitting, so the quota is asked before anything is
        // uploaded.
        app.click(screen.findViewById(R.id.digital_voice_submit_checkbox));
        app.click(screen.findViewById(R.id.digital_voice_dub_submit_but));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        return screen;
    }

    @Test
    public void voiceChecksAreRefusedOverTheQuotaAndNotOfferedWithNoneLeft() throws Exception {
        // The quota answer refuses every check in this test.
        app.server.answer("GET", "DigitalVoice", "{\"success\":false,\"code\":0}");
        DigitalVoiceVideoDubActivity dub = openHelloSong();
        record(dub, 0);
        record(dub, 1);
        View screen = submitWithVoiceCheck(dub);
        assertEquals("tk1001", app.last("GET", "DigitalVoice").param("apiToken"));
        assertEquals("You have reached the limit for voice checks.", toast());
        // A refused check stops the submission before any upload token is asked for.
        assertNull(app.server.last("QiniuUpToken"));

        // With no checks left, the next preview shows 0 and hides the checkbox.
        app.server.answer("GET", "DigitalContent", "0");
        app.click(dub.findViewById(R.id.digital_voice_dub_preview_but));
        screen = app.follow(dub).getWindow().getDecorView();
        assertEquals("Request a voice check (0 left)", text(screen, R.id.digital_voice_submit_textNumber));
        assertEquals(View.GONE, screen.findViewById(R.id.digital_voice_submit_checkbox).getVisibility());

        // a song dubbed before but not checked offers the check on its own
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        // The second video already has a dub, so its screen offers the check directly.
        tap(app, ((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView(), 1);
        screen = app.follow(main).getWindow().getDecorView();
        assertEquals("602", app.last("GET", "ContentDetlDub").param("content_id"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.digital_voice_ind_layout).getVisibility());
        assertEquals("Checks left: 0", text(screen, R.id.digital_voice_ind_txtnumber));
        // Counted first, so that exactly one new quota request is proved for the click.
        int asked = app.all("GET", "DigitalVoice").size();
        // Clears the earlier identical toast so the assertion below must be met by this click.
        ShadowToast.reset();
        app.click(screen.findViewById(R.id.digital_voice_ind_btn));
        assertEquals(asked + 1, app.all("GET", "DigitalVoice").size());
        assertEquals("You have reached the limit for voice checks.", toast());
    }

    /** The device's recogniser hears these words in the take it was handed last. */
    private void hear(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        // Results go to the most recently created recogniser; each call answers one take in order.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        app.settle();
    }

    @Test
    public void voiceChecksWithinTheQuotaSendTheWordsHeardInEachTake() throws Exception {
        // The quota allows the check, uploads succeed and the dub POST is accepted.
        app.server.answer("GET", "DigitalVoice", "{\"success\":true,\"code\":1}");
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        app.server.answer("POST", "ContentDetlDub", "{\"success\":true,\"code\":1,"
                + "\"value\":{\"item_id\":\"9601\",\"item_name\":\"http://127.0.0.1:18080/FilePools/dubs/amy-601.wav\"}}");
        DigitalVoiceVideoDubActivity dub = openHelloSong();
        record(dub, 0);
        record(dub, 1);
        byte[] take = Files.readAllBytes(new File(takes(dub).getListData().get(0).user_dub_url).toPath());
        // a new dub, submitted with the check ticked: the recogniser hears each take's sound
        View screen = submitWithVoiceCheck(dub);
        // The recogniser is handed the take's audio through a file descriptor instead of the
        // microphone.
        ParcelFileDescriptor audio = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent()
                .getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE);
        // The descriptor is filled off the main thread; waiting until it holds the take minus its
        // first 44 bytes avoids reading it half written.
        app.until(() -> audio.getStatSize() == take.length - 44);
        // The recogniser gets the take's bytes after the first 44, unchanged.
        assertArrayEquals(Arrays.copyOfRange(take, 44, take.length), new FileInputStream(audio.getFileDescriptor()).readAllBytes());
        // The dub is not posted until the recogniser has answered every take.
        assertNull(app.last("POST", "ContentDetlDub"));
        hear("hello");
        hear("good bye");
        app.until(() -> app.last("POST", "ContentDetlDub") != null);
        app.settle();
        String body = app.last("POST", "ContentDetlDub").body;
        // Each line's POST entry pairs its description_en as ori_text with the words heard as
        // new_text, and is_ind is true.
        assertTrue(body, body.contains("\"is_ind\":true")
                && body.contains("{\"contentdetl_id\":\"7001\",\"ori_text\":\"Hello!\",\"new_text\":\"hello\",")
                && body.contains("{\"contentdetl_id\":\"7002\",\"ori_text\":\"Goodbye!\",\"new_text\":\"good bye\","));

        // a dub submitted before: its take is read from the server, and the words are posted for
        // the check; the lines are then shown with their results
        app.server.answer("GET", "ContentDetlDub", "content_id=602", "[{\"voicedetl_id\":\"8001\",\"contentdetl_id\":\"7101\","
                + "\"start_time\":\"00:01\",\"end_time\":\"00:02.5\",\"description_en\":\"Bye!\","
                + "\"user_dub_url\":\"http://127.0.0.1:18080/FilePools/dubs/amy-602-1.wav\"}]");
        app.server.answer("POST", "DigitalVoice", "{\"success\":true,\"code\":1}");
        // The take's bytes are placed under the directory given to AppDriver, at the path of the
        // served user_dub_url.
        File served = new File("target/no-data/FilePools/dubs/amy-602-1.wav");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), take);
        View home = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        tap(app, ((GridViewLayout) home.findViewById(R.id.digital_voice_video_gridview_layout)).getGridView(), 1);
        screen = app.follow(main).getWindow().getDecorView();
        app.click(screen.findViewById(R.id.digital_voice_ind_btn));
        // Waits until the app has fetched that take, so a recogniser exists for it before the
        // words are given.
        app.until(() -> app.server.requests().stream().anyMatch(r -> r.path.equals("/FilePools/dubs/amy-602-1.wav")));
        // Replaced before the words are heard, so the reload after the check returns the scored
        // lines.
        app.server.answer("GET", "ContentDetlDub", "content_id=602", "[{\"voicedetl_id\":\"8001\",\"contentdetl_id\":\"7101\","
                + "\"description_en\":\"Bye!\",\"voice_score\":90,\"voice_result_text\":\"Bye!\"}]");
        hear("bye");
        body = app.last("POST", "DigitalVoice").body;
        // The check posts the existing uservoice_id 9602 with each voicedetl_id and its heard
        // words, under the key login_user_Id as the app sends it.
        assertTrue(body, body.contains("\"login_user_Id\":1001") && body.contains("\"uservoice_id\":\"9602\"")
                && body.contains("\"listDetl\":[{\"voicedetl_id\":\"8001\",\"ori_text\":\"Bye!\",\"new_text\":\"bye\"}]"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.digital_voice_indresult_layout).getVisibility());
        assertEquals("Amy Lin's Results", text(screen, R.id.header_title_tv));
    }
}
