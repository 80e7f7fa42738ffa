/*
 * Sends command frames and chooses how the reply is handled. Each method installs a new command,
 * PIN, read-card or result handler on the given connector before writing the bytes with
 * ProtocolUtil.sendData, so the handler is in place when the reply arrives.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public class SdkManager {

    private static SdkManager instance;

    public static SdkManager getInstance() {
        if (null == instance) {
            synchronized (SdkManager.class) {
                if (null == instance)
                    instance = new SdkManager();
            }
        }
        return instance;
    }

    public final void sendCommand(byte[] bytes, BluetoothConnector ble) {
        ble.setHandler(new CommandDispatchHandler(this, ble));
        ProtocolUtil.sendData(ble, bytes);
    }

    public final void sendInputPin(byte[] bytes, BluetoothConnector manager, InputPinListener inputPinListener) {
        manager.setHandler(new InputPinHandler(this, manager, inputPinListener));
        ProtocolUtil.sendData(manager, bytes);
    }

    public final void sendReadCard(byte[] bytes, BluetoothConnector manager, ReadCardListener readCardListener) {
        manager.setHandler(new ReadCardHandler(this, manager, readCardListener));
        ProtocolUtil.sendData(manager, bytes);

    }

    /**
     * Uses a ResponseHandler and always returns null, so the result reaches the caller only
     * through that handler.
     */
    public final String sendForResult(byte[] bytes, BluetoothConnector ble) {
        ble.setHandler(new ResponseHandler(this, ble));
        ProtocolUtil.sendData(ble, bytes);
        return null;
    }

}
