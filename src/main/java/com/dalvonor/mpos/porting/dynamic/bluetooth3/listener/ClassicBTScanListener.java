/*
 * Callbacks for each accepted device, a stop or failed start, and a timeout.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 扫描回调
 */
public interface ClassicBTScanListener {
    void onScannedDevices(BluetoothDevice device);

    void onScanFinished();
    void onScanTimeout();
}
