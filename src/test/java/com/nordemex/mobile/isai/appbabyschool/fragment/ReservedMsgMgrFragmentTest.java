/*
 * Checks the reserved-message manager for a teacher. The list shows scheduled messages fetched
 * with withNotApproved=1, and a tap opens one in AddMsgActivity. Saving or deleting there sends a
 * PUT or DELETE on ReservedMsg to the fake server. setUp answers MsgTarget with target 101, which
 * is the receiver of the one fixture message. Tests wait with app.until, either on the last
 * ReservedMsg request or on the edit screen finishing, before asserting on what was sent.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.activity.AddMsgActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReservedMsgMgrFragmentTest {

    private static final String TEACHER = Screens.user(2001, 3, 11, "enableReserveSchoolMsg");
    /**
     * One scheduled message, msgId 31, not yet approved (approved 0) and addressed to receiver 101
     * given as the string "101"; the PUT test expects it back as a number array.
     */
    private static final String RESERVED = "[{\"msgId\":31,\"title\":\"Field trip\",\"content\":\"Bring lunch\",\"issueUserId\":2001,"
            + "\"issuerName\":\"Teacher Chen\",\"issueTime\":\"2026-12-10T08:00:00\",\"reserveTime\":\"2030-01-15T09:30:00\","
            + "\"isReserved\":1,\"approved\":0,\"receiverType\":1,\"receiverIdList\":\"101\",\"replyMsg_id\":0,"
            + "\"replyItemList\":[],\"childrenList\":[]}]";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Target 101 matches receiverIdList in RESERVED.
        app.server.answer("GET", "MsgTarget", "[{\"targetId\":101,\"targetName\":\"Sunflower class\"}]");
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens menu 14 and taps its first message. */
    private AddMsgActivity openFirst(MainActivity main) {
        ListView list = app.openMenu(main, ReservedMsgMgrFragment.class).getView().findViewById(R.id.msg_review_list);
        // Position 1 is the first message, as in the list test.
        list.performItemClick(null, 1, 0);
        return (AddMsgActivity) app.follow(main);
    }

    @Test
    public void scheduledMessageIsListedEditedAndPut() {
        app.server.answer("GET", "ReservedMsg", RESERVED);
        app.server.answer("PUT", "ReservedMsg", "{\"success\":true,\"code\":23}");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        ReservedMsgMgrFragment reserved = app.openMenu(main, ReservedMsgMgrFragment.class);
        ListView list = reserved.getView().findViewById(R.id.msg_review_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Field trip", ((TextView) row.findViewById(R.id.msg_subject_title_tv)).getText().toString());
        // approved 0 makes the row show the wait-approve string.
        assertEquals(main.getString(R.string.wait_approve_fragment_reserved_msg_msg),
                ((TextView) row.findViewById(R.id.msg_subject_children_name_tv)).getText().toString());
        assertEquals("1", app.server.last("ReservedMsg").param("withNotApproved"));

        list.performItemClick(null, 1, 0);
        AddMsgActivity edit = (AddMsgActivity) app.follow(main);
        EditText title = (EditText) edit.findViewById(R.id.add_msg_title_et);
        assertEquals("Field trip", title.getText().toString());
        // A message with isReserved 1 opens with the reserve toggle on, and reserveTime is shown
        // as yyyy/MM/dd HH:mm.
        assertTrue(((ToggleButton) edit.findViewById(R.id.add_msg_reserve_tb)).isChecked());
        assertEquals("2030/01/15 09:30", ((TextView) edit.findViewById(R.id.add_msg_set_reserve_time_btn)).getText().toString());
        title.setText("Field trip to the zoo");
        // Saving asks for confirmation first; only the positive button sends the PUT.
        app.click(edit.findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(() -> app.server.last("ReservedMsg").method.equals("PUT"));

        String body = app.server.last("ReservedMsg").body;
        // The body uses msgTitle for the edited title, turns the receiver string into [101] and
        // sends reserveTime back in the form it arrived, seconds included. The body is the
        // assertion message, so a failure prints it.
        assertTrue(body, body.contains("\"msgId\":31") && body.contains("\"msgTitle\":\"Field trip to the zoo\"")
                && body.contains("\"receiverIdList\":[101]") && body.contains("\"reserveTime\":\"2030-01-15T09:30:00\""));
        assertTrue(edit.isFinishing());
        // Handing the result back to MainActivity reloads the list, so the last ReservedMsg
        // request is a GET again.
        app.returnResult(main, edit);
        assertEquals("GET", app.server.last("ReservedMsg").method);
    }

    @Test
    public void scheduledMessageIsDeletedAfterConfirmingAndAFailureShown() {
        app.server.answer("GET", "ReservedMsg", RESERVED);
        // A success false answer must show the failure toast and leave the edit screen open.
        app.server.answer("DELETE", "ReservedMsg", "{\"success\":false,\"code\":0}");
        AddMsgActivity edit = openFirst(app.login("0922000002", "[" + TEACHER + "]"));

        app.click(edit.findViewById(R.id.add_msg_del_reserved_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(() -> app.server.last("ReservedMsg").method.equals("DELETE"));
        app.settle();
        assertEquals(edit.getString(R.string.del_reserved_msg_fail_activity_add_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Registering DELETE again replaces the failing answer for the second attempt.
        app.server.answer("DELETE", "ReservedMsg", "{\"success\":true,\"code\":1}");
        app.click(edit.findViewById(R.id.add_msg_del_reserved_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.until(edit::isFinishing);

        // The message is deleted by msgId sent as a query parameter.
        assertEquals("31", app.server.last("ReservedMsg").param("msgId"));
        assertEquals(edit.getString(R.string.del_reserved_msg_done_activity_add_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyListIsTold() {
        app.server.answer("GET", "ReservedMsg", "[]");
        MainActivity main = app.login("0922000002", "[" + TEACHER + "]");
        app.openMenu(main, ReservedMsgMgrFragment.class);

        // An empty array yields the no-reserved-message toast when the screen opens.
        assertEquals(main.getString(R.string.no_reserved_msg_fragment_reserved_msg_msg), ShadowToast.getTextOfLatestToast());
    }
}
