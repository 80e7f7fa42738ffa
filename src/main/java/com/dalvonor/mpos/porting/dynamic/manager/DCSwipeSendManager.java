/*
 * Sends POS terminal commands over Bluetooth. Each public command method advances a shared
 * sequence number, has a protocol helper build a request frame around it, and hands the frame to
 * sendOrder. sendOrder picks the classic or BLE controller from DcConstant.isCurrentBLE and
 * returns the device's raw reply or null. The only instance comes from createBlueManager, which
 * also fetches and initializes the static controllers used by the send paths. The sequence number
 * and the last frame are instance fields written by every command without locking, and
 * cancellation has its own path that returns nothing.
 */
package com.dalvonor.mpos.porting.dynamic.manager;

import android.content.Context;
import android.os.Build;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.ClassicBTCtrl;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.BLECtrl;
import com.dalvonor.mpos.porting.dynamic.platform.RxCalcMacSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxDevInfoSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGet59SendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetBatteryStatusUtils;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetICCardInfoSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetNumberSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxGetPinSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxLoadMainKeySendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxLoadWorkKeySendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxQrCodeSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxSendBinDataUtils;
import com.dalvonor.mpos.porting.dynamic.platform.RxShutdownSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.platform.RxStartCSwiperSendOrRecUtil;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;

import java.lang.ref.WeakReference;

/**
 * 描述：蓝牙和硬件设备交互管理类
 */
public class DCSwipeSendManager {

    /**
     * Set only when DcConstant.isSupportBle is true and the platform is API 18 (JELLY_BEAN_MR2) or
     * newer; otherwise it stays null, and the BLE branches below test the same API level before
     * using it.
     */
    private static BLECtrl m_BleConnectCtrl = null;
    /**
     * Fetched and initialized whenever the singleton is first built, whatever the BLE support flag
     * says.
     */
    private static ClassicBTCtrl m_ClassicBTConnectCtrl = null;
    /**
     * volatile lets the unlocked null check in createBlueManager see an assignment made under the
     * lock by another thread.
     */
    private static volatile DCSwipeSendManager blueSendManager = null;
    /**
     * Sequence number embedded in each request frame; dealSSC advances it before every frame is
     * built, so although it starts at 0x00 the first frame carries 0x02.
     */
    private char orderSSC = 0x00;// 指令序列号
    /**
     * Holds the most recently built request frame and is overwritten by each command.
     */
    private byte[] sendMsg = null;
    public static long OutTime = 0;
    /**
     * Milliseconds ResetPos waits after StopCancelTrans before sending its reset frame.
     */
    private int cancelTransSleepTime = 600;

    private DCSwipeSendManager() {
    }

    /**
     * 创建单例，并初始化BLE（如支持）和传统蓝牙控制
     */
    public static DCSwipeSendManager createBlueManager(Context mContext) {
        DCLogUtils.showLogE("createDCSwipeSendManager");
        // get() is called while mContext is still held by the parameter, so it returns that same
        // Context during initialization.
        WeakReference<Context> contextWeakReference = new WeakReference<Context>(mContext);

        // Only the first call builds the instance and initializes the controllers; later calls
        // return the existing instance and their Context is not used.
        if (null == blueSendManager) {
            synchronized (DCSwipeSendManager.class) {
                if (null == blueSendManager) {
                    DCLogUtils.showLogD("blueSendManager is null...");
                    blueSendManager = new DCSwipeSendManager();
                    // JELLY_BEAN_MR2 is API 18, matching the SDK_INT < 18 checks in the send
                    // paths.
                    if (DcConstant.isSupportBle && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        m_BleConnectCtrl = BLECtrl.getInstance();
                        m_BleConnectCtrl.initBleCtrl(contextWeakReference.get());
                    }
                    m_ClassicBTConnectCtrl = ClassicBTCtrl.getInstance();
                    m_ClassicBTConnectCtrl.initBlueClassicCtrl(contextWeakReference.get());
                }
            }
        }

        return blueSendManager;

    }

    public void onDestroy() {
        // Only drops the singleton reference; the static controllers stay set, and the next
        // createBlueManager builds a fresh instance whose sequence number restarts at 0x00 and
        // runs controller initialization again.
        blueSendManager = null;
    }

    /**
     * From the initial 0x00 successive calls give 0x02, 0x04, 0x06 and so on; a value of exactly
     * 0xff is set to 0x01 instead.
     */
    private void dealSSC() {
        if (orderSSC == 0xff) {
            orderSSC = 0x01;
        } else {
            orderSSC += 2;
        }
    }

    private byte[] sendOrder(byte[] sendBytes) {
        // Default wait of 30 seconds; after the 5 added below the controller is given 35.
        int timeoutSec = 30;
        return sendOrder(sendBytes, timeoutSec);
    }

    /**
     * Returns the device's reply, or null when the chosen controller returns nothing or BLE is
     * selected below API 18.
     */
    private byte[] sendOrder(byte[] sendBytes,int timeoutSec) {
        byte[] revBytes = null;
        if (null != sendBytes) {
            DCLogUtils.showLogD("sendBytes::" + DCCharUtils.showResult16Str(sendBytes));
        } else {
            DCLogUtils.showLogE("sendBytes is null...");
        }
        DCLogUtils.showLogE("当前的蓝牙状态为:" + (DcConstant.isCurrentBLE == true ? "BLE" : "传统蓝牙"));

        // isCurrentBLE is read on every send, so changing it between calls switches the transport
        // for the next command.
        if (DcConstant.isCurrentBLE == false) {
            // The controller gets timeoutSec + 5, for example 30 becomes 35.
            revBytes = m_ClassicBTConnectCtrl.sendOrder(sendBytes,timeoutSec+5);
        } else {
            if (android.os.Build.VERSION.SDK_INT < 18) {
                revBytes = null;
            } else {
                revBytes = m_BleConnectCtrl.sendOrder(sendBytes,timeoutSec+5);
            }
        }

        if (null != revBytes) {
            // A two-byte reply 0x30 0x37 is the ASCII text "07"; it is still returned like any
            // other reply, only its logging is skipped.
            if (revBytes.length == 2 && revBytes[0] == 0x30 && revBytes[1] == 0x37) {
                // "07" 应答不打印
            } else {
                DCLogUtils.showLogD("revBytes::" + DCCharUtils.showResult16Str(revBytes));
            }
            return revBytes;
        } else {
            return null;
        }
    }



    /**
     * Same flow as sendOrder, except that the classic controller's firmware-update send is used;
     * with BLE selected the ordinary BLE sendOrder is called.
     */
    private byte[] sendOrderUpdateFirmware(byte[] sendBytes,int timeoutSec) {
        byte[] revBytes = null;
        if (null != sendBytes) {
            DCLogUtils.showLogD("sendBytes::" + DCCharUtils.showResult16Str(sendBytes));
        } else {
            DCLogUtils.showLogE("sendBytes is null...");
        }
        DCLogUtils.showLogE("当前的蓝牙状态为:" + (DcConstant.isCurrentBLE == true ? "BLE" : "传统蓝牙"));

        if (DcConstant.isCurrentBLE == false) {
            revBytes = m_ClassicBTConnectCtrl.sendOrderUpdateFirmware(sendBytes,timeoutSec+5);
        } else {
            if (Build.VERSION.SDK_INT < 18) {
                revBytes = null;
            } else {

                revBytes = m_BleConnectCtrl.sendOrder(sendBytes,timeoutSec+5);
            }
        }

        if (null != revBytes) {
            if (revBytes.length == 2 && revBytes[0] == 0x30 && revBytes[1] == 0x37) {
                // "07" 应答不打印
            } else {
                DCLogUtils.showLogD("revBytes::" + DCCharUtils.showResult16Str(revBytes));
            }
            return revBytes;
        } else {
            return null;
        }
    }


    /**
     * SDK 点名协议指令
     */
    public byte[] getDeviceInfo() {
        // Follows the pattern of the commands below: advance the sequence number, build the frame,
        // wait the default 35 seconds, and return the raw reply or null.
        DCLogUtils.showLogD("----------getDeviceInfo----------");
        dealSSC();
        sendMsg = RxDevInfoSendOrRecUtil.sendDevOrder(orderSSC);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    /**
     * SDK 关机指令
     */
    public byte[] Shutdown() {
        DCLogUtils.showLogD("----------Shutdown----------");
        dealSSC();
        sendMsg = RxShutdownSendOrRecUtil.sendDevOrder(orderSSC);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    /**
     * 复位：停止当前传输后发送取消指令
     */
    public byte[] ResetPos() {
        try {
            // StopCancelTrans acts only on classic Bluetooth; with BLE selected the 600 ms pause
            // still runs.
            StopCancelTrans();
            Thread.sleep(cancelTransSleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dealSSC();
        // A single payload byte 0x00 is wrapped by getLRCSendOrder with fixed header, command and
        // trailer values; cancelTrans builds the identical frame, differing only in the sequence
        // number.
        byte[] buffer = DCCharUtils.hexString2ByteArray("00");
        sendMsg = DCPackageOrder.getLRCSendOrder((char) 0x4C, (char) 0x4B,
                (char) 0x2F, (char) 0x1D, (char) 0x08, orderSSC, buffer, (char) 0x03);
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    public byte[] getBatteryStatus() {
        DCLogUtils.showLogD("----------getBatteryStatus----------");
        dealSSC();
        sendMsg = RxGetBatteryStatusUtils.sendGetBatteryStatus(orderSSC);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    /**
     * The caller's timeout goes into both the frame and the wait, so a timeout of 60 gives the
     * controller 65 seconds.
     */
    public byte[] startCSwiper(int transType, String checkOp, char orderType, int timeout) {
        DCLogUtils.showLogD("----------startCSwiper,timeout:" + timeout + "----------");
        dealSSC();
        sendMsg = RxStartCSwiperSendOrRecUtil.sendStartCSwiper(orderSSC, transType, checkOp, orderType, timeout);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg, timeout);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    public byte[] calcMac(String data, boolean isPinKey) {
        DCLogUtils.showLogD("----------calcMac----------");
        dealSSC();
        sendMsg = RxCalcMacSendOrRecUtil.sendCalcMacOrder(orderSSC, data, isPinKey);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    public byte[] loadWorkKey(String wkKeyIndex, String tdkKeyIndex, String edkKeyIndex) {
        DCLogUtils.showLogD("----------loadWorkKey: ----------");
        dealSSC();
        sendMsg = RxLoadWorkKeySendOrRecUtil.sendWorkKeyData(orderSSC, wkKeyIndex, tdkKeyIndex, edkKeyIndex);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    public byte[] loadMainKey(int index, byte[] key) {
        DCLogUtils.showLogD("----------loadMainKey: ----------");
        dealSSC();
        sendMsg = RxLoadMainKeySendOrRecUtil.sendMainKeyData(orderSSC, index, key);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    /**
     * Like startCSwiper, the caller's timeout is both placed in the frame and used as the wait.
     */
    public byte[] getPinBlock(int pinType, int pinKeyIndex, String pan, int timeout) {
        DCLogUtils.showLogD("----------getPinBlock84----------");
        dealSSC();
        sendMsg = RxGetPinSendOrRecUtil.sendGetpin84(orderSSC, pinType, pinKeyIndex, pan, timeout);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg, timeout);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    public byte[] get59() {
        DCLogUtils.showLogD("----------get59----------");
        dealSSC();
        sendMsg = RxGet59SendOrRecUtil.sendGet59(orderSSC);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    /**
     * The timeout is put into the frame only; the reply is awaited for the default 35 seconds
     * whatever timeout is passed.
     */
    public byte[] dealPBOCStandTrans(int timeout, String checkOp) {
        DCLogUtils.showLogD("----------sendPBOCStandTrans----------");
        dealSSC();
        sendMsg = RxGetICCardInfoSendOrRecUtil.sendPBOCStandTrans(orderSSC, timeout, checkOp);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    /**
     * Same as dealPBOCStandTrans but built by the EMV variant of the helper; the wait is again the
     * default 35 seconds.
     */
    public byte[] dealPBOCStandTransEMV(int timeout, String checkOp) {
        DCLogUtils.showLogD("----------sendPBOCStandTransEMV----------");
        dealSSC();
        sendMsg = RxGetICCardInfoSendOrRecUtil.sendPBOCStandTransEMV(orderSSC, timeout, checkOp);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    public byte[] getCardNumber() {
        DCLogUtils.showLogD("----------getCardNumber----------");
        dealSSC();
        sendMsg = RxGetNumberSendOrRecUtil.SendGetNumber(orderSSC);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    /**
     * Has an effect only on classic Bluetooth; with BLE selected it returns without doing
     * anything.
     */
    public void StopCancelTrans() {
        if (!DcConstant.isCurrentBLE) {
            m_ClassicBTConnectCtrl.StopCancelTrans();
        }
    }

    /**
     * Returns nothing; on BLE the outcome is only logged, and on classic Bluetooth the reply is
     * not examined here.
     */
    public void cancelTrans() {
        dealSSC();
        byte[] buffer = DCCharUtils.hexString2ByteArray("00");
        sendMsg = DCPackageOrder.getLRCSendOrder((char) 0x4C, (char) 0x4B,
                (char) 0x2F, (char) 0x1D, (char) 0x08, orderSSC, buffer, (char) 0x03);
        if (DcConstant.isCurrentBLE) {
            // The one-argument BLE sendOrder is used, with no timeout passed from here; below API
            // 18 null is handed to showResult16Str instead.
            String value = DCCharUtils.showResult16Str(android.os.Build.VERSION.SDK_INT >= 18
                    ? m_BleConnectCtrl.sendOrder(sendMsg) : null);
            DCLogUtils.showLogE("取消指令返回数据：" + value);
            // Counts as success when hex characters 10 to 13 of the reply read 1D08, the two
            // values placed after the header in the request; the length check keeps substring from
            // throwing on short replies.
            boolean isSuccess = value != null && value.length() >= 14
                    && value.substring(10, 14).equalsIgnoreCase("1D08");
            DCLogUtils.showLogD("cancel trans order :" + (isSuccess ? "success" : "failed"));
        } else {
            // The classic controller gets the frame and the value 5 through its dedicated cancel
            // send.
            m_ClassicBTConnectCtrl.sendCancelOrder(sendMsg, 5);
        }

    }

    /**
     * Caller's timeout is used in the frame and for the wait, so 20 gives the controller 25
     * seconds.
     */
    public byte[] getQRCode(int timeout) {
        DCLogUtils.showLogD("----------getQRCode,timeout:" + timeout + "----------");
        dealSSC();
        sendMsg = RxQrCodeSendOrRecUtil.sendQrCodeOrder(orderSSC, timeout);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg, timeout);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }


    /**
     * Overload that sends the material with a key index and waits the default 35 seconds.
     */
    public byte[] getPinBlock(byte[] material, int singleMacKeyIndex) {
        DCLogUtils.showLogD("----------getPinBlock27----------");
        dealSSC();
        sendMsg = RxGetPinSendOrRecUtil.sendGetpin(orderSSC, material, singleMacKeyIndex);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrder(sendMsg);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }

    /**
     * 发送固件升级数据，超时为0秒（发送时再加5秒）
     */
    public byte[] sendBinData(int index, String data) {
        // Uses the firmware send path with a timeout of 0, so the controller waits 5 seconds for
        // each block's reply; index and data go into the frame.
        dealSSC();
        sendMsg = RxSendBinDataUtils.sendBinData(orderSSC, index, data);
        DCLogUtils.showLogD("sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
        byte[] revMsg = sendOrderUpdateFirmware(sendMsg,0);
        DCLogUtils.showLogD("receiveRes::" + DCCharUtils.showResult16Str(revMsg));
        return revMsg;
    }
}
