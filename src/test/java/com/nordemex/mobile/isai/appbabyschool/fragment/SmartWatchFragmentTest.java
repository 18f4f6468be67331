/*
 * Tests the smart-watch chat between a parent and a child, using a server whose replies setUp
 * registers for stickers, children and message GET, POST and PUT. openChat logs in, opens the
 * watch portal and follows its message button into ParentChildMsgActivity. The tests check that
 * screen's rows and read marks, and the JSON of messages it sends. Sticker picking is tested by
 * passing the sticker screen's result back into the chat. A push is tested by handing its routed
 * intent to the open chat. The last test covers an empty send, an empty list, a failed load and
 * leaving with unsent text.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static android.app.Activity.RESULT_OK;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MsgStickerListActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.ParentChildMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.vo.MsgEmoji;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.SchoolServer;

/** The smart-watch portal and the chat with a child: messages, text and stickers, read marks, push 12. */
@RunWith(RobolectricTestRunner.class)
public class SmartWatchFragmentTest {

    static final String PARENT = AppDriver.user(1001, 2, 11, "Sunny Hill", "enableSmartWatch");
    /**
     * The first child, 5001, is the spinner's default. The sticker-free tests rely on this when
     * they check userId2 and toUserId.
     */
    private static final String CHILDREN = "[{\"userId\":5001,\"name\":\"Amy Lin\"},{\"userId\":5002,\"name\":\"Ben Lin\"}]";
    /**
     * In the sticker test, the entry with type 0 shows up as the single tab and the one with type
     * 10 as the grid's sticker.
     */
    private static final String STICKERS = "[{\"emojiId\":10,\"type\":0,\"name\":\"Animals\",\"pic\":\"tab.png\"},"
            + "{\"emojiId\":11,\"type\":10,\"name\":\"Cat\",\"pic\":\"cat.png\"}]";
    /**
     * The reply is newest first. The chat is expected to show it oldest first, so message 2 is row
     * 0 and message 3 is row 1. Message 3 from the child has a readTime the app treats as unread,
     * so only it should be marked read.
     */
    private static final String MSGS = "[{\"msgId\":3,\"fromUserId\":5001,\"toUserId\":1001,\"msg\":\"I am at school\","
            + "\"sendTime\":\"2026-12-14T08:30:00\",\"msgImageId\":0,\"readTime\":\"0001-01-01T00:00:00\"},"
            + "{\"msgId\":2,\"fromUserId\":1001,\"toUserId\":5001,\"msg\":\"Good morning\","
            + "\"sendTime\":\"2026-12-14T08:00:00\",\"msgImageId\":11,\"readTime\":\"2026-12-14T08:05:00\"}]";
    private AppDriver app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Both sticker images are copies of an app drawable, placed in the file pool so that the
        // sticker screen has real images to load.
        File pool = new File("target/watch-data/FilePools");
        pool.mkdirs();
        for (String name : new String[] {"tab.png", "cat.png"}) {
            Files.copy(new File("src/main/res/drawable/btn_stick.png").toPath(), new File(pool, name).toPath(), REPLACE_EXISTING);
        }
        app = new AppDriver(new File("target/watch-data"));
        app.server.answer("GET", "MsgEmoji", STICKERS);
        app.server.answer("GET", "Child", CHILDREN);
        app.server.answer("GET", "ParentChildMsg", MSGS);
        app.server.answer("POST", "ParentChildMsg", "{\"success\":true,\"code\":1}");
        app.server.answer("PUT", "ParentChildMsg", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Also stores the main activity, so a test can use the login's screen.
     */
    private ParentChildMsgActivity openChat() {
        main = app.login("0911000001", "[" + PARENT + "]");
        View portal = app.openMenu(main, SmartWatchFragment.class).getView();
        app.click(portal.findViewById(R.id.smart_watch_msg_view));
        return (ParentChildMsgActivity) app.follow(main);
    }

    /**
     * The match is an exact string against each PUT body, so the app's JSON must be exactly
     * {"msgId":N} with no spaces or other keys.
     */
    private boolean markedRead(long msgId) {
        for (SchoolServer.Request r : app.all("PUT", "ParentChildMsg")) {
            if (r.body.equals("{\"msgId\":" + msgId + "}")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatShowsTheConversationMarksItReadAndSendsText() throws Exception {
        ParentChildMsgActivity chat = openChat();

        assertEquals("Amy Lin", ((Spinner) chat.findViewById(R.id.children_sp)).getSelectedItem().toString());
        assertEquals("5001", app.last("GET", "ParentChildMsg").param("userId2"));
        ListView list = (ListView) chat.findViewById(R.id.parent_child_msg_list);
        // The parent's own message uses the right-hand frame, and its sticker image shows because
        // msgImageId is 11.
        View mine = row(list, 0);
        assertEquals(View.GONE, mine.findViewById(R.id.pc_msg_item_left_frame).getVisibility());
        assertEquals("Good morning", text(mine, R.id.pc_msg_item_right_msg_tv));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.pc_msg_item_right_msg_img).getVisibility());
        View childs = row(list, 1);
        assertEquals(View.GONE, childs.findViewById(R.id.pc_msg_item_right_frame).getVisibility());
        assertEquals("I am at school", text(childs, R.id.pc_msg_item_left_msg_tv));
        // sendTime is shown as year/month/day hour:minute.
        assertEquals("2026/12/14 08:30", text(childs, R.id.pc_msg_item_left_date_tv));
        assertEquals(View.GONE, childs.findViewById(R.id.pc_msg_item_left_msg_img).getVisibility());
        // only the child's unread message to the parent is marked read
        assertTrue(markedRead(3));
        assertFalse(markedRead(2));

        ((EditText) chat.findViewById(R.id.parent_child_msg_et)).setText("See you at four");
        app.click(chat.findViewById(R.id.parent_child_msg_send_btn));

        JSONObject sent = new JSONObject(app.last("POST", "ParentChildMsg").body);
        assertEquals("See you at four", sent.getString("msg"));
        assertEquals(1001, sent.getLong("fromUserId"));
        assertEquals(5001, sent.getLong("toUserId"));
        assertEquals(0, sent.getLong("msgImageId"));
        assertEquals("", ((EditText) chat.findViewById(R.id.parent_child_msg_et)).getText().toString());
        assertEquals(RESULT_OK, shadowOf(chat).getResultCode());
    }

    @Test
    public void aStickerSyncedAtLoginIsPickedAndSent() throws Exception {
        ParentChildMsgActivity chat = openChat();
        app.click(chat.findViewById(R.id.parent_child_msg_sticker_v));
        MsgStickerListActivity stickers = (MsgStickerListActivity) app.follow(chat);

        LinearLayout tabs = (LinearLayout) stickers.findViewById(R.id.stick_type_vp_activity_msg_sticker_list);
        // The type-0 entry becomes the only tab, and the other entry fills the grid.
        assertEquals(1, tabs.getChildCount());
        GridView grid = (GridView) stickers.findViewById(R.id.stick_list_gv_activity_msg_sticker_list);
        assertEquals("Cat", ((MsgEmoji) grid.getItemAtPosition(0)).name);
        grid.performItemClick(null, 0, 0);
        app.settle();
        assertTrue(stickers.isFinishing());
        // Robolectric does not hand the finished sticker screen's result to the chat by itself, so
        // the test passes its code and intent in by hand.
        shadowOf(chat).receiveResult(new Intent(chat, MsgStickerListActivity.class), shadowOf(stickers).getResultCode(),
                shadowOf(stickers).getResultIntent());
        // The chosen sticker's emojiId is kept as the pick view's tag until it is sent.
        assertEquals(11, chat.findViewById(R.id.parent_child_msg_sticker_pick_iv).getTag());

        app.click(chat.findViewById(R.id.parent_child_msg_send_btn));
        JSONObject sent = new JSONObject(app.last("POST", "ParentChildMsg").body);
        assertEquals(11, sent.getLong("msgImageId"));
        assertEquals("", sent.getString("msg"));
        // After a sticker send, the tag goes back to 0, so the next send carries no sticker.
        assertEquals(0, chat.findViewById(R.id.parent_child_msg_sticker_pick_iv).getTag());
    }

    @Test
    public void push12AddsTheNewMessageToTheOpenChat() throws Exception {
        ParentChildMsgActivity chat = openChat();
        app.server.answer("GET", "ParentChildMsg", "[{\"msgId\":4,\"fromUserId\":5001,\"toUserId\":1001,\"msg\":\"Pick me up\","
                + "\"sendTime\":\"2026-12-14T15:50:00\",\"msgImageId\":0,\"readTime\":\"0001-01-01T00:00:00\"}," + MSGS.substring(1));
        // Activities started before the push are drained, so the next started activity checked is
        // the one the push opened.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before the push are not the push's
        }

        app.push(12, 11, 0, null, "Amy: Pick me up");
        Intent routed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ParentChildMsgActivity.class.getName(), routed.getComponent().getClassName());
        // The push's intent is handed to the chat that is already open, which must reload and
        // append message 4 as its last row.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(chat, routed);
        app.settle();

        ListView list = (ListView) chat.findViewById(R.id.parent_child_msg_list);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals("Pick me up", text(row(list, 2), R.id.pc_msg_item_left_msg_tv));
        assertTrue(markedRead(4));
    }

    @Test
    public void anEmptyMessageIsRefusedUnsentTextIsConfirmedAndAFailedLoadIsShown() {
        ParentChildMsgActivity chat = openChat();
        // The request count before the empty send shows that no request went out.
        int posts = app.server.requests().size();

        app.click(chat.findViewById(R.id.parent_child_msg_send_btn));
        assertEquals("Please enter a message or choose a sticker.", toast());
        assertEquals(posts, app.server.requests().size());

        app.server.answer("GET", "ParentChildMsg", "[]");
        Spinner children = (Spinner) chat.findViewById(R.id.children_sp);
        // Selecting the second child reloads with userId2 5002. Its empty reply gives the toast
        // "No messages.".
        children.setSelection(1);
        app.settle();
        assertEquals("5002", app.last("GET", "ParentChildMsg").param("userId2"));
        assertEquals("No messages.", toast());

        // Only the request for child 5001 gets a null reply, so switching back must fail with a
        // toast starting "HTTP 404".
        app.server.answer("GET", "ParentChildMsg", "userId2=5001", null);
        children.setSelection(0);
        app.settle();
        assertTrue(toast(), toast().startsWith("HTTP 404"));

        ((EditText) chat.findViewById(R.id.parent_child_msg_et)).setText("Half a mess");
        // Back with unsent text must ask first; the chat only finishes after the positive button.
        chat.onBackPressed();
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your message has not been sent. Leave anyway?", shadowOf(quit).getMessage().toString());
        assertFalse(chat.isFinishing());
        app.click(quit.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(chat.isFinishing());
    }
}
