/*
 * Tests the child alarm and schedule screens opened from the smart-watch portal. Each screen swaps
 * a list fragment and an editor fragment in one container, so shown reads whichever fragment
 * currently fills it. Rows and the list's header button lead to the editor, and the editor's
 * header button saves. Saves are PUTs to UserAlarm or UserSchedule; sent checks each body for the
 * parent's id and token and a single entry. The asserts show that each entry's action is 1 for an
 * edit, 2 for a new item and 3 for a delete. Refusals are checked by toast text and by no PUT
 * having been recorded.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.text;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserAlarmActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.UserScheduleActivity;
import com.nordemex.mobile.isai.appbabyschool.view.AlarmTimePickerDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A child's watch alarms and schedules: the lists, editing, adding and deleting, and the editors' rules. */
@RunWith(RobolectricTestRunner.class)
public class UserAlarmScheduleTest {

    /**
     * Two children: Amy, 5001, with one alarm repeating Monday and Friday and one schedule, and
     * Ben, 5002, with neither; the spinner lists them in this order.
     */
    private static final String CHILDREN = "[{\"userId\":5001,\"name\":\"Amy Lin\","
            + "\"alarmArray\":[{\"alarmId\":21,\"alarmName\":\"Wake up\",\"alarmTime\":\"2026-12-14T07:00:00\",\"repeatMon\":1,\"repeatFri\":1}],"
            + "\"scheduleArray\":[{\"scheduleId\":31,\"scheduleName\":\"Swimming\",\"location\":\"City pool\",\"note\":\"Bring a towel\","
            + "\"startDate\":\"2026-12-19T09:00:00\",\"endDate\":\"2026-12-19T11:30:00\",\"notifyBefore\":30}]},"
            + "{\"userId\":5002,\"name\":\"Ben Lin\",\"alarmArray\":[],\"scheduleArray\":[]}]";
    /**
     * Success reply shared by both save endpoints; some tests answer null instead to make a save
     * fail.
     */
    private static final String SAVED = "{\"success\":true,\"code\":1}";
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver(new File("target/no-data"));
        // Registered for every test; a test replaces a reply by answering the same method and name
        // again.
        app.server.answer("GET", "Child", CHILDREN);
        app.server.answer("PUT", "UserAlarm", SAVED);
        app.server.answer("PUT", "UserSchedule", SAVED);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Opens the smart-watch portal from the side menu and taps one of its rows. */
    private FragmentActivity openFromPortal(int rowId) {
        // Logs in with the parent from SmartWatchFragmentTest, opens the portal fragment, taps the
        // row with that id and returns the activity the tap started.
        MainActivity main = app.login("0911000001", "[" + SmartWatchFragmentTest.PARENT + "]");
        View portal = app.openMenu(main, SmartWatchFragment.class).getView();
        app.click(portal.findViewById(rowId));
        return (FragmentActivity) app.follow(main);
    }

    private static View shown(FragmentActivity host, int containerId) {
        // List and editor share the container, so after any switch the view must be fetched again
        // rather than reused.
        Fragment fragment = host.getSupportFragmentManager().findFragmentById(containerId);
        return fragment.getView();
    }

    private View row(View screen, int listId, int position) {
        // AppDriver.row supplies the row view at that position, both for reading and for tapping.
        return AppDriver.row((ListView) screen.findViewById(listId), position);
    }

    private void tapRow(View screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // The row view, the position and the id all use the same index.
        list.performItemClick(row(screen, listId, position), position, position);
        app.settle();
    }

    private void setTime(View field, int hour, int minute) {
        app.click(field);
        // The field's click must leave a TimePickerDialog as the latest dialog; the time is set on
        // it and OK pressed so the field receives the value.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        app.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void setDate(View field, int year, int month, int day) {
        app.click(field);
        // Month is zero-based as in DatePickerDialog, so 11 means December.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        app.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private JSONObject sent(String name, String list) throws Exception {
        // Reads the body of the last PUT to that endpoint; it throws if no such PUT was recorded.
        JSONObject body = new JSONObject(app.last("PUT", name).body);
        assertEquals(1001, body.getLong("updateUserId"));
        assertEquals("tk1001", body.getString("apiToken"));
        // Every save in these tests carries exactly one entry in its list.
        assertEquals(1, body.getJSONArray(list).length());
        return body;
    }

    @Test
    public void anAlarmIsEditedOnTheChildsWatch() throws Exception {
        UserAlarmActivity alarms = (UserAlarmActivity) openFromPortal(R.id.smart_watch_set_alram_view);
        View list = shown(alarms, R.id.user_alarm_fragment);

        assertEquals("Alarms", text(list, R.id.header_title_tv));
        // The spinner starts on the first child, Amy.
        assertEquals("Amy Lin", ((Spinner) list.findViewById(R.id.children_sp)).getSelectedItem().toString());
        View alarm = row(list, R.id.user_alarm_list, 0);
        assertEquals("07:00", text(alarm, R.id.user_alarm_item_time_tv));
        // Amy's alarm has repeatMon and repeatFri set, and the row joins those days with 、.
        assertEquals("Mon、Fri", text(alarm, R.id.user_alarm_item_repeat_tv));
        assertEquals("Wake up", text(alarm, R.id.user_alarm_item_note_tv));

        tapRow(list, R.id.user_alarm_list, 0);
        View editor = shown(alarms, R.id.user_alarm_fragment);
        assertEquals("Edit Alarm", text(editor, R.id.header_title_tv));
        assertEquals("07:00", text(editor, R.id.user_alarm_editor_set_alarm_tv));
        assertEquals("Wake up", text(editor, R.id.user_alarm_editor_name_et));
        // 06:45 replaces 07:00, and the save below keeps the alarm's original date with the new
        // hour and minute.
        setTime(editor.findViewById(R.id.user_alarm_editor_set_alarm_tv), 6, 45);
        // Day buttons toggle: Friday, already set, is cleared, Saturday is set, and Monday is left
        // as it was.
        app.click(editor.findViewById(R.id.user_alarm_editor_repeat_fri_view));
        app.click(editor.findViewById(R.id.user_alarm_editor_repeat_sat_view));
        ((EditText) editor.findViewById(R.id.user_alarm_editor_name_et)).setText("Get up");
        app.click(editor.findViewById(R.id.header_right_btn));

        JSONObject body = sent("UserAlarm", "alarmList");
        assertEquals(5001, body.getLong("alarmUserId"));
        JSONObject saved = body.getJSONArray("alarmList").getJSONObject(0);
        assertEquals(21, saved.getLong("alarmId"));
        // An edit of an existing alarm is sent as action 1 with that alarm's alarmId.
        assertEquals(1, saved.getInt("action"));
        assertEquals("2026-12-14T06:45:00", saved.getString("alarmTime"));
        assertEquals("Get up", saved.getString("alarmName"));
        assertEquals(1, saved.getInt("repeatMon"));
        assertEquals(0, saved.getInt("repeatFri"));
        assertEquals(1, saved.getInt("repeatSat"));
        assertEquals("Done.", toast());
        // After a successful save, the list fragment is back in the container.
        assertTrue(alarms.getSupportFragmentManager().findFragmentById(R.id.user_alarm_fragment) instanceof UserAlarmActivityFragment);
    }

    @Test
    public void aNewAlarmNeedsADayAndAnAlarmIsDeleted() throws Exception {
        UserAlarmActivity alarms = (UserAlarmActivity) openFromPortal(R.id.smart_watch_set_alram_view);
        View list = shown(alarms, R.id.user_alarm_fragment);
        ((Spinner) list.findViewById(R.id.children_sp)).setSelection(1);
        // Selecting index 1, Ben, reloads the list from his empty alarmArray.
        app.settle();
        assertEquals(0, ((ListView) list.findViewById(R.id.user_alarm_list)).getCount());

        // The list's header button opens the editor for a new alarm.
        app.click(list.findViewById(R.id.header_right_btn));
        View editor = shown(alarms, R.id.user_alarm_fragment);
        assertEquals("New Alarm", text(editor, R.id.header_title_tv));
        // A new alarm has nothing to delete, so its delete button is gone.
        assertEquals(View.GONE, editor.findViewById(R.id.user_alarm_editor_delete_btn).getVisibility());
        setTime(editor.findViewById(R.id.user_alarm_editor_set_alarm_tv), 19, 30);
        assertEquals("19:30", text(editor, R.id.user_alarm_editor_set_alarm_tv));
        app.click(editor.findViewById(R.id.header_right_btn));
        // Saving with no repeat day is refused with a toast and nothing is sent.
        assertEquals("Please choose at least one day to repeat.", toast());
        assertNull(app.last("PUT", "UserAlarm"));

        app.click(editor.findViewById(R.id.user_alarm_editor_repeat_sun_view));
        app.click(editor.findViewById(R.id.header_right_btn));
        JSONObject body = sent("UserAlarm", "alarmList");
        assertEquals(5002, body.getLong("alarmUserId"));
        JSONObject added = body.getJSONArray("alarmList").getJSONObject(0);
        // A new alarm goes out with action 2 and alarmId 0, under Ben's id 5002.
        assertEquals(2, added.getInt("action"));
        assertEquals(0, added.getLong("alarmId"));
        assertEquals(1, added.getInt("repeatSun"));
        // Only the hour and minute are asserted; the date part is not fixed by this test.
        assertTrue(added.getString("alarmTime").contains("T19:30:"));

        // The save replaced the editor with a new list fragment, so its view is fetched again
        // before use.
        list = shown(alarms, R.id.user_alarm_fragment);
        ((Spinner) list.findViewById(R.id.children_sp)).setSelection(0);
        app.settle();
        tapRow(list, R.id.user_alarm_list, 0);
        editor = shown(alarms, R.id.user_alarm_fragment);
        app.click(editor.findViewById(R.id.user_alarm_editor_delete_btn));
        // Deleting first asks for confirmation with this message.
        assertEquals("Delete this alarm?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        app.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        JSONObject deleted = sent("UserAlarm", "alarmList").getJSONArray("alarmList").getJSONObject(0);
        assertEquals(21, deleted.getLong("alarmId"));
        // The delete is sent as action 3 for alarm 21.
        assertEquals(3, deleted.getInt("action"));
    }

    @Test
    public void aFailedSaveIsShownAndTheEditorStays() {
        // A null answer makes the save fail with an HTTP 404 message, as the toast checked below
        // shows.
        app.server.answer("PUT", "UserAlarm", null);
        UserAlarmActivity alarms = (UserAlarmActivity) openFromPortal(R.id.smart_watch_set_alram_view);
        tapRow(shown(alarms, R.id.user_alarm_fragment), R.id.user_alarm_list, 0);
        app.click(shown(alarms, R.id.user_alarm_fragment).findViewById(R.id.header_right_btn));

        assertTrue(toast(), toast().startsWith("HTTP 404"));
        // On failure the editor, not the list, stays in the container.
        assertTrue(alarms.getSupportFragmentManager().findFragmentById(R.id.user_alarm_fragment) instanceof UserAlarmEditorFragment);
    }

    @Test
    public void aScheduleIsEditedOnTheChildsWatch() throws Exception {
        UserScheduleActivity schedules = (UserScheduleActivity) openFromPortal(R.id.smart_watch_set_schedule_view);
        View list = shown(schedules, R.id.user_schedule_fragment);

        assertEquals("Schedules", text(list, R.id.header_title_tv));
        View schedule = row(list, R.id.user_schedule_list, 0);
        assertEquals("Swimming", text(schedule, R.id.user_schedule_item_name_tv));
        // The row shows the start date and time followed by the end time, from 09:00 and 11:30 on
        // the same day.
        assertEquals("2026/12/19 09:00 ~ 11:30", text(schedule, R.id.user_schedule_item_date_tv));
        assertEquals("City pool", text(schedule, R.id.user_schedule_item_location_tv));

        tapRow(list, R.id.user_schedule_list, 0);
        View editor = shown(schedules, R.id.user_schedule_fragment);
        assertEquals("Edit Schedule", text(editor, R.id.header_title_tv));
        assertEquals("Bring a towel", text(editor, R.id.user_schedule_editor_note_et));
        // notifyBefore 30 is shown as plain text in its field.
        assertEquals("30", text(editor, R.id.user_schedule_editor_notify_before_et));
        assertEquals("2026/12/19", text(editor, R.id.user_schedule_editor_start_date_tv));
        assertEquals("11:30", text(editor, R.id.user_schedule_editor_end_time_tv));
        // a delete that fails leaves the schedule to be saved as an edit
        app.server.answer("PUT", "UserSchedule", null);
        // The delete is confirmed with yes against the null reply, and SAVED is then restored for
        // the save that follows.
        app.click(editor.findViewById(R.id.user_alarm_editor_delete_btn));
        app.yes();
        app.server.answer("PUT", "UserSchedule", SAVED);
        // Month 11, day 20 moves the end one day later, so endDate becomes the 20th at 10:00 while
        // startDate is unchanged.
        setDate(editor.findViewById(R.id.user_schedule_editor_end_date_tv), 2026, 11, 20);
        setTime(editor.findViewById(R.id.user_schedule_editor_end_time_tv), 10, 0);
        ((EditText) editor.findViewById(R.id.user_schedule_editor_location_et)).setText("Lake");
        ((EditText) editor.findViewById(R.id.user_schedule_editor_notify_before_et)).setText("60");
        app.click(editor.findViewById(R.id.header_right_btn));

        JSONObject body = sent("UserSchedule", "scheduleList");
        assertEquals(5001, body.getLong("scheduleUserId"));
        JSONObject saved = body.getJSONArray("scheduleList").getJSONObject(0);
        assertEquals(31, saved.getLong("scheduleId"));
        // The save after the failed delete is still an edit, action 1, of schedule 31.
        assertEquals(1, saved.getInt("action"));
        assertEquals("Swimming", saved.getString("scheduleName"));
        assertEquals("Lake", saved.getString("location"));
        assertEquals(60, saved.getInt("notifyBefore"));
        assertEquals("2026-12-19T09:00:00", saved.getString("startDate"));
        assertEquals("2026-12-20T10:00:00", saved.getString("endDate"));
        // A successful save returns the schedule list fragment to the container.
        assertTrue(schedules.getSupportFragmentManager().findFragmentById(R.id.user_schedule_fragment) instanceof UserScheduleActivityFragment);
    }

    @Test
    public void aNewScheduleNeedsANameBothTimesAndAnEndAfterItsStart() throws Exception {
        UserScheduleActivity schedules = (UserScheduleActivity) openFromPortal(R.id.smart_watch_set_schedule_view);
        app.click(shown(schedules, R.id.user_schedule_fragment).findViewById(R.id.header_right_btn));
        View editor = shown(schedules, R.id.user_schedule_fragment);
        assertEquals("New Schedule", text(editor, R.id.header_title_tv));
        // The schedule editor uses the alarm editor's delete button id, and it is hidden for a new
        // schedule.
        assertEquals(View.GONE, editor.findViewById(R.id.user_alarm_editor_delete_btn).getVisibility());
        View save = editor.findViewById(R.id.header_right_btn);

        app.click(save);
        // An empty name is refused before any date or time is checked.
        assertEquals("Please enter a schedule name.", toast());
        ((EditText) editor.findViewById(R.id.user_schedule_editor_name_et)).setText("Piano");
        setDate(editor.findViewById(R.id.user_schedule_editor_start_date_tv), 2026, 11, 21);
        app.click(editor.findViewById(R.id.user_schedule_editor_start_time_tv));
        // The start-time field opens AlarmTimePickerDialog, which is also a TimePickerDialog, so
        // it is set the same way as the other pickers.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlarmTimePickerDialog);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(16, 0);
        app.click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        app.click(save);
        // With only the start set, the missing end date and time are refused.
        assertEquals("Please set the start and end dates and times.", toast());
        // the end pickers start from the start day
        setTime(editor.findViewById(R.id.user_schedule_editor_end_time_tv), 15, 0);
        app.click(editor.findViewById(R.id.user_schedule_editor_end_date_tv));
        // Confirming the end date picker without a change gives the start day, the 21st.
        app.click(((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2026/12/21", text(editor, R.id.user_schedule_editor_end_date_tv));
        app.click(save);
        // An end at 15:00, before the 16:00 start, is refused, and none of the three refusals sent
        // a PUT.
        assertEquals("The end time must be later than the start time.", toast());
        assertNull(app.last("PUT", "UserSchedule"));

        setTime(editor.findViewById(R.id.user_schedule_editor_end_time_tv), 17, 0);
        // 17:00 passes, and the new schedule goes out with action 2.
        app.click(save);
        JSONObject added = sent("UserSchedule", "scheduleList").getJSONArray("scheduleList").getJSONObject(0);
        assertEquals(2, added.getInt("action"));
        assertEquals("Piano", added.getString("scheduleName"));
        // Only the date, hour and minute are asserted, through startsWith.
        assertTrue(added.getString("startDate").startsWith("2026-12-21T16:00:"));
        assertTrue(added.getString("endDate").startsWith("2026-12-21T17:00:"));
    }
}
