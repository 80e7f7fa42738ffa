/*
 * Drives a Bluetooth card reader through one static DCBlueManager. The class scans for devices,
 * connects to them and runs device commands: reading device info, loading keys, calculating a MAC,
 * taking a PIN and reading a card. Blocking commands run on the caller's thread and guard
 * themselves with the shared isTransfer flag. startSwiper and getPinBlock run on worker threads
 * and report back through NormalHandler and ErrHandler, which both run on the main looper. Most
 * state is static and so shared by every instance, while the context and the last transaction's
 * amount, type and card type belong to each instance. A constructor with a context, or init, must
 * run first to build the manager. checkOrderTime spaces every command at least 500 ms after
 * DCSwipeSendManager.OutTime.
 */
package com.dalvonor.mpos.porting.dynamic.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.dynamic.impl.constant.ErrorCode;
import com.dalvonor.mpos.porting.dynamic.impl.listener.IDCSwiperScanListener;
import com.dalvonor.mpos.porting.dynamic.listener.BlueStateListener;
import com.dalvonor.mpos.porting.dynamic.manager.DCBlueManager;
import com.dalvonor.mpos.porting.dynamic.manager.DCSwipeSendManager;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;
import com.dalvonor.mpos.porting.dynamic.model.LTVModel;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connection results, scan results and errors all arrive through the BlueStateListener built in
 * the constructor or init, or as message codes on the two handlers. Callers see them through the
 * four static listener fields.
 */
public class DCSwiperCtrl {
    /**
     * Rebuilt by changeList from the manager's scan results. The same list object, not a copy, is
     * handed to the scan listener on message 1063, so the listener sees every later clear and
     * refill.
     */
    private static List<DcBlueDevice> list = new CopyOnWriteArrayList<>();
    /**
     * Holds the last reply from getDeviceInfo or getDeviceInfoData. AssembleDevice reads it, and
     * resetSwiperController sets it back to null.
     */
    private static Map<String, String> resMap = null;
    /**
     * Busy flag for the single device channel. Each command sets it before talking to the device
     * and clears it afterwards. While it is set, startSwiper and getPinBlock reject new calls with
     * PORTING_1007, and checkPOSStatusTongbu makes the blocking calls return early.
     */
    private static boolean isTransfer = false;
    /**
     * Stays at 0 or 1. It becomes 1 when a failed connect is retried once in the other Bluetooth
     * mode. It goes back to 0 on success, on the final failure and on disconnect, so the next
     * connect may switch modes again.
     */
    private static int mBlueReconnectTimes = 0;
    private static boolean isShutDown = false;
    /**
     * Holds the device's answer to the last master or working key load. The key-import methods
     * return it.
     */
    private static boolean isLoadKey = false;
    /**
     * Hex text of the PIN block returned by the device. Message 1032 turns it into bytes with
     * length = hex length / 2, so 16 hex characters give an 8-byte block.
     */
    private static String pin = "";
    /**
     * Field map from the last card read, with the 59-field extras merged in and ICCARDFLAG added.
     * Message 1073 reads it on the main thread.
     */
    private static Map<String, String> cardInfos = null;
    /**
     * Used as the vendor name in every MPOSException and as DeviceInfo.manufacturer.
     */
    private static String manufacturerName = "DC";
    /**
     * Gate for ErrHandler. While it is false, error messages are only logged and no listener hears
     * them, for example when a link drops with no command running.
     */
    private static boolean isCallingMethod = false;
    /**
     * Filled from the KSN field by AssembleDevice or getDeviceInfoData and copied into
     * CardInfo.sn. It stays empty until one of those has read the device.
     */
    private static String deviceSn = "";
    /**
     * Set to 2 by startSwiper and to 3 by getPinBlock, and never reset. A later error is therefore
     * sent to whichever of those two was called last.
     */
    private static int methodTag = -1;
    /**
     * Keeps the value stored under key "02" in the startCSwiper result.
     */
    private static String mTrackrandomStr;
    // 蓝牙
    private static DCBlueManager mBlueManager;
    // 刷卡相关回调
    private static ConnectDeviceListener mConnectListener;
    /**
     * The listeners are static, so the last one set by any instance receives the callbacks.
     */
    private static IDCSwiperScanListener mSwipeScanListener;
    private static InputPinListener mInputPinListener;
    private static ReadCardListener mReadCardListener;
    // handler
    private static Handler normalHandler = new NormalHandler();
    /**
     * Passed into every manager call, so the manager posts its error codes here.
     */
    private static Handler errorHandler = new ErrHandler();

    /**
     * Remembered so that the mode-switch retry and the rescan in the state listener can reconnect
     * to the same address.
     */
    private String mBlueDevAddress;

    /**
     * Maps success and scan message codes to the matching listener callbacks.
     */
    public static class NormalHandler extends Handler {
        public NormalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            DCLogUtils.showLogD("正常流程：" + msg.what);
            switch (msg.what) {
                // Posted by the PIN workers once a PIN block has arrived. It clears the busy flag
                // before building PinInfo from the static pin.
                case 1032:
                    isTransfer = false;
                    DCLogUtils.showLogD("mInputPinListener==null?" + (mInputPinListener != null ? false : true));
                    if (mInputPinListener != null) {
                        PinInfo pinInfo = new PinInfo();
                        pinInfo.pinBlock = DCCharUtils.hexString2ByteArray(pin);
                        pinInfo.pinLength = pin.length() / 2;
                        mInputPinListener.onSuccess(pinInfo);
                    }
                    break;

                // Posted by startSwiper after cardInfos is filled. startSwiper sets ICCARDFLAG to
                // "0" for swipe type 1, which falls through to MAGNETIC_CARD. Type 2 sets "1" for
                // IC_CARD and type 3 sets "2" for RF_CARD.
                case 1073:
                    isTransfer = false;
                    DCLogUtils.showLogD("mReadCardListener==null?" + (mReadCardListener != null ? false : true));
                    if (mReadCardListener != null) {
                        CardInfo cardInfo = new CardInfo();
                        String tag = cardInfos.get("ICCARDFLAG");
                        if ("1".equals(tag)) {
                            cardInfo.cardType = CardType.IC_CARD;
                        } else if ("2".equals(tag)) {
                            cardInfo.cardType = CardType.RF_CARD;
                        } else {
                            cardInfo.cardType = CardType.MAGNETIC_CARD;
                        }
                        cardInfo.cardNo = cardInfos.get("CARDNUMBER");
                        cardInfo.cardExpDate = cardInfos.get("EXPIRED");
                        cardInfo.track2Data = cardInfos.get("TRACK2");
                        cardInfo.track3Data = cardInfos.get("TRACK3");
                        // The ICDATA hex string is converted to bytes for the 55 field.
                        cardInfo.icTag55Data = DCCharUtils.hexString2ByteArray(cardInfos.get("ICDATA")); //55域
                        cardInfo.icCardSeqNumber = cardInfos.get("CRDSQN");

                        cardInfo.deviceType = "03"; // 设备类型
                        cardInfo.sn = deviceSn; //设备序列号
                        // TAG5903 and TAG5904 are present only if get59 merged them in. Otherwise
                        // these fields are null.
                        cardInfo.encryFactor = cardInfos.get("TAG5903"); // 加密因子
                        cardInfo.encrySN = cardInfos.get("TAG5904"); //密文数据
                        cardInfo.appVersion="20190819";
                        mReadCardListener.onSuccess(cardInfo);
                    }
                    break;

                // Posted by startScan just before discovery starts.
                case 1068:
                    if (mSwipeScanListener != null) {
                        mSwipeScanListener.onDeviceScanning();
                    }
                    break;

                // Posted after each scan refresh, except during a mode-switch retry, when the scan
                // is used only to find the device again.
                case 1063:
                    if (mSwipeScanListener != null) {
                        mSwipeScanListener.onDeviceListRefresh(list);
                    }
                    break;

                // Posted when the scan stops, or when it ends while no retry is in progress.
                case 1064:
                    if (mSwipeScanListener != null) {
                        mSwipeScanListener.onDeviceScanStopped();
                    }
                    break;

                case 331001: // 连接成功
                    if (mConnectListener != null){
                        mConnectListener.connectSuccess();
                    }
                    break;

                // Posted once a connect has failed in both modes, or in the only mode allowed. It
                // clears the busy flag and reports PORTING_1003.
                case 331002: // 连接失败
                    isTransfer = false;
                    if (mConnectListener != null) {
                        mConnectListener.connectFailed(creatMPOSException(PortingResCode.PORTING_1003.getCode(),
                                PortingResCode.PORTING_1003.getMsg()));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Turns error codes from the manager and from this class into MPOSExceptions for the listener
     * of the current call. For example, code 2014 during a swipe, with methodTag 2, reaches
     * mReadCardListener.onError as PORTING_1004.
     */
    public static class ErrHandler extends Handler {
        public ErrHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            DCLogUtils.showLogD("错误流程：" + msg.what + "," + ErrorCode.obtainErrMsg(msg.what));
            MPOSException errMPOSException = null;
            // Known codes map to fixed results: 2014, 331004 and 2006 give PORTING_1004, 2007
            // gives PORTING_1007, and 2008 gives PORTING_1011. Any other code leaves this null,
            // and the switch then falls back to a generic code for the method.
            if (2014 == msg.what) {
                errMPOSException = creatMPOSException(PortingResCode.PORTING_1004.getCode(),
                        PortingResCode.PORTING_1004.getMsg());
            }

            //连接断开
            if ((331004 == msg.what)
                    || (2006 == msg.what)) {
                errMPOSException = creatMPOSException(PortingResCode.PORTING_1004.getCode(),
                        PortingResCode.PORTING_1004.getMsg());
            }
            if (2007 == msg.what) {
                errMPOSException = creatMPOSException(PortingResCode.PORTING_1007.getCode(),
                        PortingResCode.PORTING_1007.getMsg());
            }
            if (2008 == msg.what) {
                errMPOSException = creatMPOSException(PortingResCode.PORTING_1011.getCode(),
                        PortingResCode.PORTING_1011.getMsg());
            }

            // This early return also skips clearing isTransfer.
            if (!isCallingMethod) {
                DCLogUtils.showLogD("当前没有调用任何方法,蓝牙断开了");
                return;
            }

            DCLogUtils.showLogD("当前那个方法:___" + methodTag);
            // methodTag picks which listener gets the error: 2 is set by startSwiper, 3 by
            // getPinBlock. Any other value sends nothing but still clears isTransfer below unless
            // the code is 1007.
            switch (methodTag) {
                case 2://刷卡
                    // 2005 is posted by startSwiper when the device reports swipe type 4. The
                    // return skips the isTransfer reset, but startSwiper's finally block clears
                    // the flag anyway.
                    if (2005 == msg.what) {
                        MPOSException exception = creatMPOSException(PortingResCode.PORTING_1008.getCode(),
                                PortingResCode.PORTING_1008.getMsg());
                        mReadCardListener.onError(exception);
                        return;
                    }
                    // Unmapped codes, such as 2015, 331003 or 1007, become the generic
                    // PORTING_1005.
                    if (errMPOSException == null) {
                        MPOSException exception = creatMPOSException(PortingResCode.PORTING_1005.getCode(),
                                PortingResCode.PORTING_1005.getMsg());
                        mReadCardListener.onError(exception);
                    } else {
                        mReadCardListener.onError(errMPOSException);
                    }
                    break;

                case 3://输入pin
                    if (2005 == msg.what) {
                        MPOSException exception = creatMPOSException(PortingResCode.PORTING_1009.getCode(),
                                PortingResCode.PORTING_1009.getMsg());
                        mInputPinListener.onError(exception);
                        return;
                    }
                    // Same mapping as the swipe case: 2005 gives PORTING_1009, mapped codes keep
                    // their result, and anything else becomes PORTING_1006.
                    if (errMPOSException == null) {
                        MPOSException exception = creatMPOSException(PortingResCode.PORTING_1006.getCode(),
                                PortingResCode.PORTING_1006.getMsg());
                        mInputPinListener.onError(exception);
                    } else {
                        mInputPinListener.onError(errMPOSException);
                    }
                    break;

                default:
                    break;
            }
            // Code 1007 means another command already held the device when checkPOSStatus ran.
            // Clearing the flag here would release the lock of that running command.
            if (msg.what != 1007) {
                isTransfer = false;
            }
        }
    }

    /**
     * Set per instance by the context constructor or init, and cleared by resetSwiperController
     * and disconnectDevice. While it is null, swipe and PIN calls report PORTING_1001.
     */
    private Context mContext = null;

    /**
     * Leaves mContext null and builds no manager, so init must be called before use.
     */
    public DCSwiperCtrl() {
    }

    /**
     * 1、实例化

     * @param context
     */
    public DCSwiperCtrl(Context context) {
        mContext = context;
        DCLogUtils.showLogE("DCSwipeCtrl,context=" + context);
        if (DcConstant.isForceClassicBlue) {
            setSupportBle(false);
        } else {
            setSupportBle(
                    (Build.VERSION.SDK_INT >= 18));
        }
        if (mBlueManager == null) {
            DCLogUtils.showLogD("create mBlueManager");
            mBlueManager = DCBlueManager.createBlueManager(context, new BlueStateListener() {

                @Override
                public void conDeviceState(int state, DcBlueDevice dcBlueDevice) {
                    DCLogUtils.showLogD("con state::" + state + ",mBlueReconnectTimes::" + mBlueReconnectTimes +
                            ",isSupportBle::" + DcConstant.isSupportBle + ",isSupportAutoSwitch::" + DcConstant.isSupportAutoSwitch);
                    // State 1 means connected. Setting is0C to false makes the first card read
                    // after this connect fetch the 0C tag again in get59.
                    if (state == 1) {
                        mBlueReconnectTimes = 0;
                        if (normalHandler != null) {
                            DcConstant.is0C = false;
                            normalHandler.sendEmptyMessage(331001);
                        }
                    } else if (state == 0) {
                        // On the first failure, with BLE supported and mode switching allowed, the
                        // mode is flipped and one more connect is made. For example, a failed BLE
                        // attempt is retried in classic mode with the counter at 1, and if that
                        // also fails, 331002 is posted and the counter resets. connectDevice may
                        // still adjust the mode from the scan record.
                        if (mBlueReconnectTimes == 0 && DcConstant.isSupportBle
                                && DcConstant.isSupportAutoSwitch) {
                            DCLogUtils.showLogD("蓝牙模式切换连接");
                            if (DcConstant.isCurrentBLE) {
                                setCtlInUseBLE(false);
                            } else {
                                setCtlInUseBLE(true);
                            }
                            mBlueReconnectTimes++;
                            DCLogUtils.showLogD("直接连接");
                            connectDevice(mBlueDevAddress);
                        } else {
                            DCLogUtils.showLogD("蓝牙连接失败");
                            mBlueReconnectTimes = 0;
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(
                                        331002);
                            }
                        }
                    } else {
                        // Any state other than 0 or 1 is treated as a dropped link. 331004 reaches
                        // the active listener as PORTING_1004.
                        mBlueReconnectTimes = 0;
                        if (normalHandler != null) {
                            errorHandler.sendEmptyMessage(
                                    331004);
                        }
                    }
                }

                @Override
                public void deviceNoConnect() {
                    if (normalHandler != null) {
                        errorHandler.sendEmptyMessage(331003);
                    }
                }

                @Override
                public void scanDeviceState(int state, DcBlueDevice dcBlueDevice) {
                    DCLogUtils.showLogD("scan state::" + state);
                    // State 1 means new scan results. During a retry, the refreshed list is
                    // searched for the remembered address, and the first match stops the scan and
                    // reconnects.
                    if (state == 1) {
                        changeList();
                        if (mBlueReconnectTimes == 1) { //蓝牙断开后,用另一种模式连接
                            for (int i = 0; i < list.size(); i++) {
                                if (mBlueDevAddress.equals(list.get(i).getAddress())) {
                                    DCLogUtils.showLogD("找到了同Mac不同模式的设备");
                                    stopScan();
                                    connectDevice(mBlueDevAddress);
                                    break;
                                }
                            }
                        } else {
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(1063);
                            }
                        }
                    } else if (state == 0) {
                        if (normalHandler != null) {
                            normalHandler.sendEmptyMessage(1064);
                        }
                    } else if (state == 2) {
                        if (mBlueReconnectTimes == 1) {
                            mBlueReconnectTimes = 0;
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(331002);
                            }
                        } else {
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(1064);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * 2、重置pos机
     */
    public void resetSwiperController() {
        DCLogUtils.showLogD("......enter resetSwiperController ......" + mBlueManager);
        isTransfer = false;
        list.clear();
        resMap = null;
        if (mBlueManager != null) {
            mBlueManager.onDestroy();
        }
        DCSwiperCtrl.mBlueManager = null;
        mContext = null;
        DCLogUtils.showLogD("......enter resetSwiperController finished ......");
    }


    /**
     * Does the same setup as the context constructor, for instances made with the no-argument
     * constructor. A manager that already exists is kept together with its original listener.
     */
    public void init(Context context) {
        this.mContext = context;
        DCLogUtils.showLogE("DCSwipeCtrl,context=" + context);
        if (DcConstant.isForceClassicBlue) {
            setSupportBle(false);
        } else {
            setSupportBle(
                    (Build.VERSION.SDK_INT >= 18));
        }
        if (mBlueManager == null) {
            DCLogUtils.showLogD("create mBlueManager");
            mBlueManager = DCBlueManager.createBlueManager(context, new BlueStateListener() {

                @Override
                public void conDeviceState(int state, DcBlueDevice dcBlueDevice) {
                    DCLogUtils.showLogD("con state::" + state + ",mBlueReconnectTimes::" + mBlueReconnectTimes +
                            ",isSupportBle::" + DcConstant.isSupportBle + ",isSupportAutoSwitch::" + DcConstant.isSupportAutoSwitch);
                    if (state == 1) {
                        mBlueReconnectTimes = 0;
                        if (normalHandler != null) {
                            DcConstant.is0C = false;
                            normalHandler.sendEmptyMessage(331001);
                        }
                    } else if (state == 0) {
                        if (mBlueReconnectTimes == 0 && DcConstant.isSupportBle
                                && DcConstant.isSupportAutoSwitch) {
                            DCLogUtils.showLogD("蓝牙模式切换连接");
                            if (DcConstant.isCurrentBLE) {
                                setCtlInUseBLE(false);
                            } else {
                                setCtlInUseBLE(true);
                            }
                            mBlueReconnectTimes++;
                            DCLogUtils.showLogD("直接连接");
                            connectDevice(mBlueDevAddress);
                        } else {
                            DCLogUtils.showLogD("蓝牙连接失败");
                            mBlueReconnectTimes = 0;
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(
                                        331002);
                            }
                        }
                    } else {
                        mBlueReconnectTimes = 0;
                        if (normalHandler != null) {
                            errorHandler.sendEmptyMessage(
                                    331004);
                        }
                    }
                }

                @Override
                public void deviceNoConnect() {
                    if (normalHandler != null) {
                        errorHandler.sendEmptyMessage(331003);
                    }
                }

                @Override
                public void scanDeviceState(int state, DcBlueDevice dcBlueDevice) {
                    DCLogUtils.showLogD("scan state::" + state);
                    if (state == 1) {
                        changeList();
                        if (mBlueReconnectTimes == 1) { //蓝牙断开后,用另一种模式连接
                            for (int i = 0; i < list.size(); i++) {
                                if (mBlueDevAddress.equals(list.get(i).getAddress())) {
                                    DCLogUtils.showLogD("找到了同Mac不同模式的设备");
                                    stopScan();
                                    connectDevice(mBlueDevAddress);
                                    break;
                                }
                            }
                        } else {
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(1063);
                            }
                        }
                    } else if (state == 0) {
                        if (normalHandler != null) {
                            normalHandler.sendEmptyMessage(1064);
                        }
                    } else if (state == 2) {
                        if (mBlueReconnectTimes == 1) {
                            mBlueReconnectTimes = 0;
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(331002);
                            }
                        } else {
                            if (normalHandler != null) {
                                normalHandler.sendEmptyMessage(1064);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 设置调试模式
     *
     * @param debugMode
     */
    public void setDebugMode(boolean debugMode) {
        DcConstant.isDebug = debugMode;
    }

    /**
     * 设置扫描相关的回调
     *
     * @param listener
     */
    public void setSwiperListener(IDCSwiperScanListener listener) {
        // Replaces any earlier scan listener. Only one receives the scan messages.
        DCLogUtils.showLogD("......enter 扫描监听......");
        mSwipeScanListener = null;
        mSwipeScanListener = listener;
    }

    /**
     * 3、连接蓝牙
     *
     * @param device   地址
     * @param listener 连接回调
     */
    public void connectDeviceKY(String device, ConnectDeviceListener listener) {
        DCLogUtils.showLogD("connectDeviceKY");
        mConnectListener = listener;
        if (mContext == null) {
            listener.connectFailed(creatMPOSException(PortingResCode.PORTING_1001.getCode(), PortingResCode.PORTING_1001.getMsg()));
            return;
        }
        if (TextUtils.isEmpty(device)) {
            listener.connectFailed(creatMPOSException(PortingResCode.PORTING_1000.getCode(), PortingResCode.PORTING_1000.getMsg()));
            return;
        }
        connectDevice(device);
    }

    /**
     * 开始连接
     *
     * @param address
     */
    private void connectDevice(String address) {
        mBlueDevAddress = address;
        DCLogUtils.showLogD("......enter connectDevice ......" + mBlueManager);
        if (DcConstant.isForceClassicBlue) {
            setCtlInUseBLE(false);
            setCtlBlueAutoSwitch(false);
        } else {
            if (DcConstant.isCurrentBLE) {
                DCLogUtils.showLogD("连接类型处理");
                // An empty list when the manager is missing lets the loop finish, so the null
                // check below can report PORTING_1002.
                List<DcBlueDevice> deviceList = mBlueManager != null ? mBlueManager.getDeviceList() : new ArrayList<DcBlueDevice>();
                for (DcBlueDevice dev : deviceList) {
                    if (address.equals(dev.getAddress())) {
                        dealScanRecordData(dev.getScanRecord());
                    }
                }

            } else {
                setCtlInUseBLE(false);
                setCtlBlueAutoSwitch(false);
            }
        }
        if (mBlueManager == null) {
            mConnectListener.connectFailed(creatMPOSException(PortingResCode.PORTING_1002.getCode(), PortingResCode.PORTING_1002.getMsg()));
            return;
        }
        // Errors during the connect go to errorHandler. Success or failure arrives later through
        // the state listener.
        mBlueManager.startConnect(errorHandler, address, 20000L);
    }

    /**
     * 断开蓝牙
     *
     * @return true正常，false异常
     */
    public boolean disconnectDevice() {
        DCLogUtils.showLogD("......enter disconnectDevice ......" + mBlueManager);
        mContext = null;
        if (mBlueManager != null) {
            mBlueManager.disconnectDevice();
            return true;
        }
        return false;
    }

    /**
     * 4、判断POS机是否处于连接状态
     *
     * @return
     */
    public boolean isConnected() {
        boolean isConnected = false;
        if (mBlueManager != null) {
            isConnected = mBlueManager.isConnected();
        } else {
            DCLogUtils.showLogD("......mBlueManager is null");
        }
        return isConnected;
    }

    /**
     * 5、获取已经连接的蓝牙设备信息
     *
     * @return
     */
    public DcBlueDevice getConnectDevice() {
        return mBlueManager.getConnectedDevice();
    }


    /**
     * 6、获取设备信息
     *
     * @return
     */
    public DeviceInfo getDeviceInfo() {
        DCLogUtils.showLogD("......enter getDeviceInfo ......");
        if (checkPOSStatusTongbu()) {
            return null;
        }
        checkOrderTime();
        isTransfer = true; //指令发送 置为true
        resMap = mBlueManager.getDeviceInfo(errorHandler);
        isTransfer = false;
        if (resMap != null) {
            return AssembleDevice();
        }
        return null;
    }

    /**
     * 7、输入pin码
     *
     * @param reserved      未使用
     * @param timeout       超时时间
     * @param cardNo        卡号
     * @param inputPinLsner PIN输入回调接口
     */
    public void getPinBlock(long reserved, final int timeout, final String cardNo, InputPinListener inputPinLsner) {
        DCLogUtils.showLogD("......enter getPinBlock ......");

        if (isTransfer) {
            inputPinLsner.onError(creatMPOSException(PortingResCode.PORTING_1007.getCode(), PortingResCode.PORTING_1007.getMsg()));
            return;
        }
        methodTag = 3;
        mInputPinListener = inputPinLsner;
        if (mContext == null) {
            inputPinLsner.onError(creatMPOSException(PortingResCode.PORTING_1001.getCode(), PortingResCode.PORTING_1001.getMsg() + "Context为空"));
            return;
        }
        // Set before the check so that its error reaches the listener; cleared as the worker does.
        isCallingMethod = true;
        if (checkPOSStatus()) {
            clearCallingMethodLater();
            return;
        }
        pin = "";
        checkOrderTime();
        isTransfer = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCallingMethod = true;
                // A card type of 1 is sent only after a type-1 swipe, when m_cardType is 1. Types
                // 2 and 3, or no swipe yet, send 0.
                int cardType = (m_cardType == 1) ? 1 : 0;
                isTransfer = true;
                // Blocks the worker until the device returns a PIN, the timeout ends or an error
                // is posted to errorHandler.
                pin = mBlueManager.getPinBlock84(cardType, m_transType, m_amount, timeout, errorHandler);
                isTransfer = false;
                if (pin != null) {
                    normalHandler.sendEmptyMessage(1032);
                }
                // Delaying the reset by 200 ms lets error messages already queued on the main
                // looper still find isCallingMethod true and reach the listener.
                normalHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isCallingMethod = false;
                    }
                }, 200l);
            }
        }).start();
    }

    /**
     * 密码加密
     *
     * @param strPin 密码明文
     */
    private void encryptPin(final String strPin) {
        DCLogUtils.showLogD("......enter getDeviceInfo ......");
        if (checkPOSStatus()) {
            return;
        }
        if (TextUtils.isEmpty(strPin)) {
            errorHandler.sendEmptyMessage(1009);
        }
        pin = "";
        checkOrderTime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int cardType = (m_cardType == 1) ? 1 : 0;
                String pinBlockNoPan = DCPackageOrder.getPinBlockNoPan(strPin);
                isTransfer = true;
                pin = mBlueManager.getPinBlock(DCCharUtils.hexString2ByteArray(pinBlockNoPan), cardType, errorHandler);
                isTransfer = false;
                if (!TextUtils.isEmpty(pin)) {
                    normalHandler.sendEmptyMessage(1032);
                }
            }
        }).start();
    }

    /**
     * 8、加载密钥
     *
     * @param keyType   密钥类型
     * @param keyData   密钥密文
     * @param checkData 密钥KCV
     * @return 成功返回true
     */
    public boolean loadKey(final KeyType keyType, final byte[] keyData, byte[] checkData) {
        DCLogUtils.showLogD("loadKey");
        if (checkPOSStatusTongbu()) {
            return false;
        }
        String keyStr = DCCharUtils.showResult16Str(keyData);
        if (keyType == KeyType.MASTER_KEY) {
            return importMainKey(keyStr);
        } else {
            String checkStr = DCCharUtils.showResult16Str(checkData);
            if (TextUtils.isEmpty(checkStr) || checkStr.length() < 8) {
                return false;
            }
            keyStr += checkStr.substring(0, 8);
            if (keyType == KeyType.PIN_KEY) {
                return importWorkingKey(keyStr, null, null);
            } else if (keyType == KeyType.MAC_KEY) {
                return importWorkingKey(null, keyStr, null);
            } else if (keyType == KeyType.TDK_KEY) {
                return importWorkingKey(null, null, keyStr);
            }
        }
        return false;
    }

    /**
     * 9、计算MAC
     *
     * @param data
     * @return
     * @throws MPOSException
     */
    public String calcMac(final String data) throws MPOSException {
        DCLogUtils.showLogD("......enter calcMac ......");
        if (mContext == null) {
            throw creatMPOSException(PortingResCode.PORTING_1001.getCode(), PortingResCode.PORTING_1001.getMsg() + "Context为空");
        }

        if (!isConnected() || isTransfer) {
            return "";
        }

        if (TextUtils.isEmpty(data)) {
            throw creatMPOSException(PortingResCode.PORTING_1023.getCode(), PortingResCode.PORTING_1023.getMsg());
        }
        checkOrderTime();
        isTransfer = true;
        String mac = mBlueManager.calcMac(data, true, errorHandler);
        isTransfer = false;
        return mac;
    }

    /**
     * 结束刷卡,用于停止刷卡器
     */
    public void cancelTrans() {
        DCLogUtils.showLogD("......enter cancelTrans ......");
        if (mBlueManager != null) {
            if (!mBlueManager.isConnected()) {
                errorHandler.sendEmptyMessage(2014);
                return;
            }
            checkOrderTime();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mBlueManager.cancelTrans();
                }
            }).start();

        }
    }

    private final int REQUEST_CODE_BATCH = 100;

    private final int REQUEST_CODE_LOCATION = 99;
    private List<String> mPermissionList = new ArrayList<>();
    //---------------------------------------开关------------------------------------//

    /**
     * 设置当前模式是否支持蓝牙
     */
    private static void setSupportBle(boolean isSupportBle) {
        DcConstant.isSupportBle = isSupportBle;
    }

    /**
     * 在双模情况下是否允许蓝牙模式切换 （true 允许切换, false 不允许切换）
     */
    private void setCtlBlueAutoSwitch(boolean isSwitch) {
        DcConstant.isSupportAutoSwitch =
                isSwitch && (Build.VERSION.SDK_INT >= 18);
    }

    /**
     * 当前模式是否是BLE （true 当前模式是BLE模式）
     */
    private void setCtlInUseBLE(boolean isBl) {
        DcConstant.isCurrentBLE =
                isBl && (Build.VERSION.SDK_INT >= 18);
    }

    /**
     * 用扫描到的设备刷新设备列表
     */
    private void changeList() {
        try {
            list.clear();
            if (mBlueManager != null) {
                List<DcBlueDevice> deviceList = mBlueManager.getDeviceList();
                for (DcBlueDevice dev : deviceList) {
                    DCLogUtils.showLogE("address::" + dev.getAddress());
                    list.add(dev);
                }
            }
        } catch (Exception e) {
            DCLogUtils.showLogE(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 10、复位pos机
     */
    public boolean ResetPos() {

        boolean result = false;
        DCLogUtils.showLogD("......enter ResetPos复位 ......");
        if (mBlueManager != null) {
            if (!mBlueManager.isConnected()) {
                // 未连接
                return result;
            }
            checkOrderTime();
            isTransfer = true;
            result = mBlueManager.ResetPos();
            isTransfer = false;
        }
        return result;
    }

    /**
     * 停止扫描
     */
    public void stopScan() {
        DCLogUtils.showLogD("......enter stopScan ......" + mBlueManager);
        if (mBlueManager != null) {
            mBlueManager.stopDiscovery();
        }
    }

    /* 银行卡刷卡交易状态 */
    private String m_amount = "";
    private int m_transType = 0;
    private char m_cardType = '\0';    //卡类型

    /**
     * 11、开始扫描设备
     *
     * @param deviceNameFilters 设备名过滤
     * @param timeout           超时时间(秒)
     */
    public void startScan(String[] deviceNameFilters, long timeout) {
        DCLogUtils.showLogD("......enter startScan ......" + mBlueManager);
        List<String> filters = null;
        if (deviceNameFilters != null && deviceNameFilters.length != 0) {
            filters = new ArrayList<>();
            for (int i = 0; i < deviceNameFilters.length; i++) {
                filters.add(deviceNameFilters[i]);
            }
        }
        normalHandler.sendEmptyMessage(1068);
        mBlueManager.setNameFilter(filters);
        mBlueManager.startDiscovery(errorHandler, timeout * 1000);

    }

    /**
     * 12、开始刷卡
     *
     * @param amount   交易金额
     * @param timeout  超时时间
     * @param listener 读卡回调
     */
    public void startSwiper(String amount, final long timeout, ReadCardListener listener) {
        if (isTransfer) {
            listener.onError(creatMPOSException(PortingResCode.PORTING_1007.getCode(), PortingResCode.PORTING_1007.getMsg()));
            return;
        }
        m_transType = 2;
        methodTag = 2;//刷卡
        mReadCardListener = listener;
        if (mContext == null) {
            listener.onError(creatMPOSException(PortingResCode.PORTING_1001.getCode(), PortingResCode.PORTING_1001.getMsg() + "Context为空"));
            return;
        }
        // Set before the check so that its error reaches the listener; cleared as the worker does.
        isCallingMethod = true;
        if (checkPOSStatus()) {
            clearCallingMethodLater();
            return;
        }
        if (amount == null || "".equals(amount)) {
            amount = "0.00";
        }
        this.m_amount = amount;
        checkOrderTime();
        isTransfer = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isCallingMethod = true;
                try {
                    if (mBlueManager != null) {
                        // Key "01" of the result holds the swipe type. Type 1 is read with
                        // getCardNumber, type 2 with dealPBOCStandTrans and type 3 with
                        // dealPBOCStandTransEMV. Type 4 posts 2005.
                        Map<String, String> mapCheck = mBlueManager.startCSwiper(m_transType, m_amount, (char) 0x03, (int) timeout, errorHandler);
                        DCLogUtils.showLogD("startCSwiper end......");
                        String cardType = null;
                        // A missing result or type ends the worker with no success callback. Any
                        // error has already been posted to errorHandler by the manager, and the
                        // finally block still clears the flags.
                        if (mapCheck == null || mapCheck.get("01") == null) {
                            return;
                        } else {
                            cardType = mapCheck.get("01");
                        }
                        // A type that is not a number throws here. The finally block still clears
                        // the flags, but no callback reaches the listener.
                        int type = Integer.valueOf(cardType).intValue();
                        mTrackrandomStr = mapCheck.get("02");
                        checkOrderTime();
                        if (type == 1) {
                            cardInfos = mBlueManager.getCardNumber(errorHandler);
                            if (cardInfos != null) {
                                // Adds the 59-field values, including TAG5903 and TAG5904, when
                                // get59 can get them. The card read still succeeds without them.
                                Map<String, String> map59 = get59();
                                if (map59 != null) {
                                    cardInfos.putAll(map59);
                                }
                                m_cardType = 1;
                                cardInfos.put("ICCARDFLAG", "0");
                                normalHandler.sendEmptyMessage(1073);
                            }
                        } else if (type == 2) {
                            cardInfos = mBlueManager.dealPBOCStandTrans(m_transType, m_amount, errorHandler);
                            if (cardInfos != null) {
                                Map<String, String> map59 = get59();
                                if (map59 != null) {
                                    cardInfos.putAll(map59);
                                }
                                m_cardType = 2;
                                cardInfos.put("ICCARDFLAG", "1");
                                normalHandler.sendEmptyMessage(1073);
                            }
                        } else if (type == 3) {
                            cardInfos = mBlueManager.dealPBOCStandTransEMV(m_transType, m_amount, errorHandler);
                            if (cardInfos != null) {
                                Map<String, String> map59 = get59();
                                if (map59 != null) {
                                    cardInfos.putAll(map59);
                                }
                                m_cardType = 3;
                                cardInfos.put("ICCARDFLAG", "2");
                                normalHandler.sendEmptyMessage(1073);
                            }
                        } else if (type == 4) {
                            errorHandler.sendEmptyMessage(2005);
                        }
                    } else {
                        DCLogUtils.showLogE("startCSwiper... m_blueManager is null");
                    }
                } finally {
                    // Runs on every path, including the early returns. isTransfer is cleared at
                    // once, while isCallingMethod is cleared 200 ms later so that queued errors
                    // still reach the listener.
                    isTransfer = false;
                    normalHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isCallingMethod = false;
                        }
                    }, 200l);
                }
            }
        }).start();

    }

    /**
     * 检测是否正在传输
     *
     * @return
     */
    public boolean isTransfering() {
        return isTransfer;
    }

    /**
     * Used when checkPOSStatus has just posted an error. The 200 ms delay lets that message be
     * handled while isCallingMethod is still true.
     */
    private void clearCallingMethodLater() {
        normalHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCallingMethod = false;
            }
        }, 200l);
    }

    //判断连接是否可用
    private boolean checkPOSStatus() {
        // These checks post errors to errorHandler. Such an error reaches a listener only while
        // isCallingMethod is true, which startSwiper and getPinBlock set before calling this.
        if (!isConnected()) {
            errorHandler.sendEmptyMessage(2014);
            return true;
        }
        if (isTransfer) {
            errorHandler.sendEmptyMessage(1007);
            return true;
        }
        if (mBlueManager == null) {
            // POSManager为null
            errorHandler.sendEmptyMessage(2015);
            return true;
        }
        return false;
    }

    /**
     * Runs the same checks as checkPOSStatus plus a context check, but posts nothing. The blocking
     * calls use it and return false, null or an empty string instead of calling a listener.
     */
    private boolean checkPOSStatusTongbu() {
        return !isConnected() || isTransfer || mContext == null || mBlueManager == null;
    }

    /**
     * 导入主密钥，为空时导入默认密钥
     */
    private boolean importMainKey(String key) {
        DCLogUtils.showLogD("......enter importMainKey ......");
        checkOrderTime();

        if (!TextUtils.isEmpty(key)) {
            byte[] mainKey = DCCharUtils.hexString2ByteArray(key);
            isLoadKey = false;
            isTransfer = true;
            isLoadKey = mBlueManager.loadMainKey(1, mainKey);
            isTransfer = false;
            return isLoadKey;
        } else {
            byte[] defaultKey = DCCharUtils.hexString2ByteArray("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
            isLoadKey = false;
            isTransfer = true;
            isLoadKey = mBlueManager.loadMainKey(1, defaultKey);
            isTransfer = false;

            return isLoadKey;
        }
    }

    /**
     * 导入工作密钥
     */
    private boolean importWorkingKey(String pinKey, String macKey, String tdKey) {
        DCLogUtils.showLogD("......enter importWorkingKey ......");
        int pinKeyLen = 0;
        int macKeyLen = 0;
        int tdKeyLen = 0;

        if (!TextUtils.isEmpty(pinKey)) {
            pinKeyLen = pinKey.length() / 2;
        }

        if (!TextUtils.isEmpty(macKey)) {
            macKeyLen = macKey.length() / 2;
        }

        if (!TextUtils.isEmpty(tdKey)) {
            tdKeyLen = tdKey.length() / 2;
        }

        if (pinKeyLen == 0 && macKeyLen == 0 && tdKeyLen == 0) {
            return false;
        }

        checkOrderTime();
        isLoadKey = false;
        isTransfer = true;
        isLoadKey = mBlueManager.loadWorkKey(pinKey, macKey, tdKey);
        isTransfer = false;
        return isLoadKey;
    }

    private static MPOSException creatMPOSException(String code, String desc) {
        return new MPOSException(manufacturerName, code, desc);
    }

    /**
     * A POSTYPE of "84" picks the first model string, and anything else, including a missing
     * value, picks the second. Key-loaded flags are true only for the value "1". KSN is also
     * copied into deviceSn for later card reads.
     */
    private DeviceInfo AssembleDevice() {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.manufacturer = manufacturerName;
        deviceInfo.productModel = "84".equals(resMap.get("POSTYPE")) ? "P84" : "P27";
        deviceInfo.sn = deviceSn = resMap.get("KSN");
        deviceInfo.PID = resMap.get("KEY_RESERVE_0C");
        deviceInfo.firmwareVer = resMap.get("FIRMARE_VERSION");
        deviceInfo.isSupportBluetooth = true;
        deviceInfo.isSupportIcCard = true;
        deviceInfo.isSupportMagCard = true;
        deviceInfo.isSupportRFCard = true;
        deviceInfo.isMasterKeyLoaded = false;
        deviceInfo.isWorkingKeyLoaded = false;
        if ("1".equals(resMap.get("KEY_RESERVE_11"))) {
            deviceInfo.isMasterKeyLoaded = true;
        }
        if ("1".equals(resMap.get("KEY_RESERVE_12"))) {
            deviceInfo.isWorkingKeyLoaded = true;
        }
        return deviceInfo;
    }

    /**
     * 检查下单间隔时间
     */
    private void checkOrderTime() {
        long currTime = System.currentTimeMillis();
        if (currTime - DCSwipeSendManager.OutTime < 500) {
            SystemClock.sleep(500 - (currTime - DCSwipeSendManager.OutTime));
        }
    }

    /**
     * 解析广播数据，确定蓝牙模式
     */
    private void dealScanRecordData(byte[] scanRecord) {
        ArrayList<LTVModel> ltvModels = DCCharUtils.parseLTVStr(scanRecord);
        if (ltvModels == null || ltvModels.size() == 0) {
            DCLogUtils.showLogE("不支持BLE且不支持切换（外），单模");
            setCtlInUseBLE(false);
            setCtlBlueAutoSwitch(false);
            return;
        }
        for (LTVModel item : ltvModels) {
            String value = item.getValue();
            if ("FF".equalsIgnoreCase(item.getTag())) {
                if ("5A6867".equalsIgnoreCase(value.substring(0, 6)) && "A5".equalsIgnoreCase(value.substring(value.length() - 2))) {
                    String supportBLETag = value.substring(6, 8);
                    if ("02".equalsIgnoreCase(supportBLETag)) {
                        DCLogUtils.showLogE("支持BLE且支持切换，双模");
                        setCtlInUseBLE(true);
                        setCtlBlueAutoSwitch(true);
                    } else if ("03".equalsIgnoreCase(supportBLETag)) {
                        setCtlInUseBLE(true);
                        setCtlBlueAutoSwitch(false);
                        DCLogUtils.showLogE("支持BLE但不支持切换，单模");
                    } else {
                        setCtlInUseBLE(false);
                        setCtlBlueAutoSwitch(false);
                        DCLogUtils.showLogE("不支持BLE且不支持切换（内），假双模");
                    }
                    return;
                }
            }
        }

        DCLogUtils.showLogE("不支持BLE且不支持切换，单模");
        setCtlInUseBLE(false);
        setCtlBlueAutoSwitch(false);

    }


    /**
     * 获取59域等信息
     */
    private Map<String, String> get59() {
        try {
            if (DcConstant.is0C) {
                if (!TextUtils.isEmpty(DcConstant.mTag0C)) {
                    return get59String();
                } else {
                    return null;
                }
            } else {
                String tag0C = getDeviceInfoData();
                DcConstant.is0C = true;
                if (TextUtils.isEmpty(tag0C)) {
                    DcConstant.mTag0C = "";
                    return null;
                } else {
                    DcConstant.mTag0C = tag0C;
                    return get59String();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocks while the device answers. It overwrites resMap and deviceSn and returns the
     * KEY_RESERVE_0C value, or an empty string when there is no reply.
     */
    private String getDeviceInfoData() {
        DCLogUtils.showLogD("......enter getDeviceInfoData ......");
        checkOrderTime();
        isTransfer = true;
        resMap = mBlueManager.getDeviceInfoData();
        String tag0C = "";
        if (resMap != null) {
            deviceSn = resMap.get("KSN");
            tag0C = resMap.get("KEY_RESERVE_0C");
        }
        isTransfer = false;
        return tag0C;
    }

    /**
     * Holds isTransfer only during the blocking manager call. The caller is already inside
     * startSwiper's busy period.
     */
    private Map<String, String> get59String() {
        DCLogUtils.showLogD("......enter get59String ......");
        isTransfer = true;
        Map<String, String> map59 = mBlueManager.get59();
        isTransfer = false;
        return map59;
    }
}
