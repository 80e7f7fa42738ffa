/*
 * Decodes reply frames from the card reader and routes each result to a caller-supplied listener
 * or to the shared PosManagerDelegate. Every dispatch method follows one path: it verifies the
 * frame with ProtocolUtil.checkLrc, matches the command code at byte 3 and the marker 0x0B at byte
 * 4, and copies the payload that starts at byte 5 and excludes the last two bytes. It then reads a
 * status and fields from that payload. A frame that fails any check gives no callback, or null
 * from parseMacResult. The instance methods report through the delegate that
 * YHPosManager.setPosManagerDelegate supplies, and the two static methods use only their
 * arguments.
 */
package com.dalvonor.mpos.porting.yh.dispatch;

import android.util.Log;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.yh.command.CommandCode;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;
import com.dalvonor.mpos.porting.yh.callback.PosManagerDelegate;

public class ResponseDispatcher {

    private static volatile ResponseDispatcher instance;
    /**
     * The delegate calls in this class have no null check, so setDelegate must run before a
     * matching frame arrives, or a NullPointerException follows.
     */
    private PosManagerDelegate delegate;

    private ResponseDispatcher() {
    }

    /**
     * Double-checked locking on the volatile field creates one shared dispatcher.
     */
    public static ResponseDispatcher getInstance() {
        if (null == instance) {
            synchronized (ResponseDispatcher.class) {
                if (null == instance) {

                    instance = new ResponseDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so it reports only to the given listener and never to the delegate.
     */
    public static void dispatchInputPin(byte[] data, InputPinListener inputPinListener) {

        if (ProtocolUtil.checkLrc(data)) {

            if (data[3] == CommandCode.INPUT_FROM_KB.getCode()) {
                if (data[4] == 0x0B) {

                    // The payload excludes 5 header bytes and 2 trailing bytes. For example, a
                    // 20-byte frame gives 13 bytes, copied from indices 5 through 17.
                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    // 解析返回状态码 TAG 01
                    String stateCode = ProtocolUtil.findTlvString(realData, (byte) 0x01, 2);
                    // parseInt throws NumberFormatException if the tag 0x01 value is not numeric,
                    // which ends the dispatch without a listener call.
                    int stateCodeInt = Integer.parseInt(stateCode);

                    // The GBK-decoded message from the payload becomes the exception message for
                    // the error statuses.
                    String respMsg = ProtocolUtil.parseGbkString(realData);

                    // Status 0 is success. Statuses 1, 2 and 4 map to PORTING_1009, 1017 and 1016,
                    // and any other status produces no callback.
                    if (stateCodeInt == 0) {

                        // 解析pin block Tag 04 并且进行解码
                        String pinBlock = ProtocolUtil.findTlvString(realData, (byte) 0x04, 1);

                        String pinLengthS = ProtocolUtil.findTlvString(realData, (byte) 0x03, 1);

                        if (null != inputPinListener) {
                            PinInfo pinInfo = new PinInfo();
                            // The tag 0x04 value is a hex string that becomes raw PIN block bytes,
                            // and tag 0x03 gives the PIN length as a decimal string.
                            pinInfo.pinBlock = ProtocolUtil.hexToBytes(pinBlock);
                            pinInfo.pinLength = Integer.parseInt(pinLengthS);
                            inputPinListener.onSuccess(pinInfo);
                        }

                    } else if (stateCodeInt == 1) {
                        if (null == inputPinListener) {
                            return;
                        }
                        inputPinListener.onError(new com.dalvonor.mpos.porting.MPOSException(respMsg, PortingResCode.PORTING_1009));
                    } else if (stateCodeInt == 2) {
                        if (null == inputPinListener) {
                            return;
                        }
                        inputPinListener.onError(new com.dalvonor.mpos.porting.MPOSException(respMsg, PortingResCode.PORTING_1017));
                    } else if (stateCodeInt == 4) {
                        if (null == inputPinListener) {
                            return;
                        }
                        inputPinListener.onError(new com.dalvonor.mpos.porting.MPOSException(respMsg, PortingResCode.PORTING_1016));
                    }

                }
            }
        }
    }

    /**
     * Returns the tag 0x02 value when payload byte 3 is 0, a fixed error text for any other
     * status, and null when the frame fails a check. A non-null result is therefore not by itself
     * a MAC.
     */
    public static String parseMacResult(byte[] data) {
        String result = null;
        if (ProtocolUtil.checkLrc(data)) {

            if (data[3] == CommandCode.CALCULATE_MAC.getCode()) {
                if (data[4] == 0x0B) {

                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    if (realData[3] == 0) {

                        result = ProtocolUtil.findTlvString(realData, (byte) 0x02, 1);

                    } else {
                        result = "计算MAC错误";
                    }

                }
            }
        }
        return result;
    }

    public final void setDelegate(PosManagerDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Builds a DeviceInfo from tags 0x01 to 0x0B. Tag 0x03 goes to sn and tag 0x04 goes to PID.
     * Each of tags 0x06 to 0x0B becomes a flag that is true for any nonzero value, so 2 gives
     * true.
     */
    public final void dispatchDeviceInfo(final byte[] data) {// 接收
        // 检查LRC
        if (ProtocolUtil.checkLrc(data)) {
            if (data[3] == CommandCode.DEVICE_INFO_MARK.getCode()) {
                if (data[4] == 0x0B) {

                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    DeviceInfo deviceInfo = new DeviceInfo();
                    String manufacturer = ProtocolUtil.findTlvString(realData, (byte) 0x01, 0);
                    String hardwareModelStr = ProtocolUtil.findTlvString(realData, (byte) 0x02, 0);// 设备型号
                    String PID = ProtocolUtil.findTlvString(realData, (byte) 0x03, 0);// 设备唯一序列号
                    String externalKey = ProtocolUtil.findTlvString(realData, (byte) 0x04, 0);
                    String firmwareVersion = ProtocolUtil.findTlvString(realData, (byte) 0x05, 0);// 固件版本号

                    String bluetoothSupport = ProtocolUtil.findTlvString(realData, (byte) 0x06, 2);
                    // Any of these six parseInt calls throws NumberFormatException on a
                    // non-numeric value, and then no DeviceInfo is delivered.
                    int bluetoothBoolean = Integer.parseInt(bluetoothSupport);

                    String ICCardSupport = ProtocolUtil.findTlvString(realData, (byte) 0x07, 2);
                    int icCardBoolean = Integer.parseInt(ICCardSupport);

                    String magneticCardSupport = ProtocolUtil.findTlvString(realData, (byte) 0x08, 2);
                    int magneticBoolean = Integer.parseInt(magneticCardSupport);

                    String RFCardSupport = ProtocolUtil.findTlvString(realData, (byte) 0x09, 2);
                    int RFBoolean = Integer.parseInt(RFCardSupport);

                    String masterSecretKeyState = ProtocolUtil.findTlvString(realData, (byte) 0x0A, 2);
                    int masterSecretKeyStateBoolean = Integer.parseInt(masterSecretKeyState);

                    String workSecretKeyState = ProtocolUtil.findTlvString(realData, (byte) 0x0B, 2);
                    int workSecretKeyStateBoolean = Integer.parseInt(workSecretKeyState);

                    deviceInfo.manufacturer = manufacturer;
                    deviceInfo.productModel = hardwareModelStr;
                    deviceInfo.sn = PID;
                    deviceInfo.PID = externalKey;
                    deviceInfo.firmwareVer = firmwareVersion;

                    if (bluetoothBoolean == 0) {
                        deviceInfo.isSupportBluetooth = false;
                    } else {
                        deviceInfo.isSupportBluetooth = true;
                    }

                    if (icCardBoolean == 0) {
                        deviceInfo.isSupportIcCard = false;
                    } else {
                        deviceInfo.isSupportIcCard = true;
                    }

                    if (magneticBoolean == 0) {
                        deviceInfo.isSupportMagCard = false;
                    } else {
                        deviceInfo.isSupportMagCard = true;
                    }

                    if (RFBoolean == 0) {
                        deviceInfo.isSupportRFCard = false;
                    } else {
                        deviceInfo.isSupportRFCard = true;
                    }

                    if (masterSecretKeyStateBoolean == 0) {
                        deviceInfo.isMasterKeyLoaded = false;
                    } else {
                        deviceInfo.isMasterKeyLoaded = true;
                    }

                    if (workSecretKeyStateBoolean == 0) {
                        deviceInfo.isWorkingKeyLoaded = false;
                    } else {
                        deviceInfo.isWorkingKeyLoaded = true;
                    }
                    // The delegate runs on the same thread that called this method, and this log
                    // line records that thread's name.
                    Log.e("kqBle", "getDeviceInfo 222------>" + Thread.currentThread().getName());

                    delegate.onGetDeviceInfo(deviceInfo);

                }
            }
        }
    }

    /**
     * Unlike the other methods, this one matches the raw command bytes 0x07, 0x06 and 0x05 instead
     * of CommandCode values, and it checks the 0x0B marker first.
     */
    public final void dispatchReadCard(final byte[] data, ReadCardListener readCardListener) {
        if (ProtocolUtil.checkLrc(data)) {
            if (data[4] == 0x0B) {
                if (data[3] == 0x07) {
                    int stateCode = 2;
                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);
                    // For 0x07 frames, payload byte 3 equal to 2 triggers onDetachedIC, and other
                    // values are ignored.
                    if (realData[3] == stateCode) {
                        delegate.onDetachedIC();
                    }

                } else if (data[3] == 0x06) {
                    // 此处处理读卡结果的数据
                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    String readCardState = ProtocolUtil.findTlvString(realData, (byte) 0x01, 2);
                    int readCardStateI = Integer.parseInt(readCardState);

                    // The GBK message text becomes the exception message for every error status
                    // below.
                    String readCardStateDesc = ProtocolUtil.parseGbkString(realData);

                    // Status 0 parses CardInfo for onSuccess. Status 2 gives PORTING_1007, 1 gives
                    // 1015, 3 gives 1004, 4 gives 1008, and any other value gives 1014. With a
                    // null listener, nothing is reported.
                    if (readCardStateI == 0) {
                        CardInfo cardInfoData = ProtocolUtil.parseCardInfo(realData);
                        if (readCardListener != null) {
                            readCardListener.onSuccess(cardInfoData);
                        }
                    } else if (readCardStateI == 2) {
                        if (readCardListener == null) {
                            return;
                        }
                        readCardListener.onError(new com.dalvonor.mpos.porting.MPOSException(readCardStateDesc, PortingResCode.PORTING_1007));
                    } else if (readCardStateI == 1) {
                        if (readCardListener == null) {
                            return;
                        }
                        readCardListener.onError(new com.dalvonor.mpos.porting.MPOSException(readCardStateDesc, PortingResCode.PORTING_1015));
                    } else if (readCardStateI == 3) {
                        if (readCardListener == null) {
                            return;
                        }
                        readCardListener.onError(new com.dalvonor.mpos.porting.MPOSException(readCardStateDesc, PortingResCode.PORTING_1004));
                    } else if (readCardStateI == 4) {
                        if (readCardListener == null) {
                            return;
                        }
                        readCardListener.onError(new com.dalvonor.mpos.porting.MPOSException(readCardStateDesc, PortingResCode.PORTING_1008));
                    } else {
                        if (readCardListener != null) {
                            readCardListener.onError(new com.dalvonor.mpos.porting.MPOSException(readCardStateDesc, PortingResCode.PORTING_1014));
                        }
                    }

                } else if (data[3] == 0x05) {
                    int stateCode = 0;
                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);
                    // For 0x05 frames, payload byte 3 equal to 0 reports error 2001 to the
                    // delegate, and any other value is ignored.
                    if (realData[3] == stateCode) {
                        delegate.onReceiveErrorCode(2001, "交易码错误");
                    }
                }
            }
        }

    }

    public final void dispatchCancelTrade(final byte[] data) {
        if (ProtocolUtil.checkLrc(data)) {
            if (data[3] == CommandCode.CANCEL_TRADE.getCode()) {
                if (data[4] == 0x0B) {
                    int stateCode = 1;
                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    // Here status 1, not 0, means the cancel succeeded, and every other value
                    // reports error 2005.
                    if (realData[3] == stateCode) {
                        delegate.onCancelReadCard();
                    } else {
                        delegate.onReceiveErrorCode(2005, "取消交易错误");
                    }

                }
            }
        }

    }

    public final void dispatchLoadKey(final byte[] data) { // 接收

        if (ProtocolUtil.checkLrc(data)) {
            if (data[3] == CommandCode.LOAD_KEY.getCode()) {
                if (data[4] == 0x0B) {

                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    String keyLoadState = ProtocolUtil.findTlvString(realData, (byte) 0x01, 2);
                    int keyLoadCodeI = Integer.parseInt(keyLoadState);

                    // The load state is passed through without interpretation, so the delegate
                    // receives the device's raw status number.
                    delegate.callbackLoadKeyState(keyLoadCodeI);

                }
            }
        }

    }

    public final void dispatchCardNumber(final byte[] data) { // 接收
        if (ProtocolUtil.checkLrc(data)) {
            if (data[3] == CommandCode.CARD_NUMBER.getCode()) {
                if (data[4] == 0x0B) {

                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    // Payload byte 3 equal to 0 delivers the card number from tag 0x03. Otherwise,
                    // tag 0x02 carries error text that is reported with code 2009.
                    if (realData[3] == 0) {
                        String cardNumber = ProtocolUtil.findTlvString(realData, (byte) 0x03, 0);

                        delegate.onCardNumber(cardNumber);
                    } else { // 错误信息
                        String detailError = ProtocolUtil.findTlvString(realData, (byte) 0x02, 0);
                        delegate.onReceiveErrorCode(2009, detailError);
                    }

                }
            }
        }

    }

    public final void dispatchStopIcDeal(final byte[] data) {

        if (ProtocolUtil.checkLrc(data)) {
            if (data[3] == CommandCode.SOTP_IC_DEAL.getCode()) {
                if (data[4] == 0x0B) {

                    int dataLength = data.length - 7;
                    byte[] realData = new byte[dataLength];
                    System.arraycopy(data, 5, realData, 0, dataLength);

                    // Both outcomes end with onICtrade. Success calls stopIcDeal first, and
                    // failure reports error 2010 first.
                    if (realData[3] == 0) {
                        delegate.stopIcDeal();
                        delegate.onICtrade(true);
                    } else { // 错误信息
                        delegate.onReceiveErrorCode(2010, "取消IC卡交易失败!");
                        delegate.onICtrade(false);
                    }

                }
            }
        }
    }

}
