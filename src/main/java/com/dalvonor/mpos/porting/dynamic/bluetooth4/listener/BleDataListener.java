/*
 * Callbacks for Bluetooth low-energy send results and for received data, which is delivered as
 * strings.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.listener;

public interface BleDataListener {
    void sendDataSuccess();

    void sendDataFailed();

    void receiverData(String data);

    void receiveDataFail();

    void receiveDataTest(String data);
}
