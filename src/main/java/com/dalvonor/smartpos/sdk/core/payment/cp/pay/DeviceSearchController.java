/*
 * Runs a timed Bluetooth device search and a follow-up device check, reporting to callbacks
 * through one Handler. startSearch clears earlier results and starts classic discovery, plus an LE
 * scan on Lollipop or later. onDeviceFound drops repeats by address and posts each new device for
 * CpBillListCallback.onBill. When the timeout message fires, the search stops and every collected
 * device goes to onBillList in the order first seen. checkDevice passes a device to
 * DeviceControllerService and relays its result to a CpErrorCallback on the handler's thread.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.smartpos.sdk.core.device.CheckDeviceInfoListener;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpBillListCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpErrorCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DeviceSearchController {

    private static final String TAG = "o";
    private static final int MSG_SCAN_TIMEOUT = 200;
    private static final int MSG_CHECK_FAILED = 201;
    private static final int MSG_CHECK_SUCCESS = 202;
    private static final int MSG_DEVICE_FOUND = 203;
    /**
     * Bound to the looper of the thread that constructs the controller, so every view and listener
     * callback driven by these messages runs on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_TIMEOUT: {
                    // time out, stop searching and deliver the result
                    stopSearch();
                    // Values come out in LinkedHashMap insertion order, which is the order devices
                    // were first recorded; the list may be empty.
                    List bills = new ArrayList();
                    for (Map.Entry es : foundDevices.entrySet()) {
                        bills.add(es.getValue());
                    }

                    if (view != null) {
                        view.onBillList(bills);
                    }

                    break;
                }

                case MSG_CHECK_FAILED: {
                    if (listener != null) {
                        MPOSException exception = null;
                        // A null msg.obj still reaches onError, as a null exception.
                        if (msg.obj != null) {
                            exception = (MPOSException) msg.obj;
                        }

                        listener.onError(exception);
                    }
                    break;
                }
                case MSG_CHECK_SUCCESS: {
                    if (listener != null) {
                        listener.onFinish();
                    }
                    break;
                }

                case MSG_DEVICE_FOUND: {
                    if (view != null && (msg.obj instanceof DeviceInfo2)) {
                        view.onBill((DeviceInfo2) msg.obj);
                    }
                    break;
                }
            }

        }
    };

    private final CpBillListCallback view;
    private final BluetoothAdapter bluetoothAdapter;
    private BluetoothLeScanner leScanner;
    /**
     * Keyed by Bluetooth address, so a device reported more than once during a search is kept only
     * once.
     */
    private final Map<String, DeviceInfo2> foundDevices;
    private boolean scanning;
    /**
     * Replaced by each checkDevice call with a non-null device and read when check messages are
     * handled, so a pending result from an earlier check goes to the newest listener.
     */
    private CpErrorCallback listener;

    /**
     * Forwards only results whose device has a non-empty name; unnamed devices never reach
     * onDeviceFound.
     */
    @SuppressLint("NewApi")
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);


            BluetoothDevice device = result.getDevice();

            if (device != null && !TextUtils.isEmpty(device.getName())) {
                onDeviceFound(device);
            }
        }
    };

    public DeviceSearchController(CpBillListCallback view) {

        this.view = view;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leScanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        foundDevices = new LinkedHashMap<>();
        scanning = false;

    }

    public synchronized void onDeviceFound(BluetoothDevice device) {
        // Ignores null, calls made outside an active search and addresses already recorded, so
        // each device is posted at most once per search.
        if (device == null || !scanning || foundDevices.containsKey(device.getAddress())) {
            return;
        }

        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
        deviceInfo2.address = device.getAddress();
        deviceInfo2.bondState = device.getBondState();
        deviceInfo2.name = device.getName();
        // Below API 18, type keeps its int default of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            deviceInfo2.type = device.getType();
        }
        foundDevices.put(deviceInfo2.address, deviceInfo2);


        // Posting instead of calling view.onBill directly moves the callback onto the handler's
        // thread, whichever thread delivered the scan result.
        Message msg = handler.obtainMessage(MSG_DEVICE_FOUND);
        msg.obj = deviceInfo2;

        handler.sendMessage(msg);
    }

    /**
     * The check is asynchronous for a non-null device: the outcome arrives later as
     * MSG_CHECK_SUCCESS or MSG_CHECK_FAILED, and only the device's name and address are passed to
     * the check.
     */
    public void checkDevice(DeviceInfo2 deviceInfo2, CpErrorCallback listener) {

        if (deviceInfo2 != null) {

            this.listener = listener;
            DeviceControllerService.getInstance().checkDeviceInfo(deviceInfo2.name, deviceInfo2.address, new CheckDeviceInfoListener() {
                @Override
                public void onCheckDeviceInfoFailed(MPOSException callbackError) {
                    Cat.t("SDK_DEVICE").d("SearchDeviceController checkDeviceInfo onCheckDeviceInfoFailed ..." + callbackError.resMsg);
                    LogCat.t("SDK_DEVICE").d("SearchDeviceController checkDeviceInfo onCheckDeviceInfoFailed ..." + callbackError.resMsg);

                    Message msg = handler.obtainMessage(MSG_CHECK_FAILED);
                    msg.obj = callbackError;

                    handler.sendMessage(msg);
                }


                @Override
                public void onCheckDeviceInfoSuccess() {
                    Cat.t("SDK_DEVICE").d("SearchDeviceController checkDeviceInfo onCheckDeviceInfoSuccess ...");
                    LogCat.t("SDK_DEVICE").d("SearchDeviceController checkDeviceInfo onCheckDeviceInfoSuccess ...");

                    Message msg = handler.obtainMessage(MSG_CHECK_SUCCESS);
                    handler.sendMessage(msg);


                }
            });
        } else {

            Cat.t("SDK_DEVICE").e("SearchDeviceController checkDeviceInfo info null...");
            LogCat.t("SDK_DEVICE").e("SearchDeviceController checkDeviceInfo info  null...");
            // With a null device, the listener is called at once on the caller's thread with a
            // PORTING_1000 error, and the stored listener is left unchanged.
            if (listener != null) {
                listener.onError(new MPOSException(TAG, PortingResCode.PORTING_1000));
            }

        }
    }

    /**
     * 查询是否蓝牙开关开启状态
     *
     * @return true为开启，false为关闭
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    public boolean startSearch(int timeout) {
        // A second call during a search returns true without clearing results or resetting the
        // timer.
        if (scanning) {
            return true;
        }
        foundDevices.clear();
        boolean started = bluetoothAdapter.startDiscovery();
        if (started) {
            // Drops any timeout still pending from an earlier search, so only this search's
            // timeout ends it; timeout is a delay in milliseconds.
            handler.removeMessages(MSG_SCAN_TIMEOUT);
            scanning = true;
            handler.sendEmptyMessageDelayed(MSG_SCAN_TIMEOUT, timeout);
            // The LE scan is an addition: if it throws, the error is logged and true is still
            // returned because classic discovery started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && leScanner != null) {
                try {
                    leScanner.startScan(scanCallback);
                } catch (RuntimeException e) {
                     LogCat.e(TAG, e);
                }
            }
        }
        return started;
    }

    /**
     * 停止搜索蓝牙设备
     */
    public boolean stopSearch() {
        // Cleared before the scanners stop, so results still in flight are ignored.
        scanning = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && leScanner != null) {
            try {
                leScanner.stopScan(scanCallback);
            } catch (IllegalStateException e) {
                 LogCat.e(TAG, e);
            }
        }
        try {
            // Returns the result of cancelDiscovery, or false if it throws; it is called even when
            // no search was running.
            return bluetoothAdapter.cancelDiscovery();
        } catch (RuntimeException e) {
             LogCat.e(TAG, e);
        }
        return false;
    }
}
