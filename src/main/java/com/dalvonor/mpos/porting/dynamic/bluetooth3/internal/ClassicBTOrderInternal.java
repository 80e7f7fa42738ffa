/*
 * Sends command frames over the classic Bluetooth link held by the shared ConnectDevice singleton
 * and returns the raw replies. sendOrder and sendOrderUpdateFirmware log the reply in hex,
 * sendCancelOrder returns nothing, and verifyReVBytes can check a reply's LRC and strip its header
 * to leave the message body.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.internal;

import android.content.Context;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.other.ConnectDevice;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

public class ClassicBTOrderInternal {

    private ConnectDevice connectDevice;

    public ClassicBTOrderInternal(Context context) {
        connectDevice = ConnectDevice.getInstance();
    }

    /**
     * 验证 原始数据进行校验和切割，返回处理后的数据
     *
     * @param revBytes 当前数据
     * @return 验证成功后，有效字符串
     */
    private byte[] verifyReVBytes(byte[] revBytes) {
        if (revBytes == null) { // 回复为空
            return null;
        }
        /*
         * 包头除去四个字节,例如一下四个字节 7E 02 00 04
         * 第一个字节表示包头
         * 第二个字节表示包类型00：是长度<=256的命令包 01：是长度>256的命令包
         * 第三个字节和第四个字节是MSG的长度，例如 0X0040：表示MSG有64个字
         */
        byte lenH = revBytes[2];
        byte lenL = revBytes[3];
        DCLogUtils.showLogD("lenH::" + (int) DCCharUtils.byte2char(lenH) + ">>>lenL::" + (int) DCCharUtils.byte2char(lenL));
        // High byte shifted left 8 plus low byte: bytes 0x00 and 0x40 give 64, so 68 bytes are
        // checked and 64 returned.
        int dtaLen = (DCCharUtils.byte2char(lenH) << 8) + DCCharUtils.byte2char(lenL);
        DCLogUtils.showLogD("dataLen::" + dtaLen);

        // 截取的有效长度。即，报文字节长度+2+2。 2个字节类型+2个字节的长度
        byte[] validBytes = new byte[dtaLen + 2 + 2];
        // A reply shorter than dtaLen + 6 bytes makes this copy throw IndexOutOfBoundsException.
        System.arraycopy(revBytes, 2, validBytes, 0, validBytes.length);
        String checkStr = new String(DCCharUtils.ByteToCharArray(validBytes));
        // 校验LRC
        if (DCCharUtils.checkOutStr_XOR(checkStr)) {
            DCLogUtils.showLogD("LRC 校验失败...");
            return null;
        }

        // 截取的有效长度。即，报文字节 除去包编号 、包类型和LEN 和CS。
        byte[] vBytes = new byte[dtaLen];
        // The body is the dtaLen bytes right after the two length bytes.
        System.arraycopy(revBytes, 4, vBytes, 0, vBytes.length);
        return vBytes;
    }
    public void StopCancelTrans() {
        connectDevice.StopCancelTrans();
    }
    public void sendCancelOrder(final byte[] orderByte, final int time) {
        DCLogUtils.showLogE("ClassicBTOrderInternal Cancel order");
        connectDevice.sendData_cancleTrans(orderByte, time);
    }

    /**
     * Returns the reply without verification, exactly as ConnectDevice.sendData gave it.
     */
    public byte[] sendOrder(final byte[] orderByte, final int time) {
        byte[] revBytes = connectDevice.sendData(orderByte, time);
        DCLogUtils.showLogD("ClassicBTOrderInternal revBytes::" + DCCharUtils.showResult16Str(revBytes));
        return revBytes;
    }

    /**
     * 用于固件升级，超时时间下限为30
     */
    public byte[] sendOrderUpdateFirmware(final byte[] orderByte, int time) {
        // Any timeout below 30 is raised to 30, so 10 becomes 30 while 45 is kept.
        if (time < 30) {
            time = 30;
        }
        byte[] revBytes = connectDevice.sendOrderUpdateFirmware(orderByte, time);
        DCLogUtils.showLogD("ClassicBTOrderInternal revBytes::" + DCCharUtils.showResult16Str(revBytes));
        return revBytes;
    }
}
