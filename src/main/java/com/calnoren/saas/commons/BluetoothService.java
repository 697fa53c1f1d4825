/*
 * Holds one Bluetooth RFCOMM connection to a printer and the output stream that write() uses.
 * connect cancels any earlier attempt, then a background thread creates and connects the socket.
 * The object's lock, together with mConnectThread, decides whose result counts, so a superseded
 * attempt closes or ignores its socket instead of overwriting state. setState posts what 1 with
 * the new state to the handler, while stop resets the state without posting.
 */
package com.calnoren.saas.commons;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙打印机连接(SPP). 状态变化通过handler通知: what 1 状态(arg1: 0 无, 1 等待, 2 连接中, 3 已连接),
 * what 5 连接断开, what 6 无法连接
 */
public class BluetoothService {

    private static final String TAG = "BluetoothService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_CONNECTION_LOST = 5;
    private static final int MESSAGE_UNABLE_CONNECT = 6;

    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final Context mContext;
    private final Handler mHandler;
    private final BluetoothAdapter mAdapter;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    /**
     * mState, mSocket, mOut and this field are read and written only under the object's lock.
     */
    private Thread mConnectThread; // 当前的连接线程, cancel后为null
    private int mState = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 设备支持蓝牙
     */
    public boolean isAvailable() {
        return mAdapter != null;
    }

    public boolean isBTopen() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    /**
     * 可以打印: 支持蓝牙, 已设置打印机, 没有关闭自动打印
     */
    public boolean isPrintAvailable() {
        if (!isAvailable()) {
            return false;
        }
        // The printer address is read from the shared preferences on every call.
        String address = SharedPreferenceUtil.getString(mContext, "print_bluetooth_address", null);
        // A null or empty address, or disabled auto print, makes this false.
        return !TextUtils.isEmpty(address) && !AppCache.isDisableAutoPrint();
    }

    public BluetoothDevice getDevByMac(String mac) {
        // This needs isAvailable() to be true, and getRemoteDevice throws IllegalArgumentException
        // for a malformed mac.
        return mAdapter.getRemoteDevice(mac);
    }

    public void startDiscovery() {
        mAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
    }

    public boolean isDiscovering() {
        return mAdapter.isDiscovering();
    }

    /**
     * The method is synchronized so the UI thread sees the state the connect thread wrote.
     */
    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        if (mHandler != null) {
            mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
        }
    }

    private void sendMessage(int what) {
        if (mHandler != null) {
            mHandler.obtainMessage(what).sendToTarget();
        }
    }

    /**
     * 在后台线程连接设备
     */
    public synchronized void connect(final BluetoothDevice device) {
        // cancel nulls mConnectThread, so a still-running attempt finds itself stale; only then is
        // the new thread assigned.
        cancel();
        setState(STATE_CONNECTING);
        mConnectThread = new Thread(() -> {
            // Ongoing discovery slows RFCOMM connections, so it is stopped before connecting.
            cancelDiscovery();
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (BluetoothService.this) {
                    // If cancel or a newer connect ran while the socket was being created, this
                    // attempt closes its socket and quits.
                    if (mConnectThread != Thread.currentThread()) {
                        socket.close();
                        return;
                    }
                    mSocket = socket; // 连接中的socket也由cancel关闭
                }
                // connect blocks outside the lock, so cancel can close the socket meanwhile; the
                // blocked call then throws into the catch below.
                socket.connect();
                synchronized (BluetoothService.this) {
                    // A stale attempt returns without closing the socket, because the cancel that
                    // made it stale already closed it through mSocket.
                    if (mConnectThread != Thread.currentThread()) {
                        return;
                    }
                    mOut = socket.getOutputStream();
                    setState(STATE_CONNECTED);
                }
            } catch (Exception e) {
                Log.e(TAG, "connect error = " + e.getMessage());
                synchronized (BluetoothService.this) {
                    // A stale attempt fails quietly, with no state change or message, since its
                    // failure came from being cancelled.
                    if (mConnectThread != Thread.currentThread()) {
                        return;
                    }
                    // cancel closes the socket and clears the thread reference before the state
                    // goes back to none.
                    cancel();
                    setState(STATE_NONE);
                }
                // The message is posted after the lock is released.
                sendMessage(MESSAGE_UNABLE_CONNECT);
            }
        }, "BluetoothConnect");
        mConnectThread.start();
    }

    /**
     * 发送数据, 未连接时返回false
     */
    public boolean write(byte[] data) {
        // mOut is copied under the lock and written outside it, so a slow write does not block
        // connect or cancel.
        OutputStream out;
        synchronized (this) {
            if (mState != STATE_CONNECTED || mOut == null) {
                return false;
            }
            out = mOut;
        }
        try {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write error = " + e.getMessage());
            // stop resets the state without posting what 1, so the handler learns of the loss only
            // through what 5.
            stop();
            sendMessage(MESSAGE_CONNECTION_LOST);
            return false;
        }
    }

    /**
     * 关闭正在进行或已建立的连接
     */
    public synchronized void cancel() {
        // Closing here also aborts a connect that is still blocked in another thread.
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close error = " + e.getMessage());
            }
        }
        mSocket = null;
        mOut = null;
        // Clearing the thread reference marks any running connect attempt as stale.
        mConnectThread = null;
    }

    public synchronized void stop() {
        cancel();
        // The state is set directly, so no what 1 message is posted.
        mState = STATE_NONE;
    }
}
