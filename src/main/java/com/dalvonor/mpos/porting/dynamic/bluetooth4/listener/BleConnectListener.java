/*
 * Callbacks reporting Bluetooth low-energy connection outcomes: connect, service discovery,
 * disconnect and connection timeout.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.listener;

public interface BleConnectListener {
    void connectedSuccess();

    void connectedFailed();

    void servicesFoundSuccess();

    void servicesFoundFailed();

    void disconnectedBleSuccess();

    void connectedTimeout();
}
