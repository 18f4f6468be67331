/*
 * Builds a list of "name\naddress" strings in an ArrayAdapter. It is seeded with the bonded
 * devices, and a BroadcastReceiver adds devices found while discovery runs. The receiver is
 * registered on the host activity in onActivityCreated and unregistered in onDestroyView, where
 * discovery is also cancelled. The header title shows the scanning text while a scan it started
 * runs, and the select text once discovery finishes. The host activity must implement Callback,
 * which onAttach checks.
 */
package com.nordemex.mobile.isai.appbabyschool.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.mobile.isai.appbabyschool.R;

/**
 * Lists the paired Bluetooth devices and those found by a discovery, which starts at once and
 * again from the scan button. Tapping a device passes its MAC address to the host through
 * Callback.
 */
public class BtDeviceListFragment extends Fragment {

    private Button mHeaderLeftBtn;
    private TextView mHeaderTv;
    private Button mHeaderRightBtn;
    private ListView mDeviceList;

    private BluetoothAdapter mBtAdapter;
    /**
     * Each row is the device name and, on the next line, its 17-character MAC address.
     */
    private ArrayAdapter<String> mDevicesAdapter;

    //Parameter
    private Callback mCallback;

    public interface Callback {
        void connectDevice(String address);
    }

    /**
     * A host that does not implement Callback fails here at attach time, with a message that names
     * the interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement BtDeviceListFragment.Callback");
        }
    }

    public BtDeviceListFragment() {
        // Required empty public constructor
    }

    /**
     * Kept in a field so the same instance can be unregistered in onDestroyView.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // The title is reset whether or not the scan found anything.
                mHeaderTv.setText(R.string.select_device_fragment_bt_device_list);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bt_device_list, container, false);
        mHeaderLeftBtn = (Button) view.findViewById(R.id.header_left_btn);
        mHeaderTv = (TextView) view.findViewById(R.id.header_title_tv);
        mHeaderRightBtn = (Button) view.findViewById(R.id.header_right_btn);
        mDeviceList = (ListView) view.findViewById(R.id.bt_device_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHeaderLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        mHeaderRightBtn.setBackgroundResource(R.drawable.common_header_right_btn_blue_bg);
        mHeaderRightBtn.setText(R.string.button_scan_activity_bt_device_list);
        mHeaderRightBtn.setTextColor(getResources().getColor(R.color.common_header_right_btn_text_color_white));
        mHeaderRightBtn.setVisibility(View.VISIBLE);
        mHeaderRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doDiscovery();
            }
        });

        // simple_list_item_1 shows each string as it is, so the "\n" in it makes a two-line row.
        mDevicesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        mDeviceList.setAdapter(mDevicesAdapter);
        mDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Discovery slows down the connection, so it is stopped first.
                mBtAdapter.cancelDiscovery();
                String info = mDevicesAdapter.getItem(i);
                // Relies on addDevice putting the address last: "Watch\n00:11:22:33:44:55" yields
                // "00:11:22:33:44:55".
                mCallback.connectDevice(info.substring(info.length() - 17));
            }
        });

        // Assigned after the click listener that uses it is installed; that is fine because a
        // click can only come later.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            addDevice(device);
        }

        // Registered after the bonded devices are listed, so devices found by discovery are
        // appended below them.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        getActivity().registerReceiver(mReceiver, filter);

        doDiscovery();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps discovery from running on after the list is gone; unregistering on
        // the same activity matches the registration in onActivityCreated.
        mBtAdapter.cancelDiscovery();
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    private void doDiscovery() {
        // A scan already running is left alone, and the title changes only when a new scan is
        // started.
        if (!mBtAdapter.isDiscovering()) {
            mHeaderTv.setText(R.string.scanning);
            mBtAdapter.startDiscovery();
        }
    }

    /**
     * A device found again by a later scan is not added twice.
     */
    private void addDevice(BluetoothDevice device) {
        // The duplicate check compares the whole text, so a device counts as listed only when both
        // its name and its address match.
        String info = device.getName() + "\n" + device.getAddress();
        if (mDevicesAdapter.getPosition(info) < 0) {
            mDevicesAdapter.add(info);
        }
    }
}
