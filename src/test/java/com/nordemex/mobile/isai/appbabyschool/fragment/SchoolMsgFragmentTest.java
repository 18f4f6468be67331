/*
 * Drives the school-message inbox and its thread screens under Robolectric through an AppDriver
 * that logs in, opens menu entries, clicks views, follows started activities and settles pending
 * work against a scripted server. Each test first tells the server how to answer a method and
 * path, then acts on the views as a user would, then checks both what the screens show and the
 * params or body of the last matching request. setUp gives every test a fresh data folder holding
 * one sticker image and a canned answer for the unread-status delete, and tearDown stops the
 * driver. Most thread tests go through openThread, which scripts an inbox of one subject carrying
 * one reply and opens that subject.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MsgStickerListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PickPicActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MsgReadStatusActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ReplyMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.VideoPlayerActivity;
import com.nordemex.mobile.isai.appbabyschool.utils.SQLiteHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.ZyoSharePrefence;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.QiniuStorage;

@RunWith(RobolectricTestRunner.class)
public class SchoolMsgFragmentTest {

    /**
     * Teacher of school 11 with all four message flags. The first argument is the user id: 2001 is
     * the issueUserId of every subject built below, and 11 is the schoolId the inbox is checked to
     * send.
     */
    private static final String TEACHER = AppDriver.user(2001, 3, 11, "Sunny Hill",
            "enableSchoolMsg", "enableIssue", "enableReply", "enableSchoolMsgRole");
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // Stickers are looked up by file name under FilePools in the data folder, and the emoji
        // lists below name smile.png, so a real PNG is placed there before the driver is built on
        // that folder.
        File stickers = new File("target/msg-data/FilePools");
        stickers.mkdirs();
        // REPLACE_EXISTING lets a rerun overwrite the copy left in target by an earlier run
        // instead of failing.
        Files.copy(new File("src/main/res/drawable/btn_stick.png").toPath(), new File(stickers, "smile.png").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        app = new AppDriver(new File("target/msg-data"));
        // Scripted for every test, so any DELETE sent to UserMsgStatus gets a success reply and no
        // single test has to script it.
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds the JSON of one subject with no replies and no children, issued by user 2001 with
     * content "Body <msgId>". openThread splices a reply in by replacing the exact text
     * "replyItemList":[], so that substring must stay as written.
     */
    private static String subject(int msgId, String title) {
        return "{\"msgId\":" + msgId + ",\"title\":\"" + title + "\",\"content\":\"Body " + msgId
                + "\",\"issueUserId\":2001,\"issuerName\":\"Teacher Chen\",\"issueTime\":\"2026-12-10T08:00:00\","
                + "\"replyItemList\":[],\"childrenList\":[]}";
    }

    @Test
    public void inboxListsFiltersSearchesAndPages() {
        // With a page size of 2, the two-subject answer fills a whole page, so the list offers to
        // load more and the next page starts at index 2.
        ZyoSharePrefence.setValue(RuntimeEnvironment.getApplication(), "SP_KEY_LIST_PAGE_COUNT", 2);
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":2,\"msgList\":[" + subject(7, "Sports day") + ","
                + subject(8, "Picnic") + "]}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        SchoolMsgFragment inbox = app.openMenu(main, SchoolMsgFragment.class);
        View view = inbox.getView();

        ListView list = view.findViewById(R.id.school_msg_list);
        // The first subject is read from adapter position 1, not 0, because the list carries a
        // header view ahead of the subjects.
        assertEquals("Sports day", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.msg_subject_title_tv)).getText().toString());
        assertEquals("2", ((TextView) view.findViewById(R.id.un_read_msg_count_tv)).getText().toString());
        // The first load asks for all messages (unreadOnly 0) of the user's school 11.
        assertEquals("0", app.server.last("SchoolMsg").param("unreadOnly"));
        assertEquals("11", app.server.last("SchoolMsg").param("schoolId"));

        // The unread button reloads the same list with unreadOnly set to 1.
        app.click(view.findViewById(R.id.un_read_msg_btn));
        assertEquals("1", app.server.last("SchoolMsg").param("unreadOnly"));

        ((AutoCompleteTextView) view.findViewById(R.id.school_msg_search_et)).setText("picnic");
        app.click(view.findViewById(R.id.school_msg_search_btn));
        assertEquals("picnic", app.server.last("SchoolMsg").param("keyword"));
        // A search both sends the keyword and saves it as the newest entry of the SQLite search
        // history, so it is at index 0.
        assertEquals("picnic", SQLiteHelper.getInstance(main).getSearchHistoryList().get(0));

        // The last row is the load-more footer. The server answers every GET with the same two
        // subjects, so page two adds two more: 2 + 2 = 4 rows once header and footer are taken
        // away.
        app.click(list.getAdapter().getView(list.getCount() - 1, null, list));
        assertEquals("2", app.server.last("SchoolMsg").param("startIdx"));
        assertEquals(4, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        Spinner replied = view.findViewById(R.id.search_msg_type_spinner);
        // Selecting index 1 of the type spinner reloads with isReplyParent 1. settle lets the
        // selection callback and its request run before the last request is read.
        replied.setSelection(1);
        app.settle();
        assertEquals("1", app.server.last("SchoolMsg").param("isReplyParent"));
    }

    /**
     * A parent of the same school 11 who may read and reply but has neither the issue flag nor the
     * role flag. Its id 1001 shows up in the uploaded photo key.
     */
    private static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSchoolMsg", "enableReply");

    /** Opens subject 7 from the inbox; its thread holds one reply. */
    private ReplyMsgActivity openThread(String user) {
        // Scripts an inbox holding only subject 7, its detail with one reply spliced into
        // replyItemList, and a receiver list where one of two receivers has read it.
        app.server.answer("GET", "SchoolMsg", "{\"unReadCount\":0,\"msgList\":[" + subject(7, "Sports day") + "]}");
        app.server.answer("GET", "MsgDetail", subject(7, "Sports day").replace("\"replyItemList\":[]",
                "\"replyItemList\":[{\"msgId\":71,\"issueUserId\":1002,\"issuerName\":\"Wang Li\",\"content\":\"We will come\",\"issueTime\":\"2026-12-10T09:00:00\"}]"));
        app.server.answer("GET", "MsgReceiver", "[{\"receiverName\":\"Lin Mei\",\"read\":true},{\"receiverName\":\"Wang Li\",\"read\":false}]");
        MainActivity main = app.login("0911000001", "[" + user + "]");
        ListView list = app.openMenu(main, SchoolMsgFragment.class).getView().findViewById(R.id.school_msg_list);
        // Position 1 is the first subject because of the header row. follow returns the activity
        // that the main screen started.
        list.performItemClick(null, 1, 0);
        return (ReplyMsgActivity) app.follow(main);
    }

    @Test
    public void threadShowsTheRepliesAndSendsATextReply() {
        // A reply is sent as a POST to MsgDetail, so the answer is scripted before the thread
        // opens.
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        ReplyMsgActivity thread = openThread(PARENT);

        ListView replies = thread.findViewById(R.id.reply_list);
        // Row 0 of the thread list is the subject itself, so the single reply is at row 1.
        View reply = replies.getAdapter().getView(1, null, replies);
        assertEquals("We will come", ((TextView) reply.findViewById(R.id.msg_reply_content_tv)).getText().toString());
        assertEquals("7", app.server.last("MsgDetail").param("msgId"));

        ((EditText) thread.findViewById(R.id.reply_msg_et)).setText("See you there");
        // The header's right button sends the reply only after a confirmation dialog. settle lets
        // the POST finish before its body is read.
        app.click(thread.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        String body = app.server.last("MsgDetail").body;
        // The reply names its subject through parentId 7 and carries the typed text. A success
        // answer closes the thread.
        assertTrue(body, body.contains("\"parentId\":7") && body.contains("\"msgContent\":\"See you there\""));
        assertTrue(thread.isFinishing());
    }

    @Test
    public void stickerSyncedAtStartIsPickedAndSent() {
        // Two emoji entries share the image file: id 1 of type 0 and id 11 of type 1. The picker
        // grid later holds a single item, which is sent as 11.
        app.server.answer("GET", "MsgEmoji", "[{\"emojiId\":1,\"type\":0,\"name\":\"Faces\",\"pic\":\"smile.png\"},"
                + "{\"emojiId\":11,\"type\":1,\"name\":\"Smile\",\"pic\":\"smile.png\"}]");
        app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
        ReplyMsgActivity thread = openThread(PARENT);
        // Once the thread is open, any later MsgEmoji request gets an empty list. The sticker in
        // the grid must therefore come from what was fetched at start.
        app.server.answer("GET", "MsgEmoji", "[]");

        app.click(thread.findViewById(R.id.reply_sticker_v));
        MsgStickerListActivity stickers = (MsgStickerListActivity) app.follow(thread);
        android.widget.GridView grid = stickers.findViewById(R.id.stick_list_gv_activity_msg_sticker_list);
        assertEquals(1, grid.getCount());
        // Picking a sticker finishes the picker, and returnResult passes its result back to the
        // thread. No text is typed, so the sticker alone makes the reply valid.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        app.settle();
        assertTrue(stickers.isFinishing());
        app.returnResult(thread, stickers);

        app.click(thread.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertTrue(app.server.last("MsgDetail").body, app.server.last("MsgDetail").body.contains("\"msgEmojiId\":11"));
    }

    @Test
    public void photoFromTheGalleryIsUploadedToQiniuAndItsKeySent() throws Exception {
        // The storage server keeps uploads under target/qiniu/files. It is stopped in finally so
        // that a failed assertion does not leave it running for later tests.
        QiniuStorage qiniu = new QiniuStorage(new File("target/qiniu/files"));
        qiniu.start();
        try {
            AppDriver.galleryPhoto();
            // The thread asks QiniuUpToken for a token and names the key it will upload to; that
            // param is compared with the stored key below.
            app.server.answer("GET", "QiniuUpToken", AppDriver.qiniuToken());
            app.server.answer("POST", "MsgDetail", "{\"success\":true,\"code\":1}");
            ReplyMsgActivity thread = openThread(PARENT);

            app.click(thread.findViewById(R.id.add_pic_btn));
            PickPicActivity gallery = (PickPicActivity) app.follow(thread);
            android.widget.GridView grid = gallery.findViewById(R.id.pick_pic_gv);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            app.click(gallery.findViewById(R.id.header_right_btn));
            app.returnResult(thread, gallery);

            ((EditText) thread.findViewById(R.id.reply_msg_et)).setText("Our photo");
            app.click(thread.findViewById(R.id.header_right_btn));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Upload and post happen in turn, so the test waits until the last MsgDetail request
            // is a POST instead of settling just once.
            app.until(() -> app.server.last("MsgDetail").method.equals("POST"));

            assertEquals(1, qiniu.keys().size());
            String key = qiniu.keys().get(0);
            // The key starts with image_as0_sid11_uid1001_, which carries school 11 and user 1001
            // of PARENT. The same key must be the only upload, the token's targetKey and the sole
            // entry of msgReplyPicList.
            assertTrue(key, key.startsWith("image_as0_sid11_uid1001_"));
            assertEquals(key, app.server.last("QiniuUpToken").param("targetKey"));
            assertTrue(app.server.last("MsgDetail").body, app.server.last("MsgDetail").body.contains("\"msgReplyPicList\":[\"" + key + "\"]"));
        } finally {
            qiniu.stop();
        }
    }

    @Test
    public void directorSeesWhoReadItAndDeletesIt() {
        // This user has enableSchoolMsg but not enableReply. The subject row offers this user the
        // read status and the delete button.
        ReplyMsgActivity thread = openThread(AppDriver.user(3001, 4, 11, "Sunny Hill", "enableSchoolMsg"));
        app.server.answer("DELETE", "MsgDetail", "{\"success\":true,\"code\":1}");
        ListView replies = thread.findViewById(R.id.reply_list);
        View subject = replies.getAdapter().getView(0, null, replies);

        // "Read by 1" counts the one receiver scripted with read true. The unread count on the
        // status screen is 1 for the other receiver.
        assertEquals("Read by 1", ((TextView) subject.findViewById(R.id.msg_subject_read_status_btn)).getText().toString());
        app.click(subject.findViewById(R.id.msg_subject_read_status_btn));
        MsgReadStatusActivity status = (MsgReadStatusActivity) app.follow(thread);
        assertEquals("Unread (1)", ((TextView) status.findViewById(R.id.msg_read_status_unread_count_tv)).getText().toString());
        ListView readers = status.findViewById(R.id.msg_read_status_list);
        assertEquals("Lin Mei", ((TextView) readers.getAdapter().getView(0, null, readers).findViewById(R.id.msg_read_status_item_user_name_tv)).getText().toString());
        // The view-unread button refills the same readers list, so position 0 now shows the
        // receiver scripted with read false.
        app.click(status.findViewById(R.id.msg_read_status_view_unread_btn));
        assertEquals("Wang Li", ((TextView) readers.getAdapter().getView(0, null, readers).findViewById(R.id.msg_read_status_item_user_name_tv)).getText().toString());

        app.click(subject.findViewById(R.id.msg_subject_delete_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        // Deleting sends DELETE to MsgDetail with msgId 7 after confirmation and closes the thread
        // once it succeeds.
        assertEquals("DELETE", app.server.last("MsgDetail").method);
        assertEquals("7", app.server.last("MsgDetail").param("msgId"));
        assertTrue(thread.isFinishing());
    }

    @Test
    public void emptyReplyIsRefusedAndAFailedDeleteShown() {
        ReplyMsgActivity thread = openThread(AppDriver.user(3001, 4, 11, "Sunny Hill", "enableSchoolMsg", "enableReply"));
        // The delete is scripted to fail, so the thread must show the failure toast and stay open.
        app.server.answer("DELETE", "MsgDetail", "{\"success\":false,\"code\":0}");

        // With the reply box empty, send only toasts. The last MsgDetail request is still the GET
        // made when the thread opened, so nothing was posted.
        app.click(thread.findViewById(R.id.header_right_btn));
        assertEquals(thread.getString(R.string.please_input_msg_activity_reply_msg), ShadowToast.getTextOfLatestToast());
        assertEquals("GET", app.server.last("MsgDetail").method);

        ListView replies = thread.findViewById(R.id.reply_list);
        app.click(replies.getAdapter().getView(0, null, replies).findViewById(R.id.msg_subject_delete_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals(thread.getString(R.string.delete_msg_fail_activity_reply_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(!thread.isFinishing());
    }

    /** Opens the video of a message, as its thread opens it, on a parent's device; returns its Save button. */
    private Button openVideo(String name) {
        // External storage is set to mounted before the player starts, so the Save path is not
        // refused for lack of storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.login("0911000001", "[" + PARENT + "]");
        // Starts the player directly with one title and one file name, the extras a thread passes
        // when it opens a video.
        VideoPlayerActivity player = app.start(VideoPlayerActivity.class, new Intent()
                .putExtra(VideoPlayerActivity.EXTRA_NAME_TITLES, new String[] {"Trip"})
                .putExtra(VideoPlayerActivity.EXTRA_NAME_IMAGES, new String[] {name}));
        return player.findViewById(R.id.image_gallery_save_btn);
    }

    @Test
    public void aMessagesVideoIsSavedWholeAfterAnEarlierSaveWasCancelled() throws Exception {
        // Writes a 5000-byte file of zeros into FilePools under the name given to the player.
        Files.write(new File("target/msg-data/FilePools/video_clip").toPath(), new byte[5000]);
        Button save = openVideo("video_clip");
        app.click(save);
        app.yes();
        // The negative button of the latest dialog cancels the first save after it has been
        // confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();

        // A second save must write the file whole. The toast ends with the saved path after its
        // colon, and that file must be 5000 bytes long, with Save enabled again.
        app.click(save);
        app.yes();
        assertTrue(save.isEnabled());
        String saved = ShadowToast.getTextOfLatestToast();
        assertEquals(5000, new File(saved.substring(saved.indexOf(':') + 1)).length());
    }

    @Test
    public void aVideoThatCannotBeFetchedIsReportedAndCanBeSavedAgain() {
        // No file by this name is written, so the fetch fails, "Failed to save." is toasted and
        // Save is left enabled for another try.
        Button save = openVideo("video_gone");
        app.click(save);
        app.yes();
        assertEquals("Failed to save.", ShadowToast.getTextOfLatestToast());
        assertTrue(save.isEnabled());
    }

    @Test
    public void aPlayerOpenedWithNoVideoCanBeLeft() {
        // Builds the player from an empty intent and runs its whole lifecycle through destroy. The
        // test passes as long as no step throws.
        Robolectric.buildActivity(VideoPlayerActivity.class, new Intent()).setup().pause().stop().destroy();
    }
}
