/*
 * Watches the reader's responses for the PIN-entry result. When a channel was supplied and byte 3
 * is 0x08, convert decodes the hex text and hands the bytes and the listener given at construction
 * to ResponseDispatcher; the string is always returned unchanged.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public final class InputPinHandler implements StringConverter {

    private SdkManager dispatcher;
    private BluetoothConnector channel;
    private InputPinListener listener;

    public InputPinHandler(SdkManager dispatcher, BluetoothConnector channel, InputPinListener listener) {
        this.dispatcher = dispatcher;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public final String convert(String jsonObject) {
        if (null != channel) {
            byte[] data = ProtocolUtil.hexToBytes(jsonObject);
            if (data[3] == 0x08) {
                ResponseDispatcher.getInstance().dispatchInputPin(data, listener);
            }
        }
        return jsonObject;
    }

}
