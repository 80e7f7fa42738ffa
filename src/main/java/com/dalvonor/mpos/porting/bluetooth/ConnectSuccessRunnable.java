/*
 * Reports a successful connection to the connector's connect listener; ConnectedThread posts it to
 * the thread pool after opening its streams.
 */
package com.dalvonor.mpos.porting.bluetooth;

public final class ConnectSuccessRunnable implements Runnable {

    private ConnectedThread thread;

    public ConnectSuccessRunnable(ConnectedThread thread) {
        this.thread = thread;
    }

    @Override
    public final void run() {
        BluetoothConnector.getConnectListener(thread.manager).connectSuccess();
    }
}
