/*
 * Scan callbacks: a found device with its signal strength and raw scan record, plus separate
 * signals for scan finished and scan timed out.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.listener;

import android.bluetooth.BluetoothDevice;

/**
 * description: 扫描ble监听回调
 */

public interface BleScanListener {
    public void onScannedDevices(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    public void onScanFinished();

    public void onScanTimeout();
}
