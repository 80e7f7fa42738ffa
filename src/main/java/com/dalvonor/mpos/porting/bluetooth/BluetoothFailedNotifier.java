/*
 * Runnable queued by ConnectRunnable after both connect attempts fail. It reports PORTING_1003 to
 * the owner's ConnectDeviceListener, which it reaches through the runnable's ConnectThread.
 */
package com.dalvonor.mpos.porting.bluetooth;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;

public final class BluetoothFailedNotifier implements Runnable {
    private ConnectRunnable runnable;

    public BluetoothFailedNotifier(ConnectRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        BluetoothConnector.getConnectListener(this.runnable.thread.owner).connectFailed(
                new MPOSException("连接蓝牙失败", PortingResCode.PORTING_1003));
    }
}
