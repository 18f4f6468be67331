/*
 * Drives the watch setup screen under Robolectric, with the test itself playing the paired watch
 * through the shadow socket: bytes the phone writes are read from the socket's output sink, and
 * bytes the watch sends are written into its input feeder. Each test logs in and opens the setup
 * from the smart watch portal. It then follows one path: enabling Bluetooth, scanning and picking
 * a device, choosing a child whose JSON is framed between start and end marks, and either the
 * watch's acknowledgement or the link failing. The stub server answers the child list request with
 * CHILDREN, and tearDown stops the app's reading thread so it does not outlive the test.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import static com.nordemex.mobile.isai.appbabyschool.AppDriver.row;
import static com.nordemex.mobile.isai.appbabyschool.AppDriver.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.AppDriver;
import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.activity.MainActivity;
import com.nordemex.mobile.isai.appbabyschool.activity.WatchSettingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

/** Setting up a child's watch over Bluetooth: enabling it, picking the watch and the child, the sync and its failures. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingTest {

    /**
     * Address of the paired watch; it also forms the second line of the watch's row in the device
     * list.
     */
    private static final String WATCH = "00:11:22:33:44:55";
    /**
     * One schedule entry: the first %d fills scheduleId and the other two fill the start and end
     * values, while the long note pads out the child's JSON.
     */
    private static final String SCHEDULE = "{\"scheduleId\":%d,\"scheduleName\":\"Swimming\",\"location\":\"City pool\","
            + "\"note\":\"Bring a towel, goggles and a swimming cap; the bus leaves the school gate at eight sharp.\","
            + "\"startDate\":\"2026-12-%d2T09:00:00\",\"endDate\":\"2026-12-%d2T11:30:00\",\"notifyBefore\":30}";
    // a child whose JSON, with its schedules, is longer than one 1024-byte chunk
    private static final String CHILDREN = "[{\"userId\":5001,\"name\":\"Amy Lin\",\"alarmArray\":[],\"scheduleArray\":["
            + String.format(SCHEDULE, 31, 0, 0) + "," + String.format(SCHEDULE, 32, 1, 1) + "," + String.format(SCHEDULE, 33, 2, 2)
            + "," + String.format(SCHEDULE, 34, 1, 1) + "]},{\"userId\":5002,\"name\":\"Ben Lin\"}]";
    /**
     * Set up afresh for each test: the app driver, the default adapter, the bonded watch device
     * and the socket the app will be handed for it.
     */
    private AppDriver app;
    private BluetoothAdapter adapter;
    private BluetoothDevice watch;
    private BluetoothSocket socket;

    @Before
    public void setUp() throws Exception {
        // Both permissions are granted before any Bluetooth call, so Bluetooth calls made by the
        // app and the test find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter = BluetoothAdapter.getDefaultAdapter();
        watch = adapter.getRemoteDevice(WATCH);
        shadowOf(watch).setName("Kid Watch");
        // The watch is bonded and listed among the adapter's bonded devices, so it appears as the
        // first row before any scan.
        shadowOf(watch).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(watch));
        // the one socket Robolectric hands out for the watch's service record: the test is the watch behind it
        socket = watch.createRfcommSocketToServiceRecord(UUID.randomUUID());
        app = new AppDriver(new File("target/no-data"));
        // Every GET of Child returns the two children; Amy Lin is row 0 and carries the long
        // schedule list.
        app.server.answer("GET", "Child", CHILDREN);
    }

    @After
    public void tearDown() {
        // the app's reading thread ends with the test
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by the name of the app's nested thread class; interrupting it lets that
            // thread stop before the next test starts.
            if (thread.getClass().getName().endsWith("BluetoothChatService$ConnectedThread")) {
                thread.interrupt();
            }
        }
        app.stop();
    }

    /**
     * Logs in a parent, opens the smart watch portal, taps its setup entry and returns the
     * activity that tap started; when Bluetooth is off, the setup has already asked to enable it
     * by the time this returns.
     */
    private WatchSettingActivity openSetup() {
        MainActivity main = app.login("0911000001", "[" + SmartWatchFragmentTest.PARENT + "]");
        View portal = app.openMenu(main, SmartWatchFragment.class).getView();
        app.click(portal.findViewById(R.id.smart_watch_set_sys_view));
        return (WatchSettingActivity) app.follow(main);
    }

    /**
     * The fragment currently in the setup's container: the device list first, then the child list
     * once a connection is made.
     */
    private static Fragment shown(WatchSettingActivity setup) {
        return setup.getSupportFragmentManager().findFragmentById(R.id.watch_setting_fragment);
    }

    private static String title(WatchSettingActivity setup) {
        return ((TextView) shown(setup).getView().findViewById(R.id.header_title_tv)).getText().toString();
    }

    /**
     * Clicks the row through the list's own item-click path, then settles so the work the click
     * posts to the main thread has run before the caller asserts.
     */
    private void pick(WatchSettingActivity setup, int listId, int position) {
        ListView list = (ListView) shown(setup).getView().findViewById(listId);
        list.performItemClick(row(list, position), position, position);
        app.settle();
    }

    /** Opens the setup with Bluetooth on, taps the paired watch and waits for the link. */
    private WatchSettingActivity connected() {
        shadowOf(adapter).setEnabled(true);
        WatchSettingActivity setup = openSetup();
        pick(setup, R.id.bt_device_list, 0);
        return setup;
    }

    /** The watch: reads what the phone sends until the end mark. */
    private static Thread watchReading(InputStream in, ByteArrayOutputStream received) {
        // Runs off the test thread because each read blocks until the phone writes; with 256-byte
        // reads, a message longer than 1024 bytes arrives over several reads and is complete only
        // once the end mark is seen.
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[256];
            try {
                while (!received.toString("UTF-8").endsWith("--end--")) {
                    int n = in.read(buffer);
                    received.write(buffer, 0, n);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    /** The watch sends text to the phone; the phone's reading thread has it before the screen settles. */
    private void watchSends(String text) throws Exception {
        // Writes into the socket's input feeder, then waits until the app's reading thread has
        // drained that input before settling, so the message it posts for the text gets handled.
        shadowOf(socket).getInputStreamFeeder().write(text.getBytes(StandardCharsets.UTF_8));
        shadowOf(socket).getInputStreamFeeder().flush();
        while (socket.getInputStream().available() > 0) {
            Thread.sleep(10);
        }
        app.settle();
    }

    /**
     * Full path: Bluetooth is off at the start, the enable request is accepted, a scan adds a
     * second device, the paired watch is picked, Amy Lin is sent and the watch's done mark closes
     * the setup.
     */
    @Test
    public void theChildIsSentToTheWatchPickedAfterBluetoothIsTurnedOn() throws Exception {
        shadowOf(adapter).setEnabled(false);
        WatchSettingActivity setup = openSetup();
        Intent enable = shadowOf(setup).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // Turned on before the result is delivered, so the activity sees the adapter enabled when
        // it handles RESULT_OK.
        shadowOf(adapter).setEnabled(true);
        shadowOf(setup).receiveResult(enable, Activity.RESULT_OK, null);
        app.settle();

        assertTrue(shown(setup) instanceof BtDeviceListFragment);
        assertTrue(adapter.isDiscovering());
        assertEquals("Scanning…", title(setup));
        // A device found by the scan; it is listed after the bonded watch, so the rows read paired
        // first, then found.
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(found).setName("Other Watch");
        setup.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Ending discovery changes the title from Scanning… to Select a device.
        setup.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        app.settle();
        assertEquals("Select a device", title(setup));
        ListView devices = (ListView) shown(setup).getView().findViewById(R.id.bt_device_list);
        assertEquals("Kid Watch\n" + WATCH, devices.getItemAtPosition(0));
        assertEquals("Other Watch\n66:77:88:99:AA:BB", devices.getItemAtPosition(1));

        // Picking stops discovery and connects to the watch, and the child list replaces the
        // device list.
        pick(setup, R.id.bt_device_list, 0);
        assertFalse(adapter.isDiscovering());
        assertEquals("Connected to Kid Watch", toast());
        assertTrue(shown(setup) instanceof WatchSettingActivityFragment);
        assertEquals("Choose a child", title(setup));
        ListView children = (ListView) shown(setup).getView().findViewById(R.id.watch_setting_list);
        assertEquals("Amy Lin", ((TextView) row(children, 0)).getText().toString());

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Started before the child is picked so nothing the phone writes is missed; the join waits
        // at most ten seconds for the end mark.
        Thread reading = watchReading(shadowOf(socket).getOutputStreamSink(), received);
        pick(setup, R.id.watch_setting_list, 0);
        reading.join(10000);
        String sent = received.toString("UTF-8");
        assertTrue(sent, sent.startsWith("--start--{") && sent.endsWith("}--end--"));
        JSONObject child = new JSONObject(sent.substring("--start--".length(), sent.length() - "--end--".length()));
        // The child's JSON is longer than 1024 characters, so finding the last schedule, id 34,
        // intact shows the whole child crossed the chunk boundary.
        assertTrue(child.toString().length() > 1024);
        assertEquals(5001, child.getLong("userId"));
        assertEquals(4, child.getJSONArray("scheduleArray").length());
        assertEquals(34, child.getJSONArray("scheduleArray").getJSONObject(3).getLong("scheduleId"));
        // The setup stays open until the watch reports the sync as done.
        assertFalse(setup.isFinishing());

        watchSends("--sync_done--");
        assertEquals("The watch has been set up.", toast());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void leavingBluetoothOffClosesTheSetup() {
        shadowOf(adapter).setEnabled(false);
        WatchSettingActivity setup = openSetup();
        shadowOf(setup).receiveResult(shadowOf(setup).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        app.settle();

        assertEquals("Bluetooth is not on. Leaving watch settings.", toast());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void aWatchThatDoesNotAnswerIsReportedAndTheListStays() throws Exception {
        // a closed socket fails to connect
        shadowOf(socket).setConnectException(new IOException("no answer"));
        socket.close();
        WatchSettingActivity setup = connected();

        assertEquals("Unable to connect device", toast());
        assertTrue(shown(setup) instanceof BtDeviceListFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aLostLinkIsReportedAndTheChildIsNotSentUntilReconnected() throws Exception {
        WatchSettingActivity setup = connected();
        // the watch sends its name, then goes away
        Thread gone = new Thread(() -> {
            try {
                shadowOf(socket).getInputStreamFeeder().write("Kid Watch".getBytes(StandardCharsets.UTF_8));
                shadowOf(socket).getInputStreamFeeder().flush();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        gone.start();
        gone.join();
        // The lost-link toast is posted from the app's reading thread, so this polls up to 50
        // times at 100 ms (about five seconds), settling each time.
        for (int i = 0; i < 50 && !"Device connection was lost".equals(toast()); i++) {
            Thread.sleep(100);
            app.settle();
        }
        assertEquals("Device connection was lost", toast());

        pick(setup, R.id.watch_setting_list, 1);
        assertEquals("Not connected to the watch.", toast());
        // An empty output sink shows the child was not written once the link had dropped.
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());

        app.click(shown(setup).getView().findViewById(R.id.header_right_btn));
        assertTrue(shown(setup) instanceof BtDeviceListFragment);
    }
}
