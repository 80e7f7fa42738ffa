/*
 * Builds outgoing frames with a 15-byte header followed by a payload. The header holds 0x6F, a
 * 4-byte length from HexUtil.intToBytes, four zero data bytes, a zero address byte, command 0x6F
 * plus one more byte, a packet count, a sequence number and a payload length byte. buildFrame
 * makes a frame with no payload and command 0x38, whose last header byte asks for a given length.
 * splitPackets cuts a command into 0x36 frames of at most 230 payload bytes each.
 */
package usb.transport;

import app.ble.BleLog;
import app.pos.bridge.HexUtil;

import java.util.LinkedList;

public class PacketBuilder {
    public static final String TAG = "a";

    public PacketBuilder() {
    }

    /**
     * Returns null for zero or negative lengths; the length field is fixed at 5 because no payload
     * follows.
     */
    public static byte[] buildFrame(int cmdLen) {
        if (cmdLen <= 0) {
            return null;
        }
        int headLen = 15;     //消息头 消息体 长度
        byte[] bytes = new byte[headLen];

        bytes[0] = (byte) 0x6F;//响应
        final int dataLen = 5;//包长度 4+1 (data0-data3 的长度+ 数据段的长度1)
        byte[] byteslen = HexUtil.intToBytes(dataLen, 4);
        System.arraycopy(byteslen, 0, bytes, 1, 4);
        /**-----data0-3   --------**/
        bytes[5] = (byte) 0x00;//data0
        bytes[6] = (byte) 0x00;//data1
        bytes[7] = (byte) 0x00;//data2
        bytes[8] = (byte) 0x00;//data3

        //地址域
        bytes[9] = (byte) 0x00;//NAD
        //命令域
        bytes[10] = (byte) 0x6F;
        bytes[11] = (byte) 0x38;//收指令(P1/P2/Lc/Le)

        bytes[12] = (byte) 0x00;//包总数
        bytes[13] = (byte) 0x00;//当前包的序号
        bytes[14] = HexUtil.toByte(cmdLen);//数据指令长度

        return bytes;
    }

    public static LinkedList<byte[]> splitPackets(byte[] sendBytes) {
        LinkedList<byte[]> data = new LinkedList<byte[]>();

        try {
            int sendbytes = sendBytes.length;

            // The 4-byte length field is the payload length plus 5, so a full 230-byte chunk gives
            // 235.
            int apdu = (230 + 5);
            // Example: 500 bytes gives 2 full chunks and a 40-byte remainder, so three frames of
            // 245, 245 and 55 bytes with count 3 and sequence numbers 1, 2 and 3; exactly 460
            // bytes gives two frames with count 2 and no tail frame.
            int adpuPacketNum = sendbytes / 230;
            int apduLast = sendbytes % 230;

            BleLog.info(TAG, "sendbytes=" + sendbytes + ", adpuPacketNum=" + adpuPacketNum + ",apduLast=" + apduLast);

            // Under 230 bytes, zero included, a single frame is built with count and sequence left
            // at 0, unlike split frames, which are numbered from 1.
            if (adpuPacketNum == 0) {
                byte[] temp = new byte[15 + sendbytes];
                temp[0] = (byte) 0x6F;//响应
                final int dataLen = 5 + sendbytes;//包长度 4+1+数据长度 (data0-data3 的长度+ 数据段的长度1)
                byte[] byteslen = HexUtil.intToBytes(dataLen, 4);
                System.arraycopy(byteslen, 0, temp, 1, 4);
                /**-----data0-3   --------**/
                temp[5] = (byte) 0x00;//data0
                temp[6] = (byte) 0x00;//data1
                temp[7] = (byte) 0x00;//data2
                temp[8] = (byte) 0x00;//data3

                //地址域
                temp[9] = (byte) 0x00;//PCB
                //命令域
                temp[10] = (byte) 0x6F;
                temp[11] = (byte) 0x36;//收指令(P1/P2/Lc/Le)

                temp[12] = (byte) 0x00;//包总数
                temp[13] = (byte) 0x00;//当前包的序号
                temp[14] = HexUtil.toByte(sendbytes);//数据指令长度

                System.arraycopy(sendBytes, 0, temp, 15, sendbytes);

                data.add(temp);
            } else {
                for (int i = 0; i < adpuPacketNum; i++) {
                    byte[] temp;
                    temp = new byte[245];
                    temp[0] = (byte) 0x6F;//响应
                    byte[] byteslen = HexUtil.intToBytes(apdu, 4);
                    System.arraycopy(byteslen, 0, temp, 1, 4);
                    /**-----data0-3   --------**/
                    temp[5] = (byte) 0x00;//data0
                    temp[6] = (byte) 0x00;//data1
                    temp[7] = (byte) 0x00;//data2
                    temp[8] = (byte) 0x00;//data3

                    //地址域
                    temp[9] = (byte) 0x00;//PCB
                    //命令域
                    temp[10] = (byte) 0x6F;
                    temp[11] = (byte) 0x36;//收指令(P1/P2/Lc/Le)

                    if (apduLast > 0) {
                        // Count and sequence are each cast to one byte, so more than 255 frames
                        // would wrap.
                        temp[12] = (byte) (adpuPacketNum + 1);//包总数
                    } else {
                        temp[12] = (byte) adpuPacketNum;//包总数
                    }
                    temp[13] = (byte) (i + 1);//当前包的序号 （1开始）
                    temp[14] = HexUtil.toByte(230);//数据指令长度
                    System.arraycopy(sendBytes, i * 230, temp, 15, 230);

                    data.add(temp);
                }

                if (apduLast > 0) {
                    byte[] temp = new byte[15 + apduLast];
                    temp[0] = (byte) 0x6F;//响应
                    final int dataLen = 5 + apduLast;//包长度 4+1+数据长度 (data0-data3 的长度+ 数据段的长度1)
                    byte[] byteslen = HexUtil.intToBytes(dataLen, 4);
                    System.arraycopy(byteslen, 0, temp, 1, 4);
                    /**-----data0-3   --------**/
                    temp[5] = (byte) 0x00;//data0
                    temp[6] = (byte) 0x00;//data1
                    temp[7] = (byte) 0x00;//data2
                    temp[8] = (byte) 0x00;//data3

                    //地址域
                    temp[9] = (byte) 0x00;//PCB
                    //命令域
                    temp[10] = (byte) 0x6F;
                    temp[11] = (byte) 0x36;//收指令(P1/P2/Lc/Le)

                    temp[12] = (byte) (adpuPacketNum + 1);//包总数
                    // The sequence number of the tail frame equals the total count, which makes it
                    // the last.
                    temp[13] = temp[12];//当前包的序号 （最后一包）
                    temp[14] = HexUtil.toByte(apduLast);//数据指令长度

                    System.arraycopy(sendBytes, adpuPacketNum * 230, temp, 15, apduLast);
                    data.add(temp);
                }
            }
            return data;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
