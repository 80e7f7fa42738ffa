/*
 * Runs a classic Bluetooth discovery for a set period and reports each newly found device whose
 * name passes the filter. Scanning lazily registers a high-priority receiver on a background
 * handler thread, clears the found list, retries startDiscovery, then posts a timeout on the main
 * looper. The receiver drops repeat addresses, stores accepted devices and auto-confirms pairing
 * requests only for stored devices. Stopping removes the timeout and cancels discovery, while
 * unregisterScanReceiver removes the receiver and quits the background thread.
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
import android.os.Looper;
import android.os.Process;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.constant.ClassicBTConstant;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTScanListener;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassicBTScanInternal {
    private static final String TAG = "ClassicBTScanInternal";

    /**
     * Static, so it is shared by every instance; it must be set before scanning, since every scan
     * path calls it directly.
     */
    private static ClassicBTScanListener mScanListener;
    private static WeakReference<Context> reference;
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Keeps registration to once; unregistration only happens while it is true.
     */
    private boolean isScanRegist = false;

    private Handler registerHandler;
    /**
     * Devices accepted in the current scan; the caller's thread clears it while the receiver
     * thread iterates it, which a copy-on-write list tolerates.
     */
    private List<DcBlueDevice> devices = new CopyOnWriteArrayList<DcBlueDevice>();

    /**
     * 设备名称过滤器（默认为空，不过滤）
     */
    private List<String> m_btNameFilter = null;

    /**
     * True from a successful startDiscovery until a stop or the timeout.
     */
    private boolean mScanning = false;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fires after SCAN_PERIOD unless a stop removes it, reporting a timeout rather than a finish.
     */
    private Runnable scanRun = new Runnable() {

        @Override
        public void run() {
            DCLogUtils.showLogE("----------------------Scan Classic Blue devices finished----------------------");
            mScanning = false;
            mBluetoothAdapter.cancelDiscovery();
            mScanListener.onScanTimeout();
        }
    };

    public ClassicBTScanInternal(Context context) {
        bleScanInit(context);
    }

    private void bleScanInit(Context context) {
        reference = new WeakReference<Context>(context);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Gives onReceive its own background looper; the thread lives until unregisterScanReceiver
     * quits it.
     */
    private void createHandler() {
        HandlerThread thread = new HandlerThread("BlueScanReceiveThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        registerHandler = new Handler(thread.getLooper());
        DCLogUtils.showLogD("currentThread:" + thread.getName());
    }

    /**
     * Case-insensitive, so "aa:bb:…" and "AA:BB:…" are one device.
     */
    private boolean isNewAddress(String address) {
        for (DcBlueDevice ddev : devices) {
            if (address.equalsIgnoreCase(ddev.getAddress())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据设备名称规则来过滤设备
     */
    private boolean isMatchFilter(String deviceName) {
        // A null filter accepts all; otherwise any substring hit passes, e.g. ["POS"] accepts
        // "MyPOS-01", and an empty list rejects every name.
        if (m_btNameFilter == null) {
            return true;
        }
        for (int i = 0; i < m_btNameFilter.size(); i++) {
            if (deviceName.contains(m_btNameFilter.get(i))) {
                return true;
            }
        }
        return false;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        private BluetoothDevice device;

        @SuppressLint({"NewApi", "MissingPermission"})
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DCLogUtils.showLogE("进入了蓝牙广播的方法" + action);

            // 当Discovery发现了一个设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 获取蓝牙设备
                device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report one device several times; only the first report is handled.
                if (isNewAddress(device.getAddress())) {
                    DCLogUtils.showLogD("onDeviceDiscovered...");
                    String deviceName = device.getName();
                    if (deviceName == null) {
                        DCLogUtils.showLogE("设备名称为空...地址::" + device.getAddress());
                        // For example "00:11:22:33:44:55" becomes "001122334455", and the name
                        // filter then matches against that.
                        deviceName = device.getAddress().replace(":", "");
                        DCLogUtils.showLogD("获得设备名称::" + deviceName);
                    }
                    DcBlueDevice ddev = new DcBlueDevice(deviceName,
                            device.getAddress(), "", null);
                    // Rejected devices are not stored, so they are checked again on each repeat
                    // report.
                    if (isMatchFilter(ddev.getDeviceName())) {
                        devices.add(ddev);
                        mScanListener.onScannedDevices(device);
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                DCLogUtils.showLogD("PAIRING_REQUEST...");
                try {
                    // 对本次扫描发现的设备自动确认配对并拦截系统配对广播
                    BluetoothDevice bdev = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only devices accepted in this scan are auto-confirmed; other requests go on
                    // to the system.
                    if (bdev != null && !isNewAddress(bdev.getAddress())) {
                        bdev.setPairingConfirmation(true);
                        // Stops lower-priority receivers, such as the system pairing prompt, from
                        // getting this ordered broadcast.
                        abortBroadcast();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void regisitBluetoothReceiver() {
        DCLogUtils.showLogD("regisitScanBluetoothReceiver...");
        isScanRegist = true;
        IntentFilter filter = new IntentFilter();

        // 设置优先级
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);

        // 设备扫描到设备的action
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // 设备绑定状态改变时执行的action
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // 设备扫描模式改变时执行的action
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        // 设备状态改变时执行的action
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 配对请求的action
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        // The handler thread is reused across registrations until unregisterScanReceiver clears
        // it.
        if (registerHandler == null) {
            createHandler();
        }
        // Needs the constructor's context to still be reachable.
        reference.get().getApplicationContext().registerReceiver(mReceiver, filter, null, registerHandler);
    }

    private void setNameFilter(List<String> nameFilter) {
        this.m_btNameFilter = nameFilter;
    }

    public boolean isScanning() {
        return mScanning;
    }

    /**
     * 启停蓝牙扫描（仅使用默认搜索时间）
     */
    public void scanBlueClassicDevices(boolean enable) {
        if (!isScanRegist) {
            regisitBluetoothReceiver();
            isScanRegist = true;
        }

        // -1 keeps the current SCAN_PERIOD.
        scanBlueClassicDevices(enable, -1);
    }


    /**
     * 设置扫描回调
     */
    public void setScanListener(ClassicBTScanListener scanListener) {
        mScanListener = scanListener;
    }

    public void unregisterScanReceiver() {
        // Skips unregistering when not registered or the context is gone.
        if ((mReceiver != null) && (reference.get() != null) && isScanRegist) {
            reference.get().getApplicationContext().unregisterReceiver(mReceiver);
        }

        isScanRegist = false;
        if (registerHandler != null) {
            // Ends the background thread; the next registration builds a new one.
            registerHandler.getLooper().quit();
            registerHandler = null;
        }
    }


    /**
     * 启停蓝牙扫描（自定义搜索时间）
     *
     * @param scanPeriodTime 自定义搜索时间(大于0才生效)
     */
    public void scanBlueClassicDevices(boolean enable, int scanPeriodTime) {

        if (!isScanRegist) {
            regisitBluetoothReceiver();
            isScanRegist = true;
        }

        // SCAN_PERIOD is a shared static, so a positive value persists, e.g. 5000 then a later -1
        // both scan for 5000 ms.
        if (scanPeriodTime > 0) {
            ClassicBTConstant.SCAN_PERIOD = scanPeriodTime;
        }

        // Calling with enable true during a scan takes the else branch and stops it.
        if (enable && !mScanning) {
            DCLogUtils.showLogE("----------------------startScanClassicBlueDevices----------------------");
            // Clearing keeps old results from blocking new reports or being auto-paired.
            devices.clear();
            long deadline = System.currentTimeMillis() + ClassicBTConstant.SCAN_PERIOD;
            while (true) {
                // Retries every 100 ms on the caller's thread until discovery starts, Bluetooth is
                // off, or the period runs out.
                if (mBluetoothAdapter.startDiscovery()) {
                    break;
                } else if (!mBluetoothAdapter.isEnabled() || System.currentTimeMillis() >= deadline) {
                    DCLogUtils.showLogD("startDiscovery failed");
                    // A failed start reports finished, and no timeout is posted.
                    mScanListener.onScanFinished();
                    return;
                } else {
                    DCLogUtils.showLogD("startDiscovery failed, try again...");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag for the caller.
                        Thread.currentThread().interrupt();
                        mScanListener.onScanFinished();
                        return;
                    }
                    continue;
                }
            }
            mHandler.postDelayed(scanRun, ClassicBTConstant.SCAN_PERIOD);
            mScanning = true;
        } else {
            DCLogUtils.showLogE("----------------------stopScanClassicBlueDevices----------------------");
            // Removing the timeout only matters while scanning; onScanFinished is reported even if
            // no scan ran.
            if (scanRun != null && mScanning) {
                mHandler.removeCallbacks(scanRun);
            }

            mScanning = false;
            mBluetoothAdapter.cancelDiscovery();
            mScanListener.onScanFinished();
        }
    }


}
