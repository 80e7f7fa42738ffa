/*
 * Manages a classic Bluetooth connection to one device on top of the shared ConnectDevice
 * singleton and reports the outcome through a ClassicBTConnectListener. connectDevice registers a
 * broadcast receiver on first use, retries the link, records the connected device and notifies the
 * listener. The receiver then runs on its own background thread and turns a drop of that device,
 * or the adapter switching off, into a disconnectedBlueSuccess callback, and it confirms pairing
 * for the address being connected. setConnectListener must be called before connecting, and
 * unregisterConnectReceiver undoes the registration and stops the thread.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.internal;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.other.ConnectDevice;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;

import java.lang.ref.WeakReference;

public class ClassicBTConInternal {
    private static final String TAG = "ClassicBTConInternal";
    /**
     * Static, so each newly constructed instance's context replaces the earlier one; held weakly,
     * so it may be cleared once that context is collected.
     */
    private static WeakReference<Context> reference;
    private ConnectDevice connectDevice;
    /**
     * True while mReceiver is registered; it prevents a second registration and lets
     * unregisterConnectReceiver skip unregistering a receiver that was never registered, which
     * would throw.
     */
    private boolean isConRegist = false;
    private Handler registerHandler;
    private DcBlueDevice connectBlueDev;
    private ClassicBTConnectListener mConnectListener;
    private boolean isConnecting = false;
    private boolean isConnected = false;
    /**
     * Address of the device being connected, written by connectDevice on the caller's thread and
     * read by the receiver on the handler thread, hence volatile.
     */
    private volatile String pairingAddress;
    /**
     * aTime is the time of the last ACL disconnect and bTime of the last adapter state change,
     * both from System.currentTimeMillis; starting at 0 lets the first event of either kind pass
     * needExe.
     */
    private long aTime = 0l;
    private long bTime = 0l;

    public ClassicBTConInternal(Context context) {
        ClassicBTConInternal.reference = new WeakReference<>(context);
        connectDevice = ConnectDevice.getInstance();
    }

    /**
     * The dedicated HandlerThread gives onReceive its own looper, so broadcast handling, including
     * the ConnectDevice.disconnectDevice calls, stays off the main thread.
     */
    private void createHandler() {
        HandlerThread mHandlerThread = new HandlerThread("BlueConnectReceiveThread", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        registerHandler = new Handler(mHandlerThread.getLooper());
        DCLogUtils.showLogD("currentThread:" + mHandlerThread.getName());
    }

    // 两次事件间隔超过500毫秒才处理
    private boolean needExe(long aTime, long bTime) {
        // Lets an ACL disconnect and an adapter turning off that arrive together produce one
        // disconnect callback: an ACL disconnect at 10000 ms sets aTime, and a STATE_TURNING_OFF
        // at 10300 ms gives |10000 - 10300| = 300, not above 500, so it is skipped.
        return Math.abs(aTime - bTime) > 500l;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private BluetoothDevice device;

        @SuppressLint({"NewApi", "MissingPermission"})
        @Override
        public void onReceive(Context context, Intent intent) {
            DCLogUtils.showLogD("current Thread:" + Thread.currentThread().getName());
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) ) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // Get the BluetoothDevice
                // object from the Intent
                DCLogUtils.showLogD("蓝牙连接断开:" + device.getAddress().substring(0, 2)+isConnected);
                // With DcConstant.isCurrentBLE set, ACL disconnects are ignored here and aTime is
                // not updated.
                if (DcConstant.isCurrentBLE) {
                    return;
                }
                aTime = System.currentTimeMillis();
                // Only a drop of the device this class connected counts, and only outside a
                // connection attempt and more than 500 ms after the last adapter state change.
                if (!isConnecting && connectBlueDev != null && connectBlueDev.getAddress().equals(device.getAddress()) && needExe(aTime, bTime)) {
                    isConnected = false;
                    DCLogUtils.showLogD("abnormal disconnectDevice before");
                    boolean disconnectDevice = connectDevice.disconnectDevice();
                    DCLogUtils.showLogD("abnormal disconnectDevice after: " + disconnectDevice);
                    mConnectListener.disconnectedBlueSuccess();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED .equals(action)) {
                DCLogUtils.showLogD("ACTION_BOND_STATE_CHANGED。。。");
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED .equals(action)) {
                DCLogUtils.showLogD("ACTION_SCAN_MODE_CHANGED");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED .equals(action)) {
                // Defaults to 0 when the state extra is missing.
                int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                DCLogUtils.showLogD("ACTION_STATE_CHANGED>>>bleState::" + bleState);
                bTime = System.currentTimeMillis();
                // Only STATE_TURNING_OFF is acted on; other states still update bTime, which
                // suppresses an ACL disconnect arriving within 500 ms.
                if (bleState == BluetoothAdapter.STATE_TURNING_OFF) {
                    if (needExe(aTime, bTime)) {
                        isConnected = false;
                        // Without a recorded device no disconnect or callback is issued, though
                        // isConnected is still cleared.
                        if (connectBlueDev != null) {
                            DCLogUtils.showLogD("abnormal10 disconnectDevice before");
                            boolean disconnectRet = connectDevice.disconnectDevice();
                            DCLogUtils.showLogD("abnormal10 disconnectDevice after: " + disconnectRet);
                            mConnectListener.disconnectedBlueSuccess();
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                DCLogUtils.showLogD("PAIRING_REQUEST...");
                try {
                    BluetoothDevice pairingDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String expectedAddress = pairingAddress;
                    // Only the address given to the current connectDevice call, compared ignoring
                    // case, is confirmed; other pairing requests are left to the system.
                    if (pairingDevice != null && expectedAddress != null
                            && expectedAddress.equalsIgnoreCase(pairingDevice.getAddress())) {
                        // Confirming and aborting rely on the pairing broadcast being ordered; any
                        // exception from either is caught below so the receiver keeps running.
                        pairingDevice.setPairingConfirmation(true);
                        // 拦截掉这个广播，不弹出配对的窗口
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void regisitBluetoothReceiver() {
        DCLogUtils.showLogD("regisitConnectBluetoothReceiver...");
        isConRegist = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (registerHandler == null) {
            createHandler();
        }
        // Registered on the application context with registerHandler as the scheduler, so
        // callbacks arrive on the background thread and the registration is not tied to the passed
        // context's lifetime.
        reference.get().getApplicationContext().registerReceiver(mReceiver, intentFilter,null,registerHandler);
    }

    public void connectDevice(String address, long timeOut) {
        if (!isConRegist) {
            regisitBluetoothReceiver();
            isConRegist = true;
        }
        DCLogUtils.showLogD("传统蓝牙的连接");
        pairingAddress = address;
        // Up to three attempts (c = 0, 1, 2), each given timeOut, with a 2000 ms pause after every
        // failed one, including the last; the caller's thread blocks throughout, so three failures
        // cost three timeouts plus 6 seconds.
        for (int c = 0; c <= 2; c++) {
            connectDevice.connectDevice(address,reference.get(), timeOut);
            if (connectDevice.isDeviceConnected()) {
                break;
            }
            SystemClock.sleep(2000);
        }
        DCLogUtils.showLogD("连接的状态" + connectDevice.isDeviceConnected());
        // Exactly one of connectedSuccess or connectedFailed is called, based on ConnectDevice's
        // state after the loop; connectBlueDev is replaced only on success, so the receiver's ACL
        // check uses the newest connected device.
        if (connectDevice.isDeviceConnected()) {
            DCLogUtils.showLogD("连接" + address + "成功");
            isConnected = true;
            isConnecting = false;
            connectBlueDev = connectDevice.getConnDevice();
            mConnectListener.connectedSuccess();
        } else {
            isConnected = false;
            isConnecting = false;
            DCLogUtils.showLogD("连接" + address + "失败");
            mConnectListener.connectedFailed();
        }
    }

    public void disconnectDevice() {
        // Does not notify the listener itself; a later ACL disconnect broadcast for connectBlueDev
        // can still trigger disconnectedBlueSuccess.
        isConnected = false;
        connectDevice.disconnectDevice();
    }

    public DcBlueDevice getConnectBlueDev() {
        return connectBlueDev;
    }


    public void setConnectListener(ClassicBTConnectListener connectListener) {
        this.mConnectListener = connectListener;
    }

    public void unregisterConnectReceiver() {
        // If the context has been collected the unregister call is skipped, but the flag is still
        // reset.
        if (null != mReceiver && reference.get() != null) {
            if (isConRegist) {
                reference.get().getApplicationContext().unregisterReceiver(mReceiver);
            }
        }
        isConRegist = false;
        if (registerHandler != null) {
            // Quitting the looper ends the HandlerThread, and nulling the handler makes the next
            // registration start a fresh one.
            registerHandler.getLooper().quit();
            registerHandler = null;
        }
    }


}
