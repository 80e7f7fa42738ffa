/*
 * Runs the first stage of a Bluetooth connect off the caller's thread. It stops discovery, opens
 * an RFCOMM socket for the owner's remote device and, on success, starts a further thread running
 * ConnectRunnable for the blocking connect. If opening fails, the owner returns to STATE_NONE, the
 * delegate is told, and a set listener gets ConnectFailedNotifier through the ThreadPool. cancel
 * closes whatever socket this thread holds at the time.
 */
package com.dalvonor.mpos.porting.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dalvonor.mpos.porting.yh.dispatch.ThreadPool;

import java.io.IOException;

public final class ConnectThread extends Thread {
    public final BluetoothConnector owner;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    private boolean running;
    private String connectType;

    public ConnectThread(BluetoothConnector manager, BluetoothDevice aBTDevice) {
        this.owner = manager;
        this.device = aBTDevice;
        // connectType is always "Secure" and only labels the thread name.
        connectType = "Secure";
        running = true;
    }

    public final void run() {
        setName("ConnectThread" + connectType);
        // Discovery is stopped first because an ongoing scan slows RFCOMM connection attempts.
        BluetoothConnector.getAdapter(this.owner).cancelDiscovery();
        try {
            // The socket is built for the owner's remoteDevice, not for the device field.
            this.socket = BluetoothConnector.openSocket(BluetoothConnector.getRemoteDevice(this.owner));
        } catch (IOException e) {
            BluetoothConnector.setState(this.owner, BluetoothConnector.STATE_NONE);
            BluetoothConnector.getPosDelegate(this.owner).onDeviceDisConnected();
            if (BluetoothConnector.getConnectListener(this.owner) != null) {
                ThreadPool.execute(new ConnectFailedNotifier(this));
            }

            e.printStackTrace();
            return;
        }

        (new Thread(new ConnectRunnable(this))).start();
    }

    /**
     * Clears the owner's enabled flag even when there is no socket. Closing a socket makes a
     * connect() blocked in ConnectRunnable throw IOException.
     */
    public final void cancel() {
        BluetoothConnector.setEnabled(this.owner, false);
        if (this.socket != null) {
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.socket = null;
        }

    }

    /**
     * These static accessors let ConnectRunnable read and swap the socket during its fallback.
     */
    public static BluetoothSocket getSocket(ConnectThread thread) {
        return thread.socket;
    }

    public static BluetoothDevice getDevice(ConnectThread thread) {
        return thread.device;
    }

    public static BluetoothSocket setSocket(ConnectThread thread, BluetoothSocket socket) {
        thread.socket = socket;
        return thread.socket;
    }

    public static String getConnectType(ConnectThread thread) {
        return thread.connectType;
    }
}
