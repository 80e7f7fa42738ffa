/*
 * Picks read-card responses out of the reader's replies. When a channel was supplied, convert
 * decodes the hex text and, if byte 3 is 0x05, 0x06 or 0x07, passes the bytes to
 * ResponseDispatcher together with the stored ReadCardListener; other codes are skipped and the
 * input string is returned as is.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public final class ReadCardHandler implements StringConverter {

    private SdkManager dispatcher;
    private BluetoothConnector channel;
    private ReadCardListener listener;

    public ReadCardHandler(SdkManager dispatcher, BluetoothConnector channel, ReadCardListener listener) {
        this.dispatcher = dispatcher;
        this.channel = channel;
        this.listener = listener;
    }

    @Override
    public final String convert(String jsonObject) {
        if (null != channel) {
            byte[] data = ProtocolUtil.hexToBytes(jsonObject);
            if (data[3] == 0x05 || data[3] == 0x06 || data[3] == 0x07) {
                ResponseDispatcher.getInstance().dispatchReadCard(data, listener);
            }
        }
        return jsonObject;
    }

}
