/*
 * Runnable queued by ConnectThread when opening the socket fails. It reports PORTING_1003 to the
 * owner's ConnectDeviceListener with its own message text.
 */
package com.dalvonor.mpos.porting.bluetooth;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PortingResCode;

public final class ConnectFailedNotifier implements Runnable {
    private ConnectThread thread;

    public ConnectFailedNotifier(ConnectThread thread) {
        this.thread = thread;
    }

    public final void run() {
        BluetoothConnector.getConnectListener(this.thread.owner).connectFailed(
                new MPOSException("连接设备异常", PortingResCode.PORTING_1003));
    }
}
