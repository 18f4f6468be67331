/*
 * Drives the push-record history screen end to end against a fake server. Each test primes answers
 * per HTTP method and resource, logs in a parent and opens the screen from the menu. It then
 * checks both what the list and detail screens show and which request the app sent last. The first
 * two tests share the RECORDS fixture: one unread record (log 501) and one already-read record
 * (log 502) that points at exam room 77.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.Screens;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.PushRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushRecordFragmentTest {

    /**
     * A parent whose id, 1001, is the userId that the list request must carry.
     */
    private static final String PARENT = Screens.user(1001, 2, 11, "enableSchoolMsg");
    /**
     * The zero-like readTime of record 501 is what makes its row show the unread icon, while
     * record 502 has a real readTime. Record 502's targetId 77 becomes the examRoomId of the
     * ExamRoom lookup in the second test.
     */
    private static final String RECORDS = "[{\"log_id\":501,\"targetId\":0,\"targetType\":11,\"alert\":\"New info share\","
            + "\"logTime\":\"2026/12/10 08:00:00\",\"readTime\":\"0001-01-01T00:00:00\"},"
            + "{\"log_id\":502,\"targetId\":77,\"targetType\":20,\"alert\":\"New exam\","
            + "\"logTime\":\"2026/12/11 09:00:00\",\"readTime\":\"2026-12-11T10:00:00\"}]";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Registered before every test so that a DELETE to UserMsgStatus gets a success reply if
        // the app sends one during the flow.
        app.server.answer("DELETE", "UserMsgStatus", "{\"success\":true,\"code\":1}");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void recordIsMarkedReadAndOpenedAndTickedOnesDeleted() {
        app.server.answer("GET", "MsgPushRecord", RECORDS);
        app.server.answer("PUT", "MsgPushRecord", "{\"success\":true,\"code\":1}");
        // The delete answer is the list left after removing 501. The substring from record 502 to
        // the end keeps RECORDS' closing bracket, so prepending "[" gives a one-element array.
        app.server.answer("DELETE", "MsgPushRecord", "[" + RECORDS.substring(RECORDS.indexOf("{\"log_id\":502")));
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        PushRecordFragment history = app.openMenu(main, PushRecordFragment.class);
        assertEquals("1001", app.server.last("MsgPushRecord").param("userId"));
        ListView list = history.getView().findViewById(R.id.push_record_list);
        // Adapter position 1 holds record 501, as the subject check shows. The final count
        // subtracts header and footer views for the same reason.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("New info share", text(row, R.id.msg_subject_user_name_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.push_record_read_status_iv).getVisibility());

        // Opening a record starts the detail screen and also sends a PUT with logId 501. The
        // detail screen trims logTime to minutes behind a "Received: " prefix.
        list.performItemClick(row, 1, 0);
        PushRecordDetailActivity detail = (PushRecordDetailActivity) app.follow(main);
        assertEquals("New info share", ((TextView) detail.findViewById(R.id.weather_detail_tv)).getText().toString());
        assertEquals("Received: 2026/12/10 08:00", ((TextView) detail.findViewById(R.id.weather_date_tv)).getText().toString());
        assertEquals("PUT", app.server.last("MsgPushRecord").method);
        assertTrue(app.server.last("MsgPushRecord").body.contains("\"logId\":501"));
        // A fresh row is built from the adapter because the earlier one was made before the read
        // state changed; the unread icon is now GONE.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.push_record_read_status_iv).getVisibility());

        // Ticking record 501's checkbox and then confirming the header button's dialog sends one
        // DELETE with logId=501.
        app.click(list.getAdapter().getView(1, null, list).findViewById(R.id.push_record_check_iv));
        app.click(history.getView().findViewById(R.id.header_right_btn));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // until waits for the DELETE to be the last MsgPushRecord request, and settle lets its
        // answer reach the list before the list is read.
        app.until(() -> app.server.last("MsgPushRecord").method.equals("DELETE"));
        app.settle();
        assertEquals("501", app.server.last("MsgPushRecord").param("logId"));
        // Only record 502 is left after the answer, so position 1 now shows "New exam" and the
        // record count is 1.
        assertEquals("New exam", text(list.getAdapter().getView(1, null, list), R.id.msg_subject_user_name_tv));
        assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void examRoomRecordShowsTheExamRoom() {
        app.server.answer("GET", "MsgPushRecord", RECORDS);
        app.server.answer("GET", "ExamRoom", "{\"name\":\"Math quiz\",\"examTime\":40,\"roomId\":3,\"startDate\":\"2026/12/20 09:00\","
                + "\"endDate\":\"2026/12/20 10:00\",\"showAnsDate\":\"2026/12/21 09:00\"}");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        ListView list = app.openMenu(main, PushRecordFragment.class).getView().findViewById(R.id.push_record_list);

        // Position 2 is record 502. Its targetId 77 is sent as examRoomId, and the detail screen
        // titles itself "New Exam" and lists the room's name and exam time.
        list.performItemClick(null, 2, 1);
        PushRecordDetailActivity detail = (PushRecordDetailActivity) app.follow(main);

        assertEquals("77", app.server.last("ExamRoom").param("examRoomId"));
        assertEquals("New Exam", ((TextView) detail.findViewById(R.id.header_title_tv)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.weather_detail_tv)).getText().toString().startsWith("Exam: Math quiz\nExam time: 40"));
        // Opening this already-read record sends no PUT, so the last MsgPushRecord request is
        // still the list GET.
        assertEquals("GET", app.server.last("MsgPushRecord").method);
    }

    @Test
    public void deletingNothingIsRefusedAndAnEmptyHistoryTold() {
        app.server.answer("GET", "MsgPushRecord", "[]");
        MainActivity main = app.login("0911000001", "[" + PARENT + "]");
        PushRecordFragment history = app.openMenu(main, PushRecordFragment.class);
        // An empty array answer shows the no_data toast as soon as the screen opens.
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());

        // With nothing ticked, the delete button shows a prompt toast instead of a dialog, and no
        // DELETE request is sent.
        app.click(history.getView().findViewById(R.id.header_right_btn));
        assertEquals(main.getString(R.string.please_select_fragment_push_record), ShadowToast.getTextOfLatestToast());
        assertEquals("GET", app.server.last("MsgPushRecord").method);
    }
}
