/*
 * Tests the director's review screens. MsgReviewFragment lists subjects with reviewType 1 and
 * approves the ticked ones by POST MsgReview, then reloads with a GET; ReplyReviewFragment lists
 * replies with reviewType 2 and deletes a rejected one by DELETE MsgDetail, dropping its row. The
 * third test covers an empty list and pressing approve with nothing ticked. Rows are built from
 * the adapter, where the first message sits at position 1.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.activity.AuditDetailActivity;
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
public class MsgReviewFragmentTest {

    private static final String DIRECTOR = Screens.user(3001, 4, 11, "enableReviewSubject", "enableReviewReply");
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Builds one message as raw JSON by concatenation, so title and content must not hold quotes
     * or backslashes. Each message names two receivers, hence "2 recipients", and has empty reply
     * and children lists.
     */
    private static String waiting(int msgId, String title, String content) {
        return "{\"msgId\":" + msgId + ",\"title\":\"" + title + "\",\"content\":\"" + content + "\",\"issueUserId\":2001,"
                + "\"issuerName\":\"Teacher Chen\",\"issueTargetUser_nm\":\"Lin Mei\",\"issueTime\":\"2026-12-10T08:00:00\","
                + "\"receiveNameList\":[\"Sunflower class\",\"Rose class\"],\"replyItemList\":[],\"childrenList\":[]}";
    }

    private ListView list(MsgReviewFragment review) {
        return review.getView().findViewById(R.id.msg_review_list);
    }

    @Test
    public void tickedSubjectsAreApprovedAndTheirRecipientsShown() {
        app.server.answer("GET", "MsgReview", "[" + waiting(41, "Sports day", "Wear trainers") + "," + waiting(42, "Picnic", "Bring lunch") + "]");
        app.server.answer("POST", "MsgReview", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        MsgReviewFragment review = app.openMenu(main, MsgReviewFragment.class);
        assertEquals("1", app.server.last("MsgReview").param("reviewType"));
        ListView list = list(review);
        // Position 2 is the second message, msgId 42.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Picnic", ((TextView) row.findViewById(R.id.msg_subject_title_tv)).getText().toString());
        assertEquals("2 recipients", ((TextView) row.findViewById(R.id.msg_subject_publishto_btn)).getText().toString());

        app.click(row.findViewById(R.id.msg_subject_publishto_btn));
        AuditDetailActivity recipients = (AuditDetailActivity) app.follow(main);
        ListView names = recipients.findViewById(R.id.msg_review_receiver_list);
        // The receiver list also has one row before the names, so position 2 is the second name.
        assertEquals("Rose class", names.getItemAtPosition(2));

        // Ticks only message 42, so the POST must carry [42] and not 41.
        app.click(row.findViewById(R.id.msg_review_check_iv));
        app.click(review.getView().findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the POST exists and the last MsgReview request is a GET again, that is,
        // until the list was reloaded after approval.
        app.until(() -> app.last("POST", "MsgReview") != null && app.server.last("MsgReview").method.equals("GET"));

        String body = app.last("POST", "MsgReview").body;
        assertTrue(body, body.contains("\"msgId\":[42]") && body.contains("\"userId\":3001"));
        assertEquals("GET", app.server.last("MsgReview").method);
    }

    @Test
    public void rejectedReplyIsDeletedFromTheList() {
        app.server.answer("GET", "MsgReview", "[" + waiting(51, "Sports day", "Can we bring a ball?") + "]");
        app.server.answer("DELETE", "MsgDetail", "{\"success\":true,\"code\":1}");
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        ReplyReviewFragment review = app.openMenu(main, ReplyReviewFragment.class);
        assertEquals("2", app.server.last("MsgReview").param("reviewType"));
        ListView list = list(review);
        View row = list.getAdapter().getView(1, null, list);
        // Reply content gets a "Reply: " prefix, and the poster line uses issueTargetUser_nm, not
        // issuerName.
        assertEquals("Reply: Can we bring a ball?", ((TextView) row.findViewById(R.id.msg_subject_content_tv)).getText().toString());
        assertEquals("Posted by Lin Mei", ((TextView) row.findViewById(R.id.msg_ori_issuer_name_tv)).getText().toString());

        app.click(row.findViewById(R.id.msg_subject_delete_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the DELETE to reach the server; settle then lets the list drop the row.
        app.until(() -> app.server.last("MsgDetail") != null);
        app.settle();

        assertEquals("DELETE", app.server.last("MsgDetail").method);
        assertEquals("51", app.server.last("MsgDetail").param("msgId"));
        // Data rows are the count less header and footer views; none remain.
        assertEquals(0, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void approvingNothingIsRefusedAndAnEmptyListTold() {
        app.server.answer("GET", "MsgReview", "[]");
        MainActivity main = app.login("0933000003", "[" + DIRECTOR + "]");
        MsgReviewFragment review = app.openMenu(main, MsgReviewFragment.class);
        // An empty answer is reported with the no_data toast.
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        app.click(review.getView().findViewById(R.id.header_right_btn));
        assertEquals(main.getString(R.string.please_select_approve_item), ShadowToast.getTextOfLatestToast());
        // The last request is still the first GET, so nothing was posted.
        assertEquals("GET", app.server.last("MsgReview").method);
    }
}
