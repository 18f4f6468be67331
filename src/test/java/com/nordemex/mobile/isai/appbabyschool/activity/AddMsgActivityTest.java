/*
 * Robolectric tests that drive the message composer as a teacher. Each test logs in, opens the
 * inbox, presses its header button to reach the composer, fills in a title, receivers and
 * attachments, then submits and checks what reached the server and the upload store. setUp gives
 * every test the same server answers (an empty inbox, two class targets, an upload token and a
 * status delete) and starts the upload store; each test adds its own answer for the message post.
 * compose, pickFirstClass and submit run in that order, because the POST of MsgDetail that submit
 * waits for is only sent once a title and receivers are set. The attachment tests read the first
 * key the store received and check that the post body lists that key.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.fragment.SchoolMsgFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.QiniuStorage;

@RunWith(RobolectricTestRunner.class)
public class AddMsgActivityTest {

    /**
     * The same numbers 2001 and 11 given here come back in every upload key as "uid2001" and
     * "sid11", so the key assertions below depend on these arguments.
     */
    private static final String TEACHER = Screens.user(2001, 3, 11,
            "enableSchoolMsg", "enableIssue", "enableReserveSchoolMsg");
    private AppDriver app;
    private QiniuStorage qiniu;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Receives the composer's attachment uploads and keeps them under target/qiniu/files.
        // keys() and file(key) let the attachment tests see what was uploaded. It is started here
        // and stopped in tearDown.
        qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        // The inbox must answer before the menu can open.
        // answerToAParentsReplyGoesToThatParentAlone answers this request again with one message
        // before it logs in.
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":0,\"msgList\":[]}");
        // Answered only for targeType=1, the class targets. pickFirstClass ticks row 0, so every
        // post that uses it expects receiverIdList [101], the first class's id.
        app.server.answer("GET", "MsgTarget", "targeType=1", "[{\"targetId\":101,\"targetName\":\"Sunflower class\"},"
                + "{\"targetId\":102,\"targetName\":\"Rose class\"}]");
        // The composer fetches this token before it sends any attachment to the upload store.
        app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        // The upload store is stopped before the app, the reverse of the order they were set up
        // in.
        qiniu.stop();
        app.stop();
    }

    /** From the inbox's "leave a message" button, as a teacher. */
    private AddMsgActivity compose() {
        // The second argument is a JSON array holding the one teacher record, so the teacher's
        // flags decide what the main screen allows.
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        SchoolMsgFragment inbox = app.openMenu(main, SchoolMsgFragment.class);
        // The inbox's header right button opens the composer. follow returns the activity that the
        // main screen started.
        app.click(inbox.getView().findViewById(R.id.header_right_btn));
        return (AddMsgActivity) app.follow(main);
    }

    /** Picks the first class in the right menu. */
    private void pickFirstClass(AddMsgActivity compose) {
        // Choosing the class receiver type shows the target list in the menu. Clicking row 0 ticks
        // the first class, and the done button closes the menu and writes that class's name into
        // the receiver field.
        app.click(compose.findViewById(R.id.add_msg_receiver_class_rb));
        ListView targets = (ListView) compose.findViewById(android.R.id.list);
        targets.getAdapter().getView(0, null, targets).performClick();
        app.click(compose.findViewById(R.id.pick_menu_done_btn));
    }

    private void submit(AddMsgActivity compose) {
        // The header right button is send. The composer first asks for confirmation in an alert,
        // and the positive button accepts it. app.until then polls until the server has seen a
        // MsgDetail POST, because the post follows any uploads instead of finishing inside the
        // click.
        app.click(compose.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(() -> app.last("POST", "MsgDetail") != null);
    }

    @Test
    public void messageToAClassWithAPhotoIsUploadedAndPosted() throws Exception {
        // Each test answers the post itself, so the success or failure path it checks is set here.
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":2}");
        // Puts one photo in the device gallery so that the picker grid below has a cell at
        // position 0.
        AppDriver.galleryPhoto();
        AddMsgActivity compose = compose();

        pickFirstClass(compose);
        assertEquals("Sunflower class", ((TextView) compose.findViewById(R.id.add_msg_receiver_name_tv)).getText().toString());
        // Shows the composer fetched its targets with targeType 1, the value the target answer in
        // setUp is keyed on.
        assertEquals("1", app.server.last("MsgTarget").param("targeType"));
        // The fetched targets are also stored in SQLite under 11 and 1. Index 1 is the second
        // class, so both answered rows were kept in their original order.
        assertEquals("Rose class", SQLiteHelper.getInstance(compose).getMsgTargetList(11, 1).get(1).targetName);
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Sports day");
        ((EditText) compose.findViewById(R.id.add_msg_content_et)).setText("Wear trainers");
        // The image button opens PickPicActivity. Ticking grid cell 0 and pressing its header
        // button returns the choice, and the preview text then counts one picked photo.
        app.click(compose.findViewById(R.id.add_msg_upload_img_btn));
        PickPicActivity gallery = (PickPicActivity) app.follow(compose);
        GridView grid = gallery.findViewById(R.id.pick_pic_gv);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.click(gallery.findViewById(R.id.header_right_btn));
        // returnResult hands the gallery's result to the composer's onActivityResult, so the
        // preview updates only after this call.
        app.returnResult(compose, gallery);
        assertEquals("1", ((TextView) compose.findViewById(R.id.add_msg_upload_preview_tv)).getText().toString());
        submit(compose);

        // Photos get the "image_" prefix. The video and audio tests expect "video_" and "audio_"
        // before the same "as0_sid11_uid2001_" part.
        String key = qiniu.keys().get(0);
        assertTrue(key, key.startsWith("image_as0_sid11_uid2001_"));
        String body = app.server.last("MsgDetail").body;
        // The uploaded key goes in msgPicList. The video and audio tests check that their keys go
        // in msgPicList as well.
        assertTrue(body, body.contains("\"msgTitle\":\"Sports day\"") && body.contains("\"msgContent\":\"Wear trainers\"")
                && body.contains("\"receiverType\":1") && body.contains("\"receiverIdList\":[101]")
                && body.contains("\"msgPicList\":[\"" + key + "\"]"));
        // A successful post closes the composer.
        assertTrue(compose.isFinishing());
    }

    @Test
    public void scheduledSendGoesOutAsAReservedMessage() {
        // The reserved-message answer code. The toast checked at the end is the reserved-post
        // success text, not the plain one.
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":23}");
        AddMsgActivity compose = compose();
        pickFirstClass(compose);
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Field trip");

        // Turning on the reserve toggle enables the time button. That button opens a date dialog,
        // and the time dialog only becomes the latest dialog after the date is confirmed and
        // settle has run, so the two steps cannot be swapped.
        app.click(compose.findViewById(R.id.add_msg_reserve_tb));
        app.click(compose.findViewById(R.id.add_msg_set_reserve_time_btn));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is shown as "01" in the button text
        // checked below.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("2030/01/15 09:30", ((TextView) compose.findViewById(R.id.add_msg_set_reserve_time_btn)).getText().toString());
        submit(compose);

        // reserveTime is sent as date "T" time. Only the prefix up to the minutes is checked, so
        // the seconds are left open.
        assertTrue(app.server.last("MsgDetail").body, app.server.last("MsgDetail").body.contains("\"reserveTime\":\"2030-01-15T09:30:"));
        assertEquals(compose.getString(R.string.code_success_post_reserved_msg), ShadowToast.getTextOfLatestToast());
    }

    /** Puts a video into the device gallery, as MediaStore video 5; returns its content uri. */
    private static Uri galleryVideo(byte[] data) throws IOException {
        // The file name's "0005" matches the id 5 appended to the content uri below. The
        // AppDriver.Gallery provider, registered under the MediaStore authority, serves the video
        // for that uri.
        File video = new File("target/gallery/VID_0005.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), data);
        Robolectric.setupContentProvider(AppDriver.Gallery.class, MediaStore.AUTHORITY);
        return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "5");
    }

    /** The device's back camera with a 1080p recording profile. */
    private static void backCamera() {
        // Turns on the camera feature, adds one back-facing camera at index 0 and gives camera 0 a
        // 1080p recording profile, so recording code that asks for that profile finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_1080P, 2, 30, 2, 8000000, 1920, 1080, 3, 96000, 44100, 2));
    }

    /** Chooses item which of the "how to get the file" list that a media button opens. */
    private void choose(int which) {
        // Item 1 of this list leads to the recording screen and item 0 to a system pick intent, as
        // the two video tests show.
        ListView ways = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ways.performItemClick(ways.getAdapter().getView(which, null, ways), which, which);
        app.settle();
    }

    @Test
    public void recordedVideoIsUploadedAsTheOneAttachment() throws Exception {
        backCamera();
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        AddMsgActivity compose = compose();
        pickFirstClass(compose);
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Our song");

        app.click(compose.findViewById(R.id.add_msg_upload_video_btn));
        choose(1);
        VideoRecordingActivity camera = (VideoRecordingActivity) app.follow(compose);
        // The timer reads "5:00" before recording starts.
        assertEquals("5:00", ((TextView) camera.findViewById(R.id.timer)).getText().toString());
        // The first click starts recording and the second stops it. After the stop the screen is
        // finishing, with a result whose data uri is a file path.
        app.click(camera.findViewById(R.id.record_button));
        app.click(camera.findViewById(R.id.record_button));
        assertTrue(camera.isFinishing());
        // what the camera recorded
        Files.write(Paths.get(shadowOf(camera).getResultIntent().getData().getPath()), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        app.returnResult(compose, camera);
        submit(compose);

        String key = qiniu.keys().get(0);
        assertTrue(key, key.startsWith("video_as0_sid11_uid2001_") && key.endsWith(".mp4"));
        // The stored object is the eight written bytes, so the recorded file reached the store
        // unchanged.
        assertEquals(8, qiniu.file(key).length);
        assertTrue(app.server.last("MsgDetail").body.contains("\"msgPicList\":[\"" + key + "\"]"));
    }

    @Test
    public void videoFromTheGalleryIsTrimmedThenUploaded() throws Exception {
        backCamera();
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        // Three bytes are enough here: the trim step reads tracks through the media extractor set
        // up next, not from these bytes.
        Uri picked = galleryVideo(new byte[] {1, 2, 3});
        // what the device's media extractor reads from that video: one track
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        // Registers one video track with four sample bytes for the data source of the video's
        // absolute file path, so that extraction on that path finds exactly one track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(new File("target/gallery/VID_0005.mp4").getAbsolutePath()), null), format, new byte[] {5, 6, 7, 8});
        AddMsgActivity compose = compose();
        pickFirstClass(compose);
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Our dance");

        app.click(compose.findViewById(R.id.add_msg_upload_video_btn));
        choose(0);
        // Item 0 sends an ACTION_PICK intent instead of starting an app screen. Its result is
        // delivered by hand as RESULT_OK with the gallery uri, and settle lets the composer start
        // the trim screen.
        Intent pick = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(compose).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        app.settle();
        VideoTrimActivity trim = (VideoTrimActivity) app.follow(compose);
        // Child 1 of timeLine holds the buttons, and its child 1 is the one that trims. until
        // waits because the trim screen finishes after the click, not inside it.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) trim.findViewById(R.id.timeLine)).getChildAt(1);
        app.click(buttons.getChildAt(1));
        app.until(trim::isFinishing);
        // The trimmed copy is written under a Video_Recorder folder with a TRIM_ file name, and
        // that file, not the picked one, is what gets uploaded.
        assertTrue(shadowOf(trim).getResultIntent().getData().getPath().contains("/Video_Recorder/TRIM_"));
        app.returnResult(compose, trim);
        submit(compose);

        String key = qiniu.keys().get(0);
        assertTrue(key, key.startsWith("video_as0_sid11_uid2001_"));
        assertTrue(app.server.last("MsgDetail").body.contains("\"msgPicList\":[\"" + key + "\"]"));
    }

    @Test
    public void recordedAudioClipIsUploaded() throws Exception {
        // Turns on the microphone feature for the sound button's recording screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        AddMsgActivity compose = compose();
        pickFirstClass(compose);
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Our poem");

        app.click(compose.findViewById(R.id.add_msg_upload_sound_btn));
        AudioRecordingActivity mic = (AudioRecordingActivity) app.follow(compose);
        app.click(mic.findViewById(R.id.record_button));
        app.click(mic.findViewById(R.id.record_button));
        // what the microphone recorded
        Files.write(Paths.get(shadowOf(mic).getResultIntent().getData().getPath()), new byte[] {'I', 'D', '3'});
        app.returnResult(compose, mic);
        submit(compose);

        String key = qiniu.keys().get(0);
        assertTrue(key, key.startsWith("audio_as0_sid11_uid2001_"));
        assertEquals(3, qiniu.file(key).length);
        assertTrue(app.server.last("MsgDetail").body.contains("\"msgPicList\":[\"" + key + "\"]"));
    }

    @Test
    public void missingTitleReceiversOrTimeAreRefusedAndAFailedPostShown() {
        // A failing answer: the last part of this test expects the post-failure toast and a
        // composer that stays open.
        app.server.answer("POST", "MsgDetail", "{\"success\":false,\"code\":-10}");
        AddMsgActivity compose = compose();

        // The checks run in a fixed order, one per press: title, then receiver type, then chosen
        // classes (the done button with nothing ticked gives this toast), then a reserve time when
        // the toggle is on. None of these presses sends a post, as checked below.
        app.click(compose.findViewById(R.id.header_right_btn));
        assertEquals(compose.getString(R.string.please_input_msg_title_activity_add_msg), ShadowToast.getTextOfLatestToast());
        ((EditText) compose.findViewById(R.id.add_msg_title_et)).setText("Sports day");
        app.click(compose.findViewById(R.id.header_right_btn));
        assertEquals(compose.getString(R.string.please_input_msg_receiver_type_activity_add_msg), ShadowToast.getTextOfLatestToast());
        app.click(compose.findViewById(R.id.add_msg_receiver_class_rb));
        app.click(compose.findViewById(R.id.pick_menu_done_btn));
        app.click(compose.findViewById(R.id.header_right_btn));
        assertEquals("Please choose the classes to send to.", ShadowToast.getTextOfLatestToast());
        pickFirstClass(compose);
        app.click(compose.findViewById(R.id.add_msg_reserve_tb));
        app.click(compose.findViewById(R.id.header_right_btn));
        assertEquals(compose.getString(R.string.pls_set_reserve_activity_add_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, app.server.last("MsgDetail"));

        // A second click turns the reserve toggle off, so the next send passes every check and
        // reaches the server.
        app.click(compose.findViewById(R.id.add_msg_reserve_tb));
        submit(compose);
        assertEquals(compose.getString(R.string.code_error_post_msg_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(!compose.isFinishing());
    }

    @Test
    public void answerToAParentsReplyGoesToThatParentAlone() {
        // One inbox message, id 7. Its detail holds one reply, id 71, from user 1001.
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":0,\"msgList\":[{\"msgId\":7,\"title\":\"Sports day\","
                + "\"issueUserId\":3001,\"issueTime\":\"2026-12-10T08:00:00\",\"replyItemList\":[],\"childrenList\":[]}]}");
        app.server.answer("GET", "MsgDetail", "{\"msgId\":7,\"title\":\"Sports day\",\"issueUserId\":3001,\"issueTime\":\"2026-12-10T08:00:00\","
                + "\"replyItemList\":[{\"msgId\":71,\"issueUserId\":1001,\"issuerName\":\"Lin Mei\",\"content\":\"Can Amy come late?\","
                + "\"issueTime\":\"2026-12-10T09:00:00\"}],\"childrenList\":[]}");
        app.server.answer("GET", "MsgReceiver", "[]");
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ListView inbox = app.openMenu(main, SchoolMsgFragment.class).getView().findViewById(R.id.school_msg_list);
        // Position 1 with id 0 opens the thread of the single message.
        inbox.performItemClick(null, 1, 0);
        ReplyMsgActivity thread = (ReplyMsgActivity) app.follow(main);
        ListView replies = thread.findViewById(R.id.reply_list);
        // Pressing the row of the reply at adapter position 1 opens the composer in answer mode
        // for that reply.
        app.click(replies.getAdapter().getView(1, null, replies).findViewById(R.id.msg_reply_item_layout));
        AddMsgActivity answer = (AddMsgActivity) app.follow(thread);

        // The answer is prefilled with "Re:" followed by the thread title, and the receiver note
        // shows the name of the person who wrote the reply.
        assertEquals("Re:Sports day", ((EditText) answer.findViewById(R.id.add_msg_title_et)).getText().toString());
        assertEquals("Lin Mei", ((TextView) answer.findViewById(R.id.add_msg_receiver_note_tv)).getText().toString());
        ((EditText) answer.findViewById(R.id.add_msg_content_et)).setText("Yes, by ten.");
        submit(answer);

        String body = app.server.last("MsgDetail").body;
        // receiverType 6 with only the replier's id, plus replyMsgId 71, is how an answer reaches
        // that one parent.
        assertTrue(body, body.contains("\"receiverType\":6") && body.contains("\"receiverIdList\":[1001]")
                && body.contains("\"replyMsgId\":71") && body.contains("\"msgContent\":\"Yes, by ten.\""));
        assertTrue(answer.isFinishing());
        // Passing the composer's result back makes the thread screen finish as well.
        app.returnResult(thread, answer);
        assertTrue(thread.isFinishing());
    }
}
