/*
 * Handles the reader's MAC result, command byte 0x0A. For that code, convert parses the bytes into
 * a string, forwards it to the delegate BluetoothConnector returns for the channel, and returns
 * the parsed string instead of the input. For any other code, or with no channel, the input comes
 * back untouched.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public final class ResponseHandler implements StringConverter {

    private SdkManager dispatcher;
    private BluetoothConnector channel;


    public ResponseHandler(SdkManager dispatcher, BluetoothConnector channel) {
        this.dispatcher = dispatcher;
        this.channel = channel;
    }

    @Override
    public final String convert(String jsonObject) {
        if (null != channel) {
            byte[] data = ProtocolUtil.hexToBytes(jsonObject);
            if (data[3] == (byte) 0x0A) {  // MAC result
                jsonObject = ResponseDispatcher.getInstance().parseMacResult(data);
                BluetoothConnector.getPosDelegate(channel).onGetCalcMacResult(jsonObject);
            }
        }

        return jsonObject;
    }

}
