/*
 * Pairs the phone with a Bluetooth device and pushes one chosen user's data to it as JSON. Once
 * Bluetooth is on, setupChat creates the BluetoothChatService with mHandler and shows the device
 * list fragment. Picking a device calls connectDevice, which sets mInitConnect so that the first
 * STATE_CONNECTED message swaps in the child-selection fragment. Choosing a child serializes the
 * User with Gson, and sendMessage streams it between start and end markers in 1024-byte chunks.
 * The screen closes when the device replies with the sync-done text, or when there is no Bluetooth
 * adapter or the user declines to turn Bluetooth on.
 */
package com.nordemex.mobile.isai.appbabyschool.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.bt.BluetoothChatService;
import com.nordemex.mobile.isai.appbabyschool.bt.Constants;
import com.nordemex.mobile.isai.appbabyschool.fragment.BtDeviceListFragment;
import com.nordemex.mobile.isai.appbabyschool.fragment.WatchSettingActivityFragment;
import com.nordemex.mobile.isai.appbabyschool.utils.GsonHelper;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.User;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class WatchSettingActivity extends BaseActivity implements BtDeviceListFragment.Callback, WatchSettingActivityFragment.Callback {

    private static final String TAG = "WatchSettingActivity";
    /**
     * Set from MESSAGE_DEVICE_NAME and used only in the "connected to" toast.
     */
    private String mConnectedDeviceName = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothChatService mChatService = null;
    /**
     * True from connectDevice until the next STATE_CONNECTED message, so the child list is opened
     * once per connect request and not on every later state change.
     */
    private boolean mInitConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_setting);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, so the screen closes; onStart reads
        // the adapter without a null check.
        if (mBluetoothAdapter == null) {
            Tool.toastMsg(this, R.string.no_bluetooth_activity_watch_setting);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When Bluetooth is off, setup waits for onActivityResult with REQUEST_CODE_ENABLE_BT.
        // Otherwise setupChat runs only while mChatService is null, so coming back to the screen
        // does not build a second service.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BT);
        } else {
            if (mChatService == null) {
                setupChat();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the service here ends its connection along with the screen.
        if (mChatService != null) mChatService.stop();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mChatService != null) {
            // Only if the state is "none" (0), do we know that we haven't started already
            if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
                mChatService.start();
            }
        }
    }

    private void setupChat() {
        Log.d(TAG, "setupChat()");
        // The service reports back through mHandler. onScan then stops the new service and shows
        // the device list, and onResume calls start() later when the state reads STATE_NONE.
        mChatService = new BluetoothChatService(this, mHandler);
        onScan();
    }

    /**
     * Built while the activity is constructed, so it handles the service's messages on that
     * thread's looper. The weak reference lets a message that arrives after the activity is gone
     * be dropped.
     */
    private final Handler mHandler = new Handler() {
        WeakReference<WatchSettingActivity> activityRef = new WeakReference<WatchSettingActivity>(WatchSettingActivity.this);
        @Override
        public void handleMessage(Message msg) {
            WatchSettingActivity activity = activityRef.get();
            if(activity == null) return;
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE: // state changed
                    switch (msg.arg1) {
                        // Only the connected state is acted on; every other state is ignored.
                        case BluetoothChatService.STATE_CONNECTED: // connected
                            if(mInitConnect){
                                mInitConnect = false;
                                selectChild();
                            }
                            break;
                    }
                    break;
                case Constants.MESSAGE_WRITE: // written
                    byte[] writeBuf = (byte[]) msg.obj;
                    new String(writeBuf);
                    break;
                case Constants.MESSAGE_READ: // read
                    byte[] readBuf = (byte[]) msg.obj;
                    // msg.arg1 is the number of bytes read, so only that part of the buffer is
                    // decoded, using the platform default charset.
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    // The device's sync-done reply ends the whole flow and closes the screen.
                    if(readMessage.equals("--sync_done--")){
                        Tool.toastMsg(activity, R.string.set_done_fragment_activity_watch_setting);
                        activity.finish();
                    }
                    break;
                case Constants.MESSAGE_DEVICE_NAME: // device name
                    // dismissDialog closes the "connecting" dialog opened by connectDevice.
                    mConnectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                    dismissDialog();
                    Tool.toastMsg(activity, getString(R.string.connected_to_activity_bt_device_list, mConnectedDeviceName));
                    break;
                case Constants.MESSAGE_TOAST: // toast
                    dismissDialog();
                    // The toast text arrives as a string resource id, so it is read as an int.
                    Tool.toastMsg(activity, msg.getData().getInt(Constants.TOAST));
                    break;
            }
        }
    };



    /**
     * Sends only while connected; otherwise it shows a toast and drops the message. An empty
     * string sends nothing, not even the markers.
     */
    private void sendMessage(String message) {
        if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
            Tool.toastMsg(this, R.string.not_connected_activity_watch_setting);
            return;
        }

        if (message.length() > 0) {
            // getBytes uses the platform default charset, so chunk sizes are counted in bytes, not
            // characters.
            byte[] send = message.getBytes();
            int buffix = 1024;
            int fromIndex = 0;
            int endIndex = buffix;
            boolean isDone = false;
            String startFlag = "--start--";
            mChatService.write(startFlag.getBytes());
            // Example: 2500 bytes go out as [0,1024), [1024,2048) and [2048,2500), followed by
            // "--end--". Exactly 1024 bytes makes endIndex 1024 >= 1024 on the first pass, so one
            // chunk is sent, then the end marker.
            do {
                if (endIndex >= send.length) {
                    endIndex = send.length;
                    isDone = true;
                }
                mChatService.write(Arrays.copyOfRange(send, fromIndex, endIndex));
                if (isDone) {
                    String endFlag = "--end--";
                    mChatService.write(endFlag.getBytes());

                } else {
                    fromIndex += buffix;
                    endIndex += buffix;

                }
            } while (!isDone);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable-Bluetooth request is handled; other request codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a chat session
                    setupChat();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Tool.toastMsg(this, R.string.bt_not_enabled_leaving_activity_watch_setting);
                    finish();
                }
        }
    }


    /**
     * Replaces whatever is in the container, so the device list is gone once a connection is made.
     */
    private void selectChild() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        WatchSettingActivityFragment watchSettingActivityFragment = new WatchSettingActivityFragment();
        fragmentTransaction.replace(R.id.watch_setting_fragment, watchSettingActivityFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void showMyProgressDialog(int resId) {
        showProgressDialog(resId);
    }

    @Override
    public void dismissMyDialog() {
        dismissDialog();
    }

    @Override
    public void connectDevice(String address) {
        // address must be a valid Bluetooth hardware address; getRemoteDevice rejects a malformed
        // one with IllegalArgumentException.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);

        // Attempt to connect to the device
        mChatService.connect(device, true);
        // The flag makes the next STATE_CONNECTED message open the child list.
        mInitConnect = true;
        showProgressDialog(R.string.connecting_activity_watch_setting);
    }

    @Override
    public void onScan() {
        // Stopping first drops any current connection before the device list is shown again, so a
        // rescan always starts from a disconnected service.
        if (mChatService != null) mChatService.stop();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BtDeviceListFragment btDeviceListFragment = new BtDeviceListFragment();
        fragmentTransaction.replace(R.id.watch_setting_fragment, btDeviceListFragment);
        fragmentTransaction.commit();
    }

    @Override
    public long getUserId_2() {
        // Both values come from BaseActivity's current user and reach the fragments through their
        // Callback interfaces.
        return getUser_2().userId;
    }

    @Override
    public String getApiToken() {
        return getUser_2().apiToken.token;
    }

    @Override
    public void onChildSelected(User user) {
        // The whole User is serialized with GsonHelper's Gson, then framed and sent by
        // sendMessage.
        sendMessage(GsonHelper.createGson().toJson(user));
    }
}
