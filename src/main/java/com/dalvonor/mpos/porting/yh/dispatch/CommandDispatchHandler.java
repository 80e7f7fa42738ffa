/*
 * Builds outgoing byte frames for the card reader and routes incoming responses by their command
 * byte. toBytes supplies the big-endian two-byte length that buildPacket and buildFrame place
 * after the first byte. buildFrame puts the command code at index 3, the same position convert
 * reads once it has decoded a response from hex. convert hands each recognised response to the
 * shared ResponseDispatcher and returns its input unchanged.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import android.util.Log;

import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.command.CommandCode;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;

public final class CommandDispatchHandler implements StringConverter {

    private SdkManager dispatcher;
    private BluetoothConnector channel;

    public CommandDispatchHandler(SdkManager dispatcher, BluetoothConnector channel) {
        this.dispatcher = dispatcher;
        this.channel = channel;
    }

    /**
     * Keeps only the low 16 bits, high byte first: 0x0102 gives {0x01, 0x02}, while 0x12345 loses
     * its top bits and gives {0x23, 0x45}.
     */
    public static byte[] toBytes(int i) {
        byte[] result = new byte[2];
        result[0] = (byte) (i >> 8);
        result[1] = (byte) (i);
        return result;
    }

    /**
     * The layout is code, two length bytes, then the first length bytes of the payload; {0xAA,
     * 0xBB} with length 2 and code 0x10 gives {0x10, 0x00, 0x02, 0xAA, 0xBB}. A null payload
     * yields only the three header bytes.
     */
    public static byte[] buildPacket(byte[] bytes, int length, byte code) {
        byte[] send = new byte[bytes == null ? 3 : bytes.length + 3];
        byte[] size = toBytes(length);
        send[0] = code;
        send[1] = size[0];
        send[2] = size[1];
        if (bytes != null)
            System.arraycopy(bytes, 0, send, 3, length);
        return send;
    }

    public static byte[] buildFrame(byte[] bytes, CommandCode command) {
        byte[] send = new byte[bytes == null ? 7 : 7 + bytes.length];
        // The length field counts the payload plus the command byte and the fixed 0x0B byte, so a
        // null payload gives a 7-byte frame with length 2.
        byte[] size = toBytes(bytes == null ? 2 : bytes.length + 2);
        send[0] = 0x02;
        send[1] = size[0];
        send[2] = size[1];
        send[3] = command.getCode();
        send[4] = 0x0B;
        if (bytes != null)
            System.arraycopy(bytes, 0, send, 5, bytes.length);
        send[send.length - 2] = 0x03;
        // last byte is the sum of all preceding bytes
        byte sum = 0;
        // The byte sum wraps modulo 256, and the loop stops before the last slot, which receives
        // the result.
        for (int i = 0; i < send.length - 1; i++) {
            sum += send[i];
        }
        send[send.length - 1] = sum;
        return send;
    }

    // Places second before first.
    public static byte[] concat(byte[] first, byte[] second) {
        int firstLength = first == null ? 0 : first.length;
        int secondLength = second == null ? 0 : second.length;
        byte[] result = new byte[firstLength + secondLength];
        if (second != null)
            System.arraycopy(second, 0, result, 0, second.length);
        if (first != null)
            System.arraycopy(first, 0, result, secondLength, first.length);
        return result;
    }

    @Override
    public final String convert(String jsonObject) {
        if (null != channel) {
            // The decoded response needs at least four bytes for index 3 to exist; codes not
            // listed below are ignored.
            byte[] data = ProtocolUtil.hexToBytes(jsonObject);

            // byte 3 carries the command code of the response
            if (data[3] == 0x01) {
                Log.e("kqBle","getDeviceInfo 111------>"+Thread.currentThread().getName());
                ResponseDispatcher.getInstance().dispatchDeviceInfo(data);

            } else if (data[3] == 0x02) {
                ResponseDispatcher.getInstance().dispatchCancelTrade(data);

            } else if (data[3] == 0x03) {
                ResponseDispatcher.getInstance().dispatchLoadKey(data);

            } else if (data[3] == 0x04) {
                ResponseDispatcher.getInstance().dispatchCardNumber(data);

            } else if (data[3] == (byte) 0x09) {
                ResponseDispatcher.getInstance().dispatchStopIcDeal(data);
            }
        }
        return jsonObject;
    }
}
