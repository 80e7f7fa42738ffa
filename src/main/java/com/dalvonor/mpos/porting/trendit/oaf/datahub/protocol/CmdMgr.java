/*
 * Builds reader commands as an instruction code plus a payload and posts them as RequestData
 * events on the default EventBus, so every method returns at once without a reply. Each public
 * method picks one PackageUtils constant and lays out its payload bytes. Replies come back
 * separately as RespondData events, which MPos matches to typed results. The single instance holds
 * no state.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

import android.util.Log;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;

import org.greenrobot.eventbus.EventBus;

public class CmdMgr {

    private static CmdMgr ourInstance = new CmdMgr();

    public static CmdMgr getInstance() {
        return ourInstance;
    }

    private CmdMgr() {

    }

    /**
     * Nothing is transmitted here; delivery depends on whatever subscribes to RequestData on the
     * default bus, and no failure from that side reaches the caller.
     */
    private void writeData(byte[] instruction, byte[] data) {
        EventBus.getDefault().post(new RequestData(instruction, data));
    }

    /**
     * 获取ECHO信息
     */
    public void echo(byte[] data) {
        writeData(PackageUtils.CMD_ECHO, data);
    }

    /**
     * 认证
     */
    public void auth(String qrcodeStr) {
        byte[] instruction = PackageUtils.CMD_AUTH;
        // The QR code text is sent as its ASCII bytes, and their hex dump is logged at error level
        // before posting.
        byte[] data = ByteUtils.string2ASCIIByteArray(qrcodeStr);

        Log.e("Auth",ByteUtils.byteArray2HexStringWithSpace(data));
        writeData(instruction, data);
    }

    /**
     * 蓝牙操作
     */
    public void opBT(boolean enable, String macAddr) {
        byte[] instruction = PackageUtils.CMD_OP_BT;
        // Payload is 7 bytes: an enable flag (1 or 0) followed by the 6-byte address, so true with
        // AA:BB:CC:DD:EE:FF gives 01 AA BB CC DD EE FF.
        byte[] data = new byte[7];
        data[0] = enable ? (byte) 1 : 0;
        byte[] add = ByteUtils.hexString2ByteArray(macAddr.replace(":", ""));
        // Only the first 6 decoded bytes are copied, and an address that decodes to fewer than 6
        // bytes makes arraycopy throw.
        System.arraycopy(add, 0, data, 1, 6);
        writeData(instruction, data);
    }

    /**
     * IC卡上电
     */
    public void getICPowerON(byte voltage, byte slotId, byte[] comPara) {
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_ON;
        // Payload is voltage, slot id, then the first 4 bytes of comPara, so comPara needs at
        // least 4 entries or the loop throws.
        byte[] data = new byte[6];
        data[0] = voltage;
        data[1] = slotId;
        for (int i = 2; i < 6; i++) {
            data[i] = comPara[i - 2];
        }
        writeData(instruction, data);
    }

    /**
     * IC卡APDU指令
     *
     * @param slotId
     * @param apdulen
     * @param aapdu
     */
    public void getICSendApdu(byte slotId, byte[] apdulen, byte[] aapdu) {
        byte[] instruction = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Payload is the slot byte followed by apdulen and aapdu as given, with no check that they
        // agree; slot 0, apdulen 00 05 and a 5-byte APDU give 8 bytes.
        byte[] data = new byte[1 + apdulen.length + aapdu.length];

        int index = 0;

        data[index++] = slotId;

        for (int i = 0; i < apdulen.length; i++) {
            data[index++] = apdulen[i];
        }

        for (int i = 0; i < aapdu.length; i++) {
            data[index++] = aapdu[i];
        }
        writeData(instruction, data);
    }

    /**
     * IC卡下电
     */
    public void getICPowerOFF(byte slotId) {
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_OFF;
        byte[] data = new byte[1];
        data[0] = slotId;
        writeData(instruction, data);
    }
    /**
     * 获取电池电量
     */
    public void getBat() {
        byte[] instruction = PackageUtils.CMD_GET_BAT;
        byte[] data = new byte[0];
        writeData(instruction, data);
    }

    /**
     * 获取access随机数
     */
    public void getDeviceRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[0]);
    }

    /**
     * get Close Device
     */
    public void getCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{});
    }

    /**
     * 设备SN号
     */
    public void setSN(String sn) {
        byte[] instruction = PackageUtils.CMD_MANAGE_SETSN;
        // String.getBytes uses the platform default charset, so a non-ASCII character may take
        // more than one byte.
        byte[] data = sn.getBytes();
        writeData(instruction, data);
    }

    /**
     * 获取蓝牙信息
     */
    public void getMacName() {
        byte[] instruction = PackageUtils.CMD_MANAGE_GETMACADDRNAME;
        byte[] data = new byte[0];
        writeData(instruction, data);
    }

    /**
     * 获取设备信息
     */
    public void getDevInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[0]);
    }

    /**
     * PBOC Start
     */
    public void getPbocStart() {
        writeData(PackageUtils.CMD_PBOC_OPTION_START, new byte[]{});
    }

    /**
     * PBOC second Authorize
     */
    public void getPbocSecAuthor() {
        writeData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, new byte[]{});
    }

    /**
     * PBOC stop
     *
     * @param count
     */
    public void getPbocEnd(byte count) {
        writeData(PackageUtils.CMD_PBOC_OPTION_END, new byte[]{count});
    }

    /**
     * 获取当前IC卡的状态
     */
    public void getICState() {
        byte[] instruction = PackageUtils.CMD_ICCARD_QUERY;
        byte[] data = new byte[0];
        writeData(instruction, data);
    }

    /**
     * MPOS重启
     */
    public void getManageMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[0]);
    }

    /**
     * MPOS Home
     */
    public void getManageMposHome() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[0]);
    }

    /**
     * power off ic card
     */
    public void powerOffIC() {
        // Sends the same power-off instruction as getICPowerOFF but with an empty payload instead
        // of a slot byte.
        byte[] instruction = PackageUtils.CMD_ICCARD_POWER_OFF;
        byte[] data = new byte[0];
        writeData(instruction, data);
    }
}
