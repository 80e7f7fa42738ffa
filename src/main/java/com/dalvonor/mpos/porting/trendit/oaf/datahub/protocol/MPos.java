/*
 * Turns device replies into typed result objects and re-posts them on the default EventBus. A
 * RespondData event reaches onEventBackgroundThread, which compares the first two instruction
 * bytes with each PackageUtils command code and builds the matching object from the payload and,
 * for some commands, the response code. Card-detection, magnetic-read, battery and IC-track
 * replies go through private helpers that add checks or error mapping before posting. The class
 * has no fields, so its only links to CmdMgr are the shared bus and the shared command constants.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.card.ApduResult;
import com.dalvonor.mpos.porting.trendit.oaf.card.CardTypeInfo;
import com.dalvonor.mpos.porting.trendit.oaf.card.CheckCardError;
import com.dalvonor.mpos.porting.trendit.oaf.card.CloseCard;
import com.dalvonor.mpos.porting.trendit.oaf.card.ICCardState;
import com.dalvonor.mpos.porting.trendit.oaf.card.IDCardApduResult;
import com.dalvonor.mpos.porting.trendit.oaf.card.IcTrackInfo;
import com.dalvonor.mpos.porting.trendit.oaf.card.PowerOnICCardBean;
import com.dalvonor.mpos.porting.trendit.oaf.card.Result0LLVar;
import com.dalvonor.mpos.porting.trendit.oaf.card.ResultVar;
import com.dalvonor.mpos.porting.trendit.oaf.card.magcardinfonew;
import com.dalvonor.mpos.porting.trendit.oaf.device.AuthInfo;
import com.dalvonor.mpos.porting.trendit.oaf.device.BMac;
import com.dalvonor.mpos.porting.trendit.oaf.device.BName;
import com.dalvonor.mpos.porting.trendit.oaf.device.BatteryInfo;
import com.dalvonor.mpos.porting.trendit.oaf.device.BleAddressName;
import com.dalvonor.mpos.porting.trendit.oaf.device.BtOp;
import com.dalvonor.mpos.porting.trendit.oaf.device.CloseDevice;
import com.dalvonor.mpos.porting.trendit.oaf.device.DevQrcode;
import com.dalvonor.mpos.porting.trendit.oaf.device.DevRandom;
import com.dalvonor.mpos.porting.trendit.oaf.device.EchoInfo;
import com.dalvonor.mpos.porting.trendit.oaf.device.GetSNResult;
import com.dalvonor.mpos.porting.trendit.oaf.device.HWVer;
import com.dalvonor.mpos.porting.trendit.oaf.device.MposHome;
import com.dalvonor.mpos.porting.trendit.oaf.device.MposReset;
import com.dalvonor.mpos.porting.trendit.oaf.device.Psam;
import com.dalvonor.mpos.porting.trendit.oaf.device.ResultUpdateAppFirmware;
import com.dalvonor.mpos.porting.trendit.oaf.device.SetSNResult;
import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYResult;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinBlock;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinpadMacData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MPos {
    /**
     * Both the response code and the payload go into the BatteryInfo; no bytes are inspected here.
     */
    private void getBattery(byte[] respcode, byte[] receiveData) {
        BatteryInfo batterInfo = new BatteryInfo(respcode, receiveData);
        EventBus.getDefault().post(batterInfo);
    }

    /**
     * Magnetic-track read replies are posted as a magcardinfonew built from the payload alone; the
     * response code is not passed on.
     */
    private void magCardread_check(byte[]receiveData) {
        magcardinfonew resp=new magcardinfonew(receiveData);
        EventBus.getDefault().post(resp);
    }

    /**
     * Reports which kind of card was detected by setting a type code on a CardTypeInfo built from
     * the payload. A null payload posts nothing, so listeners get no event at all for it.
     */
    private void magCardCheck(byte[] respcode, byte[] receiveData) {
        if (null == receiveData)
            return;
        CardTypeInfo cardInfo = new CardTypeInfo(receiveData);

        // An empty payload means no card byte came back: a response code starting 0x30 0x3B gives
        // type 0xFE, while an empty or any other code gives 0xFF. A non-empty response code needs
        // at least two bytes, since index 1 is read whenever the first byte is 0x30.
        if (receiveData.length == 0) {
            if (respcode.length == 0
                    || !(respcode[0] == (byte) 0x30 && respcode[1] == (byte) 0x3B)) {
                cardInfo.setCardType(0xFF);
            } else {
                cardInfo.setCardType(0xFE);
            }
            EventBus.getDefault().post(cardInfo);
            return;
        }

        // Only the first payload byte decides the type; any further bytes are logged but not
        // inspected.
        byte check = receiveData[0];
        LogUtils.debug("MPos open mag:{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));


        switch (check) {
            case 0x01:
                cardInfo.setCardType(0x01);
                break;
            case 0x02:
                cardInfo.setCardType(0x02);
                break;
            case 0x04:
                cardInfo.setCardType(0x04);
                break;
            // The cast is needed because byte is signed and 128 does not fit in it; the stored
            // type is the int 0x80.
            case (byte) 0x80:
                cardInfo.setCardType(0x80);
                break;
            // Any byte other than 0x01, 0x02, 0x04 or 0x80 is reported as 0xFF, the same code as
            // the empty-payload case without 0x30 0x3B.
            default:
                cardInfo.setCardType(0xFF);
                break;
        }
        EventBus.getDefault().post(cardInfo);
    }

    /**
     * Converts the payload to a hex string for IcTrackInfo; if conversion or construction throws,
     * a CheckCardError with code 17 is posted and tInfo stays null, so exactly one of the two
     * events goes out.
     */
    private void IcTrackInfo(byte[] receiveData) {
        IcTrackInfo tInfo = null;
        try {
            tInfo = new IcTrackInfo(ByteUtils.byteArray2HexString(receiveData));
        } catch (Exception e) {
            EventBus.getDefault().post(new CheckCardError((byte) 17));
        }
        if (tInfo != null)

            EventBus.getDefault().post(tInfo);
    }
    /**
     * With ThreadMode.BACKGROUND, EventBus runs this on its background thread when the post came
     * from the main thread and otherwise on the posting thread, so the parsing below never runs on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(RespondData event) {
        // instruction must be non-null with at least two bytes, since it is logged and indexed
        // without checks; receiveData and respcode may be null and are only logged when present.
        byte[] instruction = event.getInstruction();
        byte[] receiveData = event.getParams();
        byte[] respcode = event.getRespcode();

        /**
         * 日志打印
         */
        LogUtils.debug("MPos instruction:{}", ByteUtils.byteArray2HexStringWithSpace(instruction));
        if (null != receiveData) {
            LogUtils.debug("MPos receiveData:{}", ByteUtils.byteArray2HexStringWithSpace(receiveData));
        }
        if (null != respcode) {
            LogUtils.debug("MPos respondCode:{}", ByteUtils.byteArray2HexStringWithSpace(respcode));
        }

        /**
         * 设备管理
         */
        if (instruction[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && instruction[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            // Each check below is a separate if rather than else-if and compares only two bytes,
            // so every branch whose code matches fires and one reply could produce several events.
            EventBus.getDefault().post(new CloseDevice(receiveData, respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETSN[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETSN[1]) {
            EventBus.getDefault().post(new SetSNResult(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETPSAM[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETPSAM[1]) {
            EventBus.getDefault().post(new Psam(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_GETSN[0] && instruction[1] == PackageUtils.CMD_MANAGE_GETSN[1]) {
            EventBus.getDefault().post(new GetSNResult(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLENAME[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETBLENAME[1]) {
            EventBus.getDefault().post(new BName(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_SETBLEMAC[0] && instruction[1] == PackageUtils.CMD_MANAGE_SETBLEMAC[1]) {
            EventBus.getDefault().post(new BMac(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[0] && instruction[1] == PackageUtils.CMD_MANAGE_GETMACADDRNAME[1]) {
            EventBus.getDefault().post(new BleAddressName(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[0] && instruction[1] == PackageUtils.CMD_MANAGE_DOWNLOADBIN[1]) { //ota
            EventBus.getDefault().post(new ResultUpdateAppFirmware(receiveData,
                    respcode));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSRESET[0] && instruction[1] == PackageUtils.CMD_MANAGE_MPOSRESET[1]) {
            // Reset and home replies pass only the payload; the response code is dropped for these
            // two.
            EventBus.getDefault().post(new MposReset(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_MPOSHOME[0] && instruction[1] == PackageUtils.CMD_MANAGE_MPOSHOME[1]) {
            EventBus.getDefault().post(new MposHome(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_MANAGE_QRCODE[0] && instruction[1] == PackageUtils.CMD_MANAGE_QRCODE[1]) {
            EventBus.getDefault().post(new DevQrcode(receiveData, respcode));
        }


        /**
         * 磁卡管理
         */
        if (instruction[0] == PackageUtils.CMD_MAGTRACK_OPEN[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_OPEN[1]) {
            // Card-open replies go through magCardCheck, which turns the first payload byte or the
            // response code into a card type.
            magCardCheck(respcode, receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_MAGTRACK_READ[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_READ[1]) {
            magCardread_check(receiveData);
        }

        if (instruction[0] == PackageUtils.CMD_MAGTRACK_CLOSE[0] && instruction[1] == PackageUtils.CMD_MAGTRACK_CLOSE[1]) {
            EventBus.getDefault().post(new CloseCard(receiveData, respcode));
        }

        /**
         * IC卡管理
         */
        if (instruction[0] == PackageUtils.CMD_ICCARD_QUERY[0] && instruction[1] == PackageUtils.CMD_ICCARD_QUERY[1]) {
            // Query replies become an ICCardState built from the payload only.
            EventBus.getDefault().post(new ICCardState(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_ON[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_ON[1]) {
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_POWER_OFF[0] && instruction[1] == PackageUtils.CMD_ICCARD_POWER_OFF[1]) {
            EventBus.getDefault().post(new PowerOnICCardBean(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_ICCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_ICCARD_SEND_APDU[1]) {
            // IC-card APDU replies carry only the payload, while the ID-card variant below also
            // passes the response code.
            EventBus.getDefault().post(new ApduResult(receiveData));
        }

        /**
         * IDCard管理
         */
        if (instruction[0] == PackageUtils.CMD_IDCARD_SEND_APDU[0] && instruction[1] == PackageUtils.CMD_IDCARD_SEND_APDU[1]) {
            EventBus.getDefault().post(new IDCardApduResult(receiveData, respcode));
        }


        /**
         * 设备信息
         */

        /**
         * 获取硬件版本
         */
        if (instruction[0] == PackageUtils.CMD_DEVICE_INFO[0] && instruction[1] == PackageUtils.CMD_DEVICE_INFO[1]) {
            EventBus.getDefault().post(new HWVer(receiveData, respcode));
        }

        /**
         * 获取access随机数;
         */
        if (instruction[0] == PackageUtils.CMD_DEVICE_RANDOM[0] && instruction[1] == PackageUtils.CMD_DEVICE_RANDOM[1]) {
            EventBus.getDefault().post(new DevRandom(receiveData));
        }

        /**
         * Key
         */
        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTEK[1]) {
            // Key-management replies share one PCIKEYResult type, told apart by the instruction
            // tag passed in; each of these branches reads receiveData.length, so they need a
            // non-null payload.
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTEK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE[1]) {
            LogUtils.debug("",receiveData);
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADAUTHENKEY[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADTMK[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADTMK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_LOADWK[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK));
        }

        if (instruction[0] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[0] && instruction[1] == PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA[1]) {
            EventBus.getDefault().post(new PCIKEYResult(receiveData, receiveData.length, PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA));
        }

        /**
         * pboc
         */
        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_START[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_START[1]) {
            EventBus.getDefault().post(new ResultVar(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[0] && instruction[1] == PackageUtils.CMD_PBOC_SECOND_AUTHORIZE[1]) {
            // Unlike the PBOC start reply above, which becomes a ResultVar, the
            // second-authorization reply is parsed as Result0LLVar.
            EventBus.getDefault().post(new Result0LLVar(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_PBOC_OPTION_END[0] && instruction[1] == PackageUtils.CMD_PBOC_OPTION_END[1]) {
        }

        /**
         * pinblock,data mac
         */
        if (instruction[0] == PackageUtils.CMD_PIN_BLOCK[0] && instruction[1] == PackageUtils.CMD_PIN_BLOCK[1]) {

            // The PIN block keeps the response code alongside the payload, while the MAC result
            // below is built from the payload alone.
            PinBlock pinBlock = new PinBlock(receiveData,respcode);

            LogUtils.debug("get pinblock resp:%d", true);

            EventBus.getDefault().post(pinBlock);
        }

        if (instruction[0] == PackageUtils.CMD_PIN_DATA_MAC[0] && instruction[1] == PackageUtils.CMD_PIN_DATA_MAC[1]) {
            PinpadMacData mac = new PinpadMacData(receiveData);
            EventBus.getDefault().post(mac);
        }

        /**
         * 电池信息
         */

        if (instruction[0] == PackageUtils.CMD_GET_BAT[0] && instruction[1] == PackageUtils.CMD_GET_BAT[1]) {
            getBattery(respcode, receiveData);
        }

        /**
         * Echo信息
         */
        if (instruction[0] == PackageUtils.CMD_ECHO[0] && instruction[1] == PackageUtils.CMD_ECHO[1]) {
            // Echo and auth replies are wrapped from the payload only.
            EventBus.getDefault().post(new EchoInfo(receiveData));
        }

        /**
         * Auth信息
         */
        if (instruction[0] == PackageUtils.CMD_AUTH[0] && instruction[1] == PackageUtils.CMD_AUTH[1]) {
            EventBus.getDefault().post(new AuthInfo(receiveData));
        }

        if (instruction[0] == PackageUtils.CMD_OP_BT[0] && instruction[1] == PackageUtils.CMD_OP_BT[1]) {
            // BtOp gets the first payload byte as its status, or 0xFF when the payload is empty;
            // the payload must be non-null because its length is read.
            EventBus.getDefault().post(new BtOp(receiveData.length > 0 ? receiveData[0] : 0xFF));
        }


        if (instruction[0] == PackageUtils.CMD_CARD_IC_TRACK[0] && instruction[1] == PackageUtils.CMD_CARD_IC_TRACK[1]) {

            // IC track data goes through IcTrackInfo, which posts either the parsed track info or
            // a CheckCardError.
            IcTrackInfo(receiveData);
        }


    }

}
