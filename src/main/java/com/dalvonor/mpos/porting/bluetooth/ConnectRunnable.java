/*
 * Performs the blocking connect for a ConnectThread and settles the outcome. It first connects the
 * socket ConnectThread opened; on IOException it closes that socket and retries with one made by
 * reflection on the owner's remote device. If both fail, the owner returns to STATE_NONE, the
 * delegate gets a disconnect and error code 1001, and a set listener is told through
 * BluetoothFailedNotifier on the ThreadPool. If either connect succeeds, the connected socket goes
 * to the owner's onSocketConnected.
 */
package com.dalvonor.mpos.porting.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dalvonor.mpos.porting.yh.dispatch.ThreadPool;

import java.io.IOException;

public final class ConnectRunnable implements Runnable {
    public final ConnectThread thread;

    public ConnectRunnable(ConnectThread thread) {
        this.thread = thread;
    }

    public final void run() {
        try {
            ConnectThread.getSocket(this.thread).connect();
        } catch (IOException connectError) {
            // The failed socket is closed and cleared before the fallback replaces it.
            if (ConnectThread.getSocket(this.thread) != null) {
                try {
                    ConnectThread.getSocket(this.thread).close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }

                ConnectThread.setSocket(this.thread, null);
            }

            try {
                // 回退到通过反射在 RFCOMM 通道 1 上创建的连接
                ConnectThread.setSocket(this.thread, (BluetoothSocket) BluetoothConnector.getRemoteDevice(this.thread.owner).getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(BluetoothConnector.getRemoteDevice(this.thread.owner), new Object[]{1}));
                ConnectThread.getSocket(this.thread).connect();
            } catch (Exception fallbackError) {
                if (ConnectThread.getSocket(this.thread) != null) {
                    try {
                        ConnectThread.getSocket(this.thread).close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }

                ConnectThread.setSocket(this.thread, null);
                BluetoothConnector.setState(this.thread.owner, BluetoothConnector.STATE_NONE);
                BluetoothConnector.getPosDelegate(this.thread.owner).onDeviceDisConnected();
                BluetoothConnector.getPosDelegate(this.thread.owner).onReceiveErrorCode(1001, "蓝牙连接失败");
                if (BluetoothConnector.getConnectListener(this.thread.owner) != null) {
                    ThreadPool.execute(new BluetoothFailedNotifier(this));
                }

                // Returning here means onSocketConnected is never reached after a double failure.
                return;
            }
        }

        BluetoothSocket socket = ConnectThread.getSocket(this.thread);
        ConnectThread.getDevice(this.thread);
        ConnectThread.getConnectType(this.thread);
        // The socket here is whichever of the two connects succeeded.
        this.thread.owner.onSocketConnected(socket);
    }
}
