/*
 * Builds card-reader command payloads (check card, magnetic track read, IC power and APDU, ID-card
 * APDU, PBOC start, second GAC and completion) and posts each as a RequestData event on the
 * default EventBus, some with a timeout in milliseconds. Replies come back through one static
 * CardAPICallBack shared by every instance, which setCallback supplies with the listener and
 * setCallback(null) unregisters. Reset and clearing of keys and serial number are handed to
 * DatahubInit. Application-selection and card-number-confirmation answers are posted as
 * SelAppResult and ConfirmCardNoResult events.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.libpboc.Status;
import com.dalvonor.mpos.porting.trendit.libpboc.callback.ConfirmCardNoResult;
import com.dalvonor.mpos.porting.trendit.libpboc.callback.SelAppResult;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.card.StartPbocOptionAttribute;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.DatahubInit;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.key.Param1LLVar;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventRead;

import org.greenrobot.eventbus.EventBus;

public class CardAPI implements RequestCardInterface {
    private CallBackCardInterface callback = null;
    /**
     * Static and shared, so the listener set by the most recent setCallback on any instance
     * receives every card event.
     */
    private static CardAPICallBack mCallBack = null;

    public CardAPI() {
        if (mCallBack == null) {
            mCallBack = new CardAPICallBack();
        }

        if (!EventBus.getDefault().isRegistered(mCallBack)) {
            EventBus.getDefault().register(mCallBack);
        }

    }

    public static void unRegister() {
        EventBus.getDefault().unregister(mCallBack);
    }

    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    /**
     * onceTotime here is already in milliseconds; callers pass 1000 times their seconds value.
     */
    private void writeData(byte[] cmd, byte[] data, int onceTotime) {
        EventBus.getDefault().post(new RequestData(cmd, data, onceTotime));
    }

    public void requestCheckCard(int cardTypes, int onceTotime, int option, int checkCardMode, byte[] time) {
        // The payload is just the card-type byte and the low byte of onceTotime; a 30-second
        // timeout waits 30000 ms.
        this.writeData(PackageUtils.CMD_MAGTRACK_OPEN, new byte[]{(byte) cardTypes, (byte) (onceTotime & 255)}, 1000 * onceTotime);
    }

    @Override
    public void requestCheckCard(int cardLockFlag, byte[] cardLockDisplayNo, int cardTypes, int onceTotime, byte[] time) {
        byte[] cmd = PackageUtils.CMD_MAGTRACK_OPEN;
        // Scratch buffer of 256 bytes that is trimmed to desDataCount before sending.
        int timeLen = 256;
        byte[] desData = new byte[timeLen];
        int desDataCount = 0;
        desData[desDataCount++] = (byte) (cardTypes & 255);
        desData[desDataCount++] = (byte) (onceTotime & 255);
        desData[desDataCount++] = 1;
        // With no card lock, a 0 byte and a skipped (still zero) byte follow; with a lock, 0, 1
        // and the flag byte follow, one byte longer.
        if (cardLockFlag == 0) {
            desData[desDataCount++] = 0;
            ++desDataCount;
        } else {
            desData[desDataCount++] = 0;
            desData[desDataCount++] = 1;
            desData[desDataCount++] = (byte) (cardLockFlag & 255);
        }

        // The first 12 bytes of the converted display number are copied, so the conversion must
        // yield at least 12 bytes.
        byte[] cardLockDisplayNoCopy = ByteUtils.bcd2Ascii(cardLockDisplayNo);
        desData[desDataCount++] = 0;
        desData[desDataCount++] = 18;
        timeLen = 12;

        for (int k = 0; k < timeLen; ++k) {
            desData[desDataCount++] = (byte) (cardLockDisplayNoCopy[k]);
        }

        // The time block is length-prefixed; a null time sends a single 0 length byte.
        if (time != null) {
            desData[desDataCount++] = (byte) ByteUtils.intByte(time.length);

            for (int k = 0; k < time.length; ++k) {
                desData[desDataCount++] = time[k];
            }
        } else {
            desData[desDataCount++] = 0;
        }

        desData[desDataCount++] = (byte) (0L);
        desData[desDataCount++] = (byte) (0L);
        desData[desDataCount++] = (byte) (0L);
        desData[desDataCount++] = (byte) (0L);
        // With no card lock and null time the payload is 3 + 2 + 2 + 12 + 1 + 4 = 24 bytes; with a
        // lock and a 6-byte time it is 31.
        byte[] desDataCopy = new byte[desDataCount];
        System.arraycopy(desData, 0, desDataCopy, 0, desDataCount);
        this.writeData(cmd, desDataCopy, 1000 * onceTotime);
    }

    @Override
    public void requestCloseCheckCard() {
        // Posting L1ReadCancel first stops a pending read before the close command with payload
        // byte 7 is sent.
        EventBus.getDefault().post(new EventRead.L1ReadCancel());
        this.writeData(PackageUtils.CMD_MAGTRACK_CLOSE, new byte[]{7});
    }

    @Override
    public void requestReset() {
        byte[] cmd = PackageUtils.CMD_MANAGE_CLOSEDEVICE;
        DatahubInit.getInstance().requestResetMpos(cmd);
    }

    @Override
    public void requestGetMagCardData(byte[] magCardData, int errorState) {
        byte[] cmd = PackageUtils.CMD_MAGTRACK_READ;
        // Layout is byte 7, ten zero bytes, errorState, 0, two length bytes and the track data, so
        // 40 bytes of data give a 55-byte payload.
        int tlvlength = 15 + magCardData.length;
        byte[] nBcdArray = new byte[tlvlength];
        byte[] lenbyte = ByteUtils.int2BCDByteArray(magCardData.length);
        nBcdArray[0] = 7;
        byte[] resultbyte = new byte[10];

        for (int ResDataCount = 0; ResDataCount < resultbyte.length; ++ResDataCount) {
            resultbyte[ResDataCount] = 0;
        }

        System.arraycopy(resultbyte, 0, nBcdArray, 1, resultbyte.length);
        nBcdArray[11] = ByteUtils.intByte(errorState);
        nBcdArray[12] = ByteUtils.intByte(0);
        nBcdArray[13] = lenbyte[0];
        nBcdArray[14] = lenbyte[1];
        System.arraycopy(magCardData, 0, nBcdArray, 15, magCardData.length);
        byte[] nBcdArrayCopy = new byte[magCardData.length];
        this.writeData(cmd, nBcdArray);
    }

    @Override
    public void requestIccState() {
        this.writeData(PackageUtils.CMD_ICCARD_QUERY, new byte[0]);
    }

    @Override
    public void requestPbocStart(int inputCardId, StartPbocOptionAttribute cardyType) {
        // Layout is 0, card type, inputCardId, compulsory-online id, 0, 0, then the TLV; the
        // 512-byte buffer leaves room for at most 506 TLV bytes, and getTlv must not return null.
        byte[] cmd = PackageUtils.CMD_PBOC_OPTION_START;
        int ResDataCount = 0;
        int tlvlength = 512;
        byte[] nBcdArray = new byte[tlvlength];
        nBcdArray[ResDataCount++] = 0;
        nBcdArray[ResDataCount++] = ByteUtils.intByte(cardyType.getCardType());
        nBcdArray[ResDataCount++] = ByteUtils.intByte(inputCardId);
        nBcdArray[ResDataCount++] = ByteUtils.intByte(cardyType.getCompulsoryOnlineId());
        nBcdArray[ResDataCount++] = 0;
        nBcdArray[ResDataCount++] = 0;
        int tlvCount = ResDataCount;
        byte[] tlv = cardyType.getTlv();
        tlvlength = tlv.length;
        System.arraycopy(tlv, 0, nBcdArray, ResDataCount, tlvlength);
        tlvCount = ResDataCount + tlv.length;
        byte[] temp = new byte[tlvCount];
        System.arraycopy(nBcdArray, 0, temp, 0, tlvCount);
        // PBOC start waits 10000 ms, longer than the plain writes.
        this.writeData(cmd, temp, 10000);
    }

    @Override
    public void requestPbocComplete(int answer) {
        this.writeData(PackageUtils.CMD_PBOC_OPTION_END, new byte[]{ByteUtils.intByte(answer)});
    }

    @Override
    public void requestPbocSecondGAC(String issuerData) {
        // issuerData is passed through ByteUtils.hexString2ByteArray before sending, with a 10000
        // ms wait.
        this.writeData(PackageUtils.CMD_PBOC_SECOND_AUTHORIZE, ByteUtils.hexString2ByteArray(issuerData), 10000);
    }

    @Override
    public void requestPowerOnIcc(int CardSlotType, int DeviceVoltage, int EMVVoltage) {
        byte[] cmd = PackageUtils.CMD_ICCARD_POWER_ON;
        // For EMVVoltage 0 to 99 the string is eight characters, for example 3 gives "00000003";
        // the first 4 converted bytes fill payload bytes 2 to 5.
        byte[] resultbyte = ByteUtils.hexString2ByteArray(String.format("000000%02d", new Object[]{EMVVoltage}));
        byte[] nBcdArray = new byte[6];
        nBcdArray[0] = (byte) (CardSlotType & 255);
        nBcdArray[1] = (byte) (DeviceVoltage & 255);
        System.arraycopy(resultbyte, 0, nBcdArray, 2, 4);
        this.writeData(cmd, nBcdArray);
    }

    @Override
    public void requestPowerOffIcc(int CardSlotType) {
        this.writeData(PackageUtils.CMD_ICCARD_POWER_OFF, new byte[]{(byte) CardSlotType});
    }

    @Override
    public void requestSendApdu(int CardSlotType, byte[] CCSlotApduCmd, int DataLength) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // DataLength sets both the length field and how many APDU bytes are copied, so it must not
        // exceed CCSlotApduCmd.length.
        byte[] nBcdArray = new byte[3 + DataLength];
        byte[] resultbyte = ByteUtils.int2BCDByteArray(DataLength);
        nBcdArray[0] = (byte) (CardSlotType & 255);
        nBcdArray[1] = resultbyte[0];
        nBcdArray[2] = resultbyte[1];
        System.arraycopy(CCSlotApduCmd, 0, nBcdArray, 3, DataLength);
        this.writeData(cmd, nBcdArray);
    }

    public void requestSendApduEx(int CardSlotType, byte[] CCSlotApduCmd, int DataLength, byte[] extraData, int extraDataLength) {
        byte[] cmd = PackageUtils.CMD_ICCARD_SEND_APDU;
        // Same layout as requestSendApdu followed by a second block of two length bytes and
        // extraDataLength extra bytes, e.g. a 5-byte APDU and 4 extra bytes give 14 bytes.
        byte[] nBcdArray = new byte[3 + DataLength + 2 + extraDataLength];
        nBcdArray[0] = (byte) CardSlotType;
        byte[] lenbyte = ByteUtils.int2BCDByteArray(DataLength);
        nBcdArray[1] = lenbyte[0];
        nBcdArray[2] = lenbyte[1];
        System.arraycopy(CCSlotApduCmd, 0, nBcdArray, 3, DataLength);
        int ResDataCount = 3 + DataLength;
        byte[] extraLenbyte = ByteUtils.int2BCDByteArray(extraDataLength);
        nBcdArray[ResDataCount++] = extraLenbyte[0];
        nBcdArray[ResDataCount++] = extraLenbyte[1];
        System.arraycopy(extraData, 0, nBcdArray, ResDataCount, extraDataLength);
        this.writeData(cmd, nBcdArray);
    }

    @Override
    public void requestIDCard(int CardSlotType, byte[] ApduCmd) {
        byte[] cmd = PackageUtils.CMD_IDCARD_SEND_APDU;
        byte[] nBcdArray = new byte[3 + ApduCmd.length];
        nBcdArray[0] = (byte) (CardSlotType & 255);
        byte[] lenbyte = ByteUtils.int2BCDByteArray(ApduCmd.length);
        nBcdArray[1] = lenbyte[0];
        nBcdArray[2] = lenbyte[1];
        System.arraycopy(ApduCmd, 0, nBcdArray, 3, ApduCmd.length);
        // ID-card APDUs wait 10000 ms, unlike the IC-card APDU.
        this.writeData(cmd, nBcdArray, 10000);
    }

    @Override
    public void EMV_SetCAPK(int ilen, byte[] content) {
        Param1LLVar capk = new Param1LLVar(ilen, content);
        capk.toBytes();
    }

    @Override
    public void EMV_SetAID(int ilen, byte[] content) {
        Param1LLVar aid = new Param1LLVar(ilen, content);
        aid.toBytes();
    }

    @Override
    public void onSetSelAppResponse(int appSelect) {
        // The posted code is appSelect + 1, so a choice of 0 is sent as 1.
        int appSelectcode = appSelect + 1;
        SelAppResult selAppResult = new SelAppResult(Status.OK, appSelectcode);
        EventBus.getDefault().post(selAppResult);    
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean bconfirm) {
        ConfirmCardNoResult confirmCardNoResult = null;
        // true is posted as Status.OK and false as Status.ERROR.
        if (bconfirm) {
            confirmCardNoResult = new ConfirmCardNoResult(Status.OK);
        } else {
            confirmCardNoResult = new ConfirmCardNoResult(Status.ERROR);
        }

        EventBus.getDefault().post(confirmCardNoResult);
    }

    public void requestIcTrack() {
        this.writeData(PackageUtils.CMD_CARD_IC_TRACK, new byte[0]);
    }

    @Override
    public void requestClearKey() {
        DatahubInit.getInstance().requestClearKey();
    }

    @Override
    public void requestClearSN() {
        DatahubInit.getInstance().requestClearSN();
    }

    public void setCallback(CallBackCardInterface cardInterface) {
        if (cardInterface == null) {
            unRegister();
        } else {
            this.callback = cardInterface;
            // The shared callback gets the listener too, so this call redirects card events for
            // every CardAPI instance.
            mCallBack.setCallback(cardInterface);
            if (!EventBus.getDefault().isRegistered(mCallBack)) {
                EventBus.getDefault().register(mCallBack);
            }
        }
    }
}
