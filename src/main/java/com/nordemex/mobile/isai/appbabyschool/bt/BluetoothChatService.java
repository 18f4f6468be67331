/*
 * Keeps at most one outgoing RFCOMM link. connect() stops whatever ran before and starts a
 * ConnectThread that blocks in the socket's connect(); on success the socket passes to a
 * ConnectedThread that reads in a loop and forwards each chunk. The two workers and the callers
 * share mState and both thread fields under the service's monitor, and each worker first checks
 * that it is still the current thread before it reports, so an attempt that has been cancelled
 * ends without a message. Every state change is posted to the Handler as MESSAGE_STATE_CHANGE.
 */
package com.nordemex.mobile.isai.appbabyschool.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.nordemex.mobile.isai.appbabyschool.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM link to the watch. The phone always connects out to the watch; state changes, read
 * and written bytes, the connected device's name and toast string ids go to the Handler with the
 * Constants message types and keys.
 */
public class BluetoothChatService {

    private static final String TAG = "BluetoothChatService";

    // Service records the watch listens on
    private static final UUID UUID_SECURE = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
    private static final UUID UUID_INSECURE = UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");

    /**
     * setState posts the value as arg1 of MESSAGE_STATE_CHANGE, so the Handler compares arg1 with
     * these constants.
     */
    public static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    /**
     * The context is not kept; only the Handler is used.
     */
    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Posts a message on every call, even when the state does not change: stop() while already in
     * STATE_NONE posts STATE_NONE again.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Drops any link or attempt and waits for connect(); there is nothing to listen for.
     */
    public synchronized void start() {
        stop();
    }

    /**
     * Closing the sockets makes the worker's blocked connect() or read() throw; since the fields
     * are already null by then, the worker sees it is not current and returns without calling
     * linkFailed.
     */
    public synchronized void stop() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * The Handler receives STATE_NONE from stop() and then STATE_CONNECTING. This method holds the
     * monitor, and the worker needs it both to report success and to report failure, so its report
     * can only come after STATE_CONNECTING has been posted.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        stop();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Runs inside the ConnectThread's synchronized block; the device name is posted before
     * STATE_CONNECTED, so the Handler already has the name when it sees the connected state.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Writes only while connected; otherwise the bytes are dropped.
     */
    public void write(byte[] out) {
        // The thread is read under the lock and the write runs outside it, so a slow write does
        // not hold up state changes. mConnectedThread is always set before STATE_CONNECTED and
        // cleared before the state leaves it, so r is not null here.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Reports a failed or lost link as a toast string id and goes back to STATE_NONE.
     */
    private synchronized void linkFailed(int toastResId) {
        // The Handler receives the string id under the TOAST key, then STATE_NONE from setState.
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.TOAST, toastResId);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        mConnectThread = null;
        mConnectedThread = null;
        setState(STATE_NONE);
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mSocket;
        private final BluetoothDevice mDevice;

        public ConnectThread(BluetoothDevice device, boolean secure) {
            mDevice = device;
            BluetoothSocket tmp = null;
            try {
                // secure picks an authenticated socket on one service record and insecure an
                // unauthenticated one on the other; a creation error is only logged.
                tmp = secure ? device.createRfcommSocketToServiceRecord(UUID_SECURE)
                        : device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
            } catch (IOException e) {
                Log.e(TAG, "create socket failed", e);
            }
            mSocket = tmp;
        }

        public void run() {
            try {
                // Blocks until the link is up or fails; cancel() from stop() closes the socket and
                // ends it with an IOException.
                mSocket.connect();
            } catch (IOException e) {
                // The socket is closed whether or not this attempt is still the current one.
                cancel();
                synchronized (BluetoothChatService.this) {
                    // stop() or a newer connect() has already replaced this attempt
                    if (mConnectThread != this) return;
                }
                linkFailed(R.string.unable_connect_device_activity_watch_setting);
                return;
            }
            // The check and connected() sit in one synchronized block, so stop() or a newer
            // connect() cannot slip in between; an attempt that connected after being replaced
            // closes its own socket.
            synchronized (BluetoothChatService.this) {
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                connected(mSocket, mDevice);
            }
        }

        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close socket failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;

        public ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mInStream = socket.getInputStream();
                mOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not available", e);
            }
        }

        public void run() {
            // The loop ends only through an IOException, either from cancel() closing the socket
            // or from the link dropping.
            while (true) {
                // A new buffer per read, because the Handler reads it later on the main thread
                byte[] buffer = new byte[1024];
                try {
                    int bytes = mInStream.read(buffer);
                    // arg1 is the number of bytes read, so the Handler should use only the first
                    // arg1 bytes of the 1024-byte array.
                    mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                } catch (IOException e) {
                    synchronized (BluetoothChatService.this) {
                        // A thread that stop() or a new link has replaced quits silently; only the
                        // current one reports a lost connection.
                        if (mConnectedThread != this) return;
                    }
                    linkFailed(R.string.connection_lost_activity_watch_setting);
                    return;
                }
            }
        }

        public void write(byte[] buffer) {
            try {
                // A write error is only logged and leaves the state alone; a lost link is detected
                // by the read loop. MESSAGE_WRITE carries the same array that was written.
                mOutStream.write(buffer);
                mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close socket failed", e);
            }
        }
    }
}
