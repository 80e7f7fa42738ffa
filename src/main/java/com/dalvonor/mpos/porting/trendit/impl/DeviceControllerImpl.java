/*
 * Adapts a card terminal, reached over Bluetooth SPP through the APIProxy request interfaces, to
 * the DeviceController contract: connecting, device info, magnetic, contact and contactless card
 * reads, key loading, PIN entry and MAC calculation. Requests go out through the interfaces
 * created in init, and the device answers asynchronously through the five listener objects held as
 * fields. disconnectDevice, cancelReadCard, getDeviceInfo, loadKey and calcMAC send a request and
 * block until the matching callback wakes them; readCard, startInputPin and connectDevice report
 * through the listener passed in. A card read chains callbacks: check card, then PBOC start for
 * chip cards, then track data, then an optional encryption request, and only then the
 * ReadCardListener. init must run before any request, and getDeviceInfo before readCard, because
 * card results use the serial, app version and DeviceInfo that it stores.
 */
package com.dalvonor.mpos.porting.trendit.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.PortingResCode;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.libbluetooth.SppConnectMain;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.APIProxy;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.BlueToothOperateInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.BlueToothOperateListener;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackDeviceInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPCIKeyInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPinpadInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestCardInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestDeviceInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestPCIKeyInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestPinpadInterface;
import com.dalvonor.mpos.porting.trendit.oaf.card.CardTypeInfo;
import com.dalvonor.mpos.porting.trendit.oaf.card.StartPbocOptionAttribute;
import com.dalvonor.mpos.porting.trendit.oaf.card.magcardinfonew;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.DatahubInit;
import com.dalvonor.mpos.porting.trendit.oaf.device.HWVer;
import com.dalvonor.mpos.porting.trendit.oaf.device.UpdateProgress;
import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYResult;
import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYTYPE;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinBlock;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinpadMacData;
import com.dalvonor.mpos.porting.trendit.org.scf4a.ConnSession;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

/**
 * Results pass between callbacks and callers through single fields such as calcMac, boolLoadKey
 * and cardInfo, so each blocking method expects to be the only one waiting on the shared monitor.
 */
public class DeviceControllerImpl implements DeviceController {

    /**
     * Joined with terminalType in front of the device serial to form DeviceInfo.sn, and sent as
     * ASCII at the start of the buffer that getEncryptionData asks the device to encrypt.
     */
    private static final String vendorNum = "000057";//设备厂商编号
    private static final String terminalType = "03";//设备类型编号

    /**
     * Created lazily by getInstance; connectDevice also checks it before connecting.
     */
    private static DeviceController deviceController = null;
    /**
     * Static, unlike the other request interfaces; set by init, nulled by uninit, and recreated on
     * demand by getConnectSPP when it is null.
     */
    private static BlueToothOperateInterface requestBlueToothOperateInterface;
    private DeviceInfo deviceInfo;

    private String deviceName;
    private String deviceMac;
    /**
     * snNumber comes from getDeviceInfo and randomFactor from a card read; getEncryptionData skips
     * the encryption request while either is empty.
     */
    private String snNumber = "";
    private String randomFactor = "";
    /**
     * Filled by onReceiveDeviceInfo; card results slice characters 5 to 10 of it and
     * getEncryptionData parses its last nine, so it must be long enough before any card is read.
     */
    private String appVersion = "";
    /**
     * Chooses what a link event means: 0 connected or idle, so a drop is a connect failure; 1
     * disconnectDevice is waiting and must be woken; 2 a connect attempt is running and its
     * timeout subject must be completed.
     */
    private int disConnectType = 0;
    /**
     * 1 magnetic, 2 contactless, 3 contact chip, as set in onReceiveCheckCard and mapped to
     * CardType in onReceiveEncryptedMagData.
     */
    private int cardType;
    /**
     * Twelve-digit, zero-padded amount set by gettSwiper and passed to the PBOC start request.
     */
    private String amount = "";
    private int transactionType;
    /**
     * Two hex characters taken from byte 2 of the PBOC start reply; it starts as 01 and keeps the
     * last chip read's value, which magnetic results also report.
     */
    private String transactionSerialNo = "01";
    /**
     * Hex of the field 55 bytes from the PBOC start reply; getSort55 filters and reorders it into
     * the card result.
     */
    private String icdata;
    private String needPin = "";
    public Context context = null;
    /**
     * Gates most error reports: readCard and startInputPin set it, cancelReadCard clears it so
     * card and PIN errors arriving after a cancel reach no listener. Some paths, such as PIN
     * status 3 and the close-check-card error, report regardless.
     */
    private boolean isRepeatTips = false;
    private final String company = "ACMEPOS";
    /**
     * Result of the last key-update callback, read by loadKey after it wakes; nothing resets it
     * before a new request.
     */
    private boolean boolLoadKey = false;
    private int pinOuttime = 60;
    /**
     * Hex MAC from the last MAC callback, or null when the device returned no data; calcMAC turns
     * null into an exception.
     */
    private String calcMac = "";
    /**
     * Set by cancelReadCard so the close-check-card callback wakes it instead of reporting an
     * error; gettSwiper clears it for each new read.
     */
    private boolean cancelRead = false;
    /**
     * Monitor shared by waitDevice and notifyDevice; each blocking method sends its request while
     * holding it.
     */
    public Object object = new Object();
    private ConnectDeviceListener connectDeviceListener;
    private RequestDeviceInterface requestDeviceInterface;
    private RequestPinpadInterface requestPinInterface;
    private RequestCardInterface requestCardInterface;
    private RequestPCIKeyInterface requestPcikeyInterfaceRequest;
    private InputPinListener inputPinListener;
    private ReadCardListener readCardListener;
    /**
     * Built up across the card callbacks and replaced by a fresh object at the start of each read.
     */
    public CardInfo cardInfo = new CardInfo();

    private static final int ic55IndexType = 0;
    /**
     * workKeyIndex is the key slot for PIN and MAC requests; pinIndexType, macIndexType and
     * trackIndexType are the index types sent with the PIN block, MAC and track requests.
     */
    private static final int workKeyIndex = 0;
    private static final int workKeyIndexType = 1;
    private static final int workKeyTMKIndex = 1;
    private static final int pinIndexType = 3;
    private static final int macIndexType = 3;
    private static final int trackIndexType = 6;

    /**
     * Seed value of each connect subject; BehaviorSubject hands it to the subscriber at once,
     * which is what sends the connect request.
     */
    public String str = "";
    /**
     * Replaced for every connect attempt by getConnectSPP; completing it ends that attempt's
     * 10-second timeout.
     */
    private BehaviorSubject<String> subject = BehaviorSubject.create("");

    /**
     * Reacts to link changes according to disConnectType; discovered devices are ignored.
     */
    private BlueToothOperateListener blueToothOperateListener = new BlueToothOperateListener() {
        @Override
        public void onReceiveDiscoveredDevice(BluetoothDevice device) {

        }

        @Override
        public void onReceiveDeviceDisConnected() {
            // A drop with any disConnectType other than 0, 1 or 2 is ignored.
            switch (disConnectType) {
                case 0:
                    // The link dropped outside a connect or disconnect call, so it is reported as
                    // a connect failure.
                    connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1004));
                    break;
                case 1:
                    // Wakes disconnectDevice, which is blocked in waitDevice.
                    notifyDevice();
                    break;
                case 2:
                    // Completing the subject first keeps its timeout from also reporting
                    // PORTING_1003 for the same attempt.
                    subject.onCompleted();
                    connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1004));
                    break;
            }
        }

        // A connected event ends a connect attempt: completing the subject cancels its timeout
        // before success is reported.
        @Override
        public void onReceiveDeviceConnected() {
            if (disConnectType == 2) {
                subject.onCompleted();
            }
            // Back to 0 so that a later unexpected drop is reported as a failure.
            disConnectType = 0;
            connectDeviceListener.connectSuccess();
        }
    };

    /**
     * Only the device-info answer is acted on; the other device callbacks are left empty.
     */
    private CallBackDeviceInterface callBackDeviceInterface = new CallBackDeviceInterface() {
        @Override
        public void onReceiveCloseDevice(int i) {

        }

        @Override
        public void onReceiveBleAddressAndName(String mac, String name) {

        }

        @Override
        public void onReceiveSetSn(int ret) {

        }

        @Override
        public void onReceiveSetPsam(int ret) {

        }

        @Override
        public void onReceiveRondom(byte[] bytes) {

        }

        @Override
        public void onReceiveBatteryState(int ret, double result) {

        }

        @Override
        public void onReceiveSetBleName(int i) {

        }

        @Override
        public void onReceiveSetBleMac(int i) {

        }

        @Override
        public void onReceiveDeviceInfo(HWVer hwVer) {
            // A missing machine IFN makes getDeviceInfo return null.
            if (hwVer.getMachineIFN() == null) {
                deviceInfo = null;
            } else {
                deviceInfo.firmwareVer = hwVer.getFWVersion();
                deviceInfo.isSupportBluetooth = true;
                deviceInfo.isSupportIcCard = true;
                deviceInfo.isSupportMagCard = true;
                deviceInfo.isSupportRFCard = true;
                appVersion = hwVer.getAppVersion();
                snNumber = hwVer.getMachineIFN();
                // Plain concatenation, e.g. a machine IFN of ABC123 gives sn 00005703ABC123.
                deviceInfo.sn = vendorNum + terminalType + snNumber;
                deviceInfo.manufacturer = company;
                deviceInfo.productModel = "M5";
                deviceInfo.PID = snNumber;
                // substring(2) keeps everything after the first two characters, so only a
                // four-character product ID ending in 01 matches: 0A01 counts as loaded, 0A010
                // does not. An ID shorter than two characters throws.
                if (hwVer.getProductID().substring(2).equals("01")) {
                    deviceInfo.isMasterKeyLoaded = true;
                } else {
                    deviceInfo.isMasterKeyLoaded = false;
                }
                // Here only the first two characters are compared, so any firm ID starting with 01
                // counts as loaded.
                if (hwVer.getFirmID().substring(0, 2).equals("01")) {
                    deviceInfo.isWorkingKeyLoaded = true;
                } else {
                    deviceInfo.isWorkingKeyLoaded = false;
                }
            }

            // Wakes getDeviceInfo in both branches, including the null result.
            notifyDevice();
        }

        @Override
        public void onReceiveGetSn(int ret, String sn) {

        }

        @Override
        public void onReceiveOTAProgress(UpdateProgress updateProgress) {

        }

        @Override
        public void onOTAUpdateStatus(int i) {

        }

        @Override
        public void onReceiveMposBackMain(int i) {

        }

        @Override
        public void onReceiveMposReset(int i) {

        }

        @Override
        public void onReceiveDevQrcode(int i) {

        }
    };

    /**
     * Creates the one instance on first call and returns it afterwards; every caller shares its
     * callbacks and fields.
     */
    public static DeviceController getInstance() {
        if (deviceController == null) {
            deviceController = new DeviceControllerImpl();
        }

        return deviceController;
    }

    /**
     * Left-pads a one-character hex length to two, e.g. 8 bytes gives 8, then 08; longer strings
     * pass through unchanged.
     */
    private String get2Len(String s) {
        if (s.length() == 1) {
            s = "0" + s;
        }

        return s;
    }

    /**
     * Parses a hex TLV string and rebuilds it with only the tags listed below, in that fixed
     * order, dropping every other tag. Null or odd-length input gives null. Parsing stops at the
     * first truncated tag, length or value and keeps what was parsed so far. A tag seen twice
     * keeps its last value. Lengths are read as one byte, so each value is at most 255 bytes and
     * its rebuilt length fits two hex characters.
     */
    private String getSort55(String fulldata) {
        if (fulldata == null || fulldata.length() % 2 != 0) {
            return null;
        }

        // Upper-casing makes the map keys match the upper-case tag names looked up below.
        fulldata = fulldata.toUpperCase();
        int TLVtag = 0x00;
        //声明一个map存放tlv数据
        Map<String, String> builder = new HashMap<String, String>();

        while (fulldata.length() > 0) {
            //判断data是否还有值,有的话继续执行解析

            String Tag = "", Tag1 = "", Tag2 = "";
            Tag = fulldata.substring(0, 2);
            fulldata = fulldata.substring(2);
            TLVtag = Integer.parseInt(Tag, 16);
            // Low five bits all set mean the tag goes on into the next byte: 9F has them set, so
            // 9F02 is read as one tag, while 82 is a one-byte tag.
            if ((TLVtag & 0x1F) == 0x1F) {
                if (fulldata.length() < 2) {
                    break;
                }
                Tag1 = fulldata.substring(0, 2);
                fulldata = fulldata.substring(2);
                Tag += Tag1;
                TLVtag = Integer.parseInt(Tag1, 16);
                // A set high bit in the second byte adds a third tag byte.
                if ((TLVtag & 0x80) != 0) {
                    if (fulldata.length() < 2) {
                        break;
                    }
                    Tag2 = fulldata.substring(0, 2);
                    fulldata = fulldata.substring(2);
                    Tag += Tag2;
                }
            }

            if (fulldata.length() < 2) {
                break;
            }
            String tagLen1 = fulldata.substring(0, 2);
            fulldata = fulldata.substring(2);

            // The length counts bytes, so it is doubled into hex characters: in 9F0206000000000100
            // the length 06 takes the next 12 characters, 000000000100.
            int tagLen = 2 * Integer.parseInt(tagLen1, 16); //按tagLen1(1B)的长度继续截取子串
            if (tagLen > fulldata.length()) {
                break;
            }
            String tagValue = fulldata.substring(0, tagLen);
            //截取的data值
            fulldata = fulldata.substring(tagLen);
            builder.put(Tag.toUpperCase(), tagValue);
        }

        // Rebuild: each present tag is written as tag, two-character byte length, value; absent
        // tags are skipped, so empty input yields an empty string.
        String fuldata = "";
        String tagdata = "";
        tagdata = builder.get("82");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "82" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("84");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "84" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("95");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "95" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9A");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9A" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9C");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9C" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("5F2A");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "5F2A" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F02");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F02" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F03");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F03" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F09");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F09" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F10");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F10" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F1A");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F1A" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F26");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F26" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F27");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F27" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F33");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F33" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F34");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F34" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F36");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F36" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F37");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F37" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F41");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F41" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F35");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F35" + get2Len(s) + tagdata;
        }

        tagdata = builder.get("9F1E");
        if (tagdata != null) {
            String s = Integer.toHexString(tagdata.length() / 2);
            fuldata += "9F1E" + get2Len(s) + tagdata;
        }

        return fuldata;
    }

    /**
     * Receives PIN-entry and MAC results; startInputPin waits asynchronously and calcMAC waits on
     * the monitor.
     */
    private CallBackPinpadInterface callBackPinpadInterface = new CallBackPinpadInterface() {
        @Override
        public void onReceivePinPadPinBlock(PinBlock pinBlock) {
            // Timeout and cancel are reported only while isRepeatTips is set, status 3 always, and
            // any other status is taken as a completed entry.
            if (pinBlock.getpininputstatus() == 2) {    //超时
                if (isRepeatTips) {
                    inputPinListener.onError(new MPOSException(company, PortingResCode.PORTING_1011));
                }
            } else if (pinBlock.getpininputstatus() == 1) {    //取消密码
                if (isRepeatTips) {
                    inputPinListener.onError(new MPOSException(company, PortingResCode.PORTING_1009));
                }
            } else if (pinBlock.getpininputstatus() == 3) {    //安全策略不支持
                inputPinListener.onError(new MPOSException(company, PortingResCode.PORTING_1012));
            } else {
                PinInfo pinInfo = new PinInfo();
                pinInfo.pinBlock = pinBlock.getpinblockdata();
                pinInfo.pinLength = pinBlock.getpinblocklen();
                inputPinListener.onSuccess(pinInfo);
            }
        }

        @Override
        public void onReceivePinpadMacData(PinpadMacData pinpadMacData) {
            // A null MAC leaves calcMac null, which calcMAC turns into PORTING_1023.
            if (pinpadMacData.getMacData() == null) {
                calcMac = null;
            } else {
                calcMac = ByteUtils.byteArray2HexString(pinpadMacData.getMacData());
            }

            // Wakes calcMAC.
            notifyDevice();
        }
    };

    private CallBackPCIKeyInterface callBackPCIKeyInterface = new CallBackPCIKeyInterface() {
        @Override
        public void onReceiveGetKeyCheckValue(int i, byte[] bytes) {

        }

        @Override
        public void onReceiveUpdatemanageKey(PCIKEYResult pcikeyResult) {
            // Only a TMK result wakes the waiter; loadKey's MASTER_KEY branch requests exactly
            // this type.
            if (pcikeyResult.getKeyType() == PCIKEYTYPE.PCIKEY_TYPE_TMK) {
                boolLoadKey = (pcikeyResult.getresultstate() == 0);
                notifyDevice();
            }
        }

        @Override
        public void onReceiveUpdateWorkingKey(PCIKEYResult pcikeyResult) {
            // Every working-key result counts, whatever its type, so MAC, PIN and TDK loads all
            // end here.
            boolLoadKey = (pcikeyResult.getresultstate() == 0);
            notifyDevice();
        }

        @Override
        public void onReceiveEncryptedData(int status, int keyID, byte[] data) {
            // Only a successful reply of at least four bytes sets encrySN, as those four bytes in
            // eight hex characters; otherwise encrySN stays empty as set before the request.
            if (status == 0 && data != null && data.length >= 4) {
                byte[] retBuffer = new byte[4];
                System.arraycopy(data, 0, retBuffer, 0, 4);

                String encryCardSN = ByteUtils.byteArray2HexString(retBuffer);
                int length = appVersion.length();
                if (length > 8) {
                    String appVersionint = appVersion.substring(length - 8);
                }
                cardInfo.encrySN = encryCardSN;
            }

            // Every encrypted-data reply, successful or not, ends the read with success; this is
            // the last step of a card read whenever encryption was requested.
            readCardListener.onSuccess(cardInfo);
        }
    };

    /**
     * Signals from a new thread so the device callback returns at once instead of waiting for the
     * monitor. notify wakes a single waiter, and a signal sent while nobody waits is dropped, e.g.
     * a later link drop while disConnectType is still 1 after disconnectDevice returned.
     */
    private void notifyDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (object) {
                    object.notify();//进行唤醒
                }
            }
        }).start();
    }

    /**
     * Blocks the caller until a callback calls notifyDevice. disconnectDevice, cancelReadCard,
     * getDeviceInfo, loadKey and calcMAC all rely on this, so each matching callback must end with
     * notifyDevice or the caller stays blocked. Each of them holds the lock from its request on, so
     * an answer that comes before the wait starts is not lost. An interrupt ends the wait after
     * logging, and the caller then reads whatever its result field holds.
     */
    private void waitDevice() {
        synchronized (object) {
            try {
                object.wait();
            } catch (InterruptedException e) {
                LogUtils.debug("InterruptedException:" + e.getMessage());
            }
        }
    }

    /**
     * Starts a connect attempt guarded by a 10-second timeout. The new BehaviorSubject emits str
     * at once, so the subscriber sends the SPP connect request on an io thread; the connected or
     * disconnected callback then completes the subject. If neither does within 10000 ms, timeout
     * raises an error and the listener gets PORTING_1003.
     */
    private void getConnectSPP(String mac) {
        subject = BehaviorSubject.create(str);

        subject.asObservable().timeout(10000, TimeUnit.MILLISECONDS).observeOn(Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String s) {
                // After finish has nulled the interfaces, init is rerun with whatever the context
                // field holds.
                if (requestBlueToothOperateInterface == null) {
                    init(context);
                }
                requestBlueToothOperateInterface.requestConnectBlueTooth(Event.ConnectType.SPP, mac, Event.ConnectMachine.M2);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1003));
            }
        });
    }

    /**
     * Releases the session, data hub and SPP registration, then nulls every request interface so
     * the next init creates new ones, since init only creates an interface while its field is
     * null.
     */
    private void uninit() {
        ConnSession.getInstance().uninit();
        DatahubInit.getInstance().uninit();
        SppConnectMain.getInstance().unRegister();

        requestDeviceInterface = null;
        requestPinInterface = null;
        requestCardInterface = null;
        requestPcikeyInterfaceRequest = null;
        requestBlueToothOperateInterface = null;
    }

    /**
     * Either reports the card result directly or asks the device to encrypt an identification
     * buffer, whose reply in onReceiveEncryptedData then reports it. appVersion must end in nine
     * decimal digits, or the parse throws.
     */
    private void getEncryptionData() {
        // The last nine characters are read as a number and compared with a fixed threshold.
        int APPVersion = Integer.parseInt(appVersion.substring(appVersion.length() - 9));
        if (APPVersion < 170813013) {//APP不支持加密
            readCardListener.onSuccess(cardInfo);
            return;
        }
        if (snNumber.isEmpty()) {
            readCardListener.onSuccess(cardInfo);
            return;
        }
        if (randomFactor.isEmpty()) {
            readCardListener.onSuccess(cardInfo);
            return;
        }

        // The buffer is the ASCII of vendor number, terminal type, serial and random factor in
        // that order; a ten-character serial gives 6 + 2 + 10 + 6 = 24 bytes, since the random
        // factor is always six card-number characters.
        byte[] bvendorNum = ByteUtils.string2ASCIIByteArray(vendorNum);
        byte[] bterminalType = ByteUtils.string2ASCIIByteArray(terminalType);
        byte[] bSNnumber = ByteUtils.string2ASCIIByteArray(snNumber);
        byte[] brandomFactor = ByteUtils.string2ASCIIByteArray(randomFactor);

        byte[] totalContent = ByteUtils.byteMerger(bvendorNum, bterminalType);
        totalContent = ByteUtils.byteMerger(totalContent, bSNnumber);
        totalContent = ByteUtils.byteMerger(totalContent, brandomFactor);

        requestPcikeyInterfaceRequest.requestEncryptedData(Integer.parseInt("88", 16), Integer.parseInt("0a", 16), totalContent.length, totalContent);
    }

    private CallBackCardInterface callBackCardInterface = new CallBackCardInterface() {
        // Lower-cases the track, replaces d with = in all but the last 18 characters, and drops
        // one trailing f from those 18, e.g. 1234567890123456d25121010000000000f becomes
        // 1234567890123456=25121010000000000. A d inside the last 18 stays. Tracks of 18
        // characters or fewer are only upper-cased; null or empty gives an empty string.
        private String handleTrack2(String track2) {
            String result = "";
            if (!TextUtils.isEmpty(track2)) {
                track2 = track2.toLowerCase(Locale.getDefault());
                int track2Len = track2.length();
                if (track2Len > 18) {
                    String headStr = track2.substring(0, track2.length() - 18);
                    String lastStr = track2.substring(track2.length() - 18, track2.length());
                    if (headStr.contains("d")) {
                        headStr = headStr.replace("d", "=");
                    }
                    if (lastStr.toLowerCase().endsWith("f")) {
                        lastStr = lastStr.substring(0, lastStr.length() - 1);
                    }
                    result = headStr + lastStr;
                } else {
                    result = track2;
                }
            }

            return result.toUpperCase(Locale.getDefault());
        }

        // Dispatches on the detected card: magnetic goes straight to track reading, chip and
        // contactless start PBOC, and every other value ends the read with an error if
        // isRepeatTips allows it.
        @Override
        public void onReceiveCheckCard(CardTypeInfo cardTypeInfo) {
            switch (cardTypeInfo.getCardType()) {
                case 0x01: //磁卡
                    cardType = 1;
                    // A zeroed 32-byte buffer is sent with the track index type; the reply arrives
                    // in onReceiveEncryptedMagData.
                    byte[] trackBuf = new byte[32];

                    for (int i = 0; i < 32; i++) {
                        trackBuf[i] = 0;
                    }

                    requestCardInterface.requestGetMagCardData(trackBuf, trackIndexType);
                    break;
                case 0x04:
                case 0x02:
                    StartPbocOptionAttribute attr = new StartPbocOptionAttribute();
                    attr.setAuthAmount(amount);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                    String nowDate = dateFormat.format(new Date());
                    // yyyyMMdd loses its first two characters, leaving the yyMMdd form sent as the
                    // transaction date.
                    nowDate = nowDate.substring(2, nowDate.length());
                    attr.setTransDate(nowDate);
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
                    attr.setTransTime(timeFormat.format(new Date()));
                    // 0x04 is stored as 2 with PBOC card type 1, 0x02 as 3 with PBOC card type 0;
                    // onReceiveEncryptedMagData maps 2 and 3 to RF_CARD and IC_CARD.
                    if (cardTypeInfo.getCardType() == 0x04) {
                        cardType = 2;
                        attr.setcardType(1);
                    } else {
                        cardType = 3;
                        attr.setcardType(0);
                    }

                    // The reply arrives in onReceivePbocStart.
                    requestCardInterface.requestPbocStart(0, attr);
                    break;

                case 0x08:
                case 0x10:
                case 0x20:
                case 0x40:
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005));
                    }
                    break;
                case 0x80: //IC卡，插卡输密
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                PortingResCode.PORTING_1005.getMsg() + ":" + "该卡为IC卡请插卡"));
                    }
                    break;
                case 0xFE:
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1008));
                    }
                    break;
                default:
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1007));
                    }
                    break;
            }
        }

        @Override
        public void onReceiveCloseCheckCard(int i) {
            // With cancelRead set this is the answer cancelReadCard waits for; otherwise it is
            // reported as PORTING_1008 regardless of isRepeatTips.
            if (cancelRead) {
                notifyDevice();
            } else {
                readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1008));
            }
        }

        @Override
        public void onReceiverIDCard(int i, byte[] bytes) {

        }

        @Override
        public void onReceiveEncryptedMagData(magcardinfonew magCardInfo) {
            // States 1 and 0xFF end the read; the error reaches the listener only while
            // isRepeatTips is set, but the completion with 1 is sent either way.
            if (magCardInfo.getState() == 1) {
                if (isRepeatTips) {
                    readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1007));
                }
                requestCardInterface.requestPbocComplete(1);
            } else if (magCardInfo.getState() == 0xFF) {
                if (isRepeatTips) {
                    readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1014));
                }
                requestCardInterface.requestPbocComplete(1);
            } else {
                cardInfo.cardNo = magCardInfo.getCardNumber();
                // Last six characters of the card number, which must have at least six; used as
                // encryFactor and in the encryption buffer.
                randomFactor = magCardInfo.getCardNumber().substring(magCardInfo.getCardNumber().length() - 6);
                cardInfo.cardExpDate = magCardInfo.getYymm();
                switch (cardType)//卡类判断
                {
                    case 1:
                        cardInfo.cardType = CardType.MAGNETIC_CARD;
                        break;
                    case 2:
                        cardInfo.cardType = CardType.RF_CARD;
                        break;
                    case 3:
                        cardInfo.cardType = CardType.IC_CARD;
                        break;
                }

                cardInfo.track1Data = magCardInfo.getTrack1();
                String track2 = handleTrack2(magCardInfo.getTrack2());
                // getLen2 is doubled into characters; when that exceeds getTrack2len by exactly
                // one, track2 is cut to getTrack2len, e.g. getLen2 19 gives 38 against a track
                // length of 37, so 37 characters are kept.
                int len2 = magCardInfo.getLen2() * 2;
                int len = len2 - magCardInfo.getTrack2len();
                if (1 == len && magCardInfo.getTrack2len() >= 0 && magCardInfo.getTrack2len() <= track2.length()) {
                    track2 = track2.substring(0, magCardInfo.getTrack2len());
                }
                cardInfo.track2Data = track2;
                cardInfo.track3Data = magCardInfo.getTrack3();
                cardInfo.icCardSeqNumber = transactionSerialNo;
                cardInfo.encryFactor = randomFactor;
                cardInfo.deviceType = terminalType;
                // Characters 5 to 10 of appVersion with 20 in front, so appVersion needs at least
                // 11 characters; deviceInfo must already be set by getDeviceInfo for the sn on the
                // line after.
                cardInfo.appVersion = "20" + appVersion.substring(5, 11);
                cardInfo.encrySN = "";
                cardInfo.sn = deviceInfo.sn;

                // Only chip and contactless reads carry field 55, taken from the icdata that
                // onReceivePbocStart stored.
                if (cardType != 1) {
                    cardInfo.icTag55Data = ByteUtils.hexString2ByteArray(getSort55(icdata));
                }
                // For this path, success is reported from onReceiveEncryptedData, or from
                // getEncryptionData when no request is sent.
                getEncryptionData();
            }
        }

        @Override
        public void onReceivePbocSecondAuthorize(byte[] data) {
            // Null or empty replies are rejections. A first byte of 0 completes with 0; 3 and 0xFF
            // are rejections and 0xFE a termination, all completed with 1 and reported only while
            // isRepeatTips is set.
            if (data == null) {
                requestCardInterface.requestPbocComplete(1);
                if (isRepeatTips) {
                    readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                            PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                }
                return;
            } else {
                if (data.length < 1) {
                    requestCardInterface.requestPbocComplete(1);
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                    }
                    return;
                } else {
                    int success = data[0] & 0xFF;
                    if (success == 0x00) {
                        requestCardInterface.requestPbocComplete(0);
                    } else if (success == 0x03) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                    } else if (success == 0xff) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                    } else if (success == 0xfe) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易终止"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                    }
                }
            }
        }

        @Override
        public void onReceivePbocStart(byte[] data) {
            // Reply layout: byte 0 result, byte 1 PIN flag, byte 2 serial, the rest field 55.
            // Results 3, 0xFF and 0xFE, or fewer than three bytes, end the read with completion 1.
            if (data == null) {
                requestCardInterface.requestPbocComplete(1);
                if (isRepeatTips) {
                    readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                            PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                }
                return;
            } else {
                if (data.length < 1) {
                    if (isRepeatTips) {
                        readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                    }
                    requestCardInterface.requestPbocComplete(1);
                    return;
                } else {
                    int result = data[0] & 0xFF;
                    if (result == 0x03) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":第二次GAC请求成功,但是卡拒绝"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                        return;
                    } else if (result == 0xff) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易拒绝"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                        return;
                    } else if (result == 0xfe) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易终止"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                        return;
                    }
                    if (data.length < 3) {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易终止"));
                        }
                        requestCardInterface.requestPbocComplete(1);
                        return;
                    }
                    byte dat = data[1];
                    // Results 0 and 2 continue the read; any other value falls to the else branch
                    // and the completion with 1 at the end of the method.
                    if (result == 0 || result == 0x02) {
                        if ((dat & 0xff) == 0) {
                            needPin = "00";
                        } else {
                            needPin = "01";
                        }

                        // toHexString gives lower-case digits, padded here to two: 0x05 gives 05,
                        // 0x1A gives 1a.
                        String s = Integer.toHexString(data[2] & 0xff);
                        if (s.length() < 2) {
                            transactionSerialNo = "0" + s;
                        } else {
                            transactionSerialNo = s;
                        }

                        // Everything after the three header bytes is field 55; a reply of exactly
                        // three bytes leaves icdata empty.
                        byte[] field55 = new byte[data.length - 3];
                        System.arraycopy(data, 3, field55, 0, data.length - 3);
                        icdata = ByteUtils.byteArray2HexString(field55);

                        byte[] trackBuf = new byte[32];
                        for (int i = 0; i < 32; i++) {
                            trackBuf[i] = 0;
                        }

                        // Card number and tracks then arrive in onReceiveEncryptedMagData, which
                        // builds the result.
                        requestCardInterface.requestGetMagCardData(trackBuf, trackIndexType);
                        requestCardInterface.requestPbocComplete(0);
                        return;
                    } else {
                        if (isRepeatTips) {
                            readCardListener.onError(new MPOSException(company, PortingResCode.PORTING_1005.getCode(),
                                    PortingResCode.PORTING_1005.getMsg() + ":PBOC交易终止"));
                        }
                    }
                }
            }
            // Reached only from the else branch above, for results other than 0, 2, 3, 0xFE and
            // 0xFF.
            requestCardInterface.requestPbocComplete(1);
        }
    };

    /**
     * Stores the context, starts the session, data hub and SPP layer, and creates each request
     * interface only while its field is null, so a second init keeps the existing ones. Always
     * returns true; finish undoes it.
     */
    @Override
    public boolean init(Context context) {
        this.context = context;
        ConnSession.getInstance();
        DatahubInit.getInstance().init();
        SppConnectMain.getInstance().init(context);

        if (requestBlueToothOperateInterface == null) {
            requestBlueToothOperateInterface = APIProxy.getBlueTooth(blueToothOperateListener);
        }
        if (requestDeviceInterface == null) {
            requestDeviceInterface = APIProxy.getDevice(callBackDeviceInterface);
        }
        if (requestPinInterface == null) {
            requestPinInterface = APIProxy.getPin(callBackPinpadInterface);
        }
        if (requestCardInterface == null) {
            requestCardInterface = APIProxy.getCard(callBackCardInterface);
        }
        if (requestPcikeyInterfaceRequest == null) {
            requestPcikeyInterfaceRequest = APIProxy.getPCIKey(callBackPCIKeyInterface);
        }

        return true;
    }

    /**
     * After this, connectDevice reports PORTING_1001 until init runs again, because context is
     * null.
     */
    @Override
    public boolean finish() {
        uninit();
        context = null;

        return true;
    }

    /**
     * Checks its inputs, then starts an asynchronous connect whose outcome arrives as
     * connectSuccess or connectFailed. A null listener is stored and the call returns without any
     * callback.
     */
    @Override
    public void connectDevice(String deviceMac, ConnectDeviceListener connectDeviceListener) {
        this.connectDeviceListener = connectDeviceListener;
        if (this.connectDeviceListener == null) {
            return;
        }

        if (deviceMac.isEmpty()) {
            this.connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1000));
            return;
        }

        if (context == null) {
            this.connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1001));
            return;
        }

        if (deviceController == null) {
            this.connectDeviceListener.connectFailed(new MPOSException(company, PortingResCode.PORTING_1002));
        }

        this.deviceMac = deviceMac;
        // 2 tells the Bluetooth callbacks that a connect is running and its timeout subject must
        // be completed.
        disConnectType = 2;
        getConnectSPP(deviceMac);
    }

    /**
     * Blocks until the link-drop callback wakes it; returns at once when no Bluetooth interface
     * exists. Always returns true.
     */
    @Override
    public boolean disconnectDevice() {
        LogUtils.debug("disconnectDevice-->start");
        // Set before the request so the drop callback wakes this caller instead of reporting a
        // connect failure.
        disConnectType = 1;
        synchronized (object) {
            if (requestBlueToothOperateInterface != null) {
                requestBlueToothOperateInterface.requestDisConnectBlueTooth(Event.ConnectType.SPP);
                waitDevice();
            }
        }
        LogUtils.debug("disconnectDevice-->end-->true");

        return true;
    }

    /**
     * Blocks until the device confirms that card detection is closed. Always returns true.
     */
    @Override
    public boolean cancelReadCard() {
        LogUtils.debug("cancelReadCard-->start");

        // Clearing isRepeatTips drops card errors raised after the cancel; setting cancelRead
        // makes onReceiveCloseCheckCard wake this call instead of reporting PORTING_1008.
        isRepeatTips = false;
        cancelRead = true;
        synchronized (object) {
            requestCardInterface.requestCloseCheckCard();
            waitDevice();
        }
        LogUtils.debug("cancelReadCard-->end-->true");

        return true;
    }

    /**
     * Blocks for the device-info callback, which fills the fresh DeviceInfo or sets it to null. It
     * also stores the serial and app version that card results and encryption depend on.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        LogUtils.debug("getDeviceInfo-->start");

        // A new object on each call, so a DeviceInfo returned earlier is not changed by this
        // request.
        deviceInfo = new DeviceInfo();
        synchronized (object) {
            requestDeviceInterface.requestDeviceInfo();
            waitDevice();
        }
        LogUtils.debug("getDeviceInfo-->end-->" + (deviceInfo == null ? null : deviceInfo.sn));

        return deviceInfo;
    }

    /**
     * Starts an asynchronous read whose result arrives through the card callbacks. The timeout is
     * given in milliseconds and sent in whole seconds, e.g. 60000 becomes 60 and 999 becomes 0. A
     * null listener returns without starting.
     */
    @Override
    public void readCard(long amountValue, int timeout, ReadCardListener readCardListener) {
        LogUtils.debug("readCard-->start");

        if (readCardListener == null) {
            return;
        }
        this.readCardListener = readCardListener;
        gettSwiper(0, new Long(amountValue).toString(), timeout / 1000);
        LogUtils.debug("readCard-->end");
    }

    /**
     * Left-pads the decimal amount to 12 digits, e.g. 100 becomes 000000000100, then starts card
     * detection. An empty amount or one longer than 12 digits returns silently, so no callback
     * follows.
     */
    private void gettSwiper(int state, String money, long timeout) {
        int overtime = (int) timeout;
        if (money.length() > 12 || money.length() < 1) {
            return;
        }
        if (money.length() == 1) {
            money = "00000000000" + money;
        } else if (money.length() == 2) {
            money = "0000000000" + money;
        } else if (money.length() == 3) {
            money = "000000000" + money;
        } else if (money.length() == 4) {
            money = "00000000" + money;
        } else if (money.length() == 5) {
            money = "0000000" + money;
        } else if (money.length() == 6) {
            money = "000000" + money;
        } else if (money.length() == 7) {
            money = "00000" + money;
        } else if (money.length() == 8) {
            money = "0000" + money;
        } else if (money.length() == 9) {
            money = "000" + money;
        } else if (money.length() == 10) {
            money = "00" + money;
        } else if (money.length() == 11) {
            money = "0" + money;
        }
        amount = money;


        // Per-read state is reset before the request so callbacks for this read report errors and
        // fill a fresh result.
        isRepeatTips = true;
        cancelRead = false;
        cardInfo = new CardInfo();
        requestCardInterface.requestCheckCard(state, ByteUtils.str2Bcd(money), 7, overtime, null);
    }


    /**
     * Joins the two parts, e.g. two 8-byte parts into one 16-byte key, sends it under the monitor
     * and blocks until a key callback sets boolLoadKey. Null parts return false without contacting
     * the device.
     */
    @Override
    public boolean loadKey(KeyType keyType, byte[] part1, byte[] part2) {
        LogUtils.debug("loadKey-->start");

        if (part1 == null || part2 == null) {
            return false;
        }

        int totalLength = part1.length + part2.length;
        byte[] sourcekey = new byte[totalLength];
        System.arraycopy(part1, 0, sourcekey, 0, part1.length);
        System.arraycopy(part2, 0, sourcekey, part1.length, part2.length);

        synchronized (object) {
            switch (keyType) {
                case MASTER_KEY://主密钥
                    requestPcikeyInterfaceRequest.requestUpdatemanageKey(PCIKEYTYPE.PCIKEY_TYPE_TMK, 1, totalLength, sourcekey);
                    break;
                case MAC_KEY://mac key
                    // MAC, PIN and TDK keys use the same working-key call and differ only in its
                    // third argument; their result arrives in onReceiveUpdateWorkingKey.
                    requestPcikeyInterfaceRequest.requestUpdateWorkingKey(1, 1, 6, 0, totalLength, sourcekey);
                    break;
                case PIN_KEY://pin key
                    requestPcikeyInterfaceRequest.requestUpdateWorkingKey(1, 1, 5, 0, totalLength, sourcekey);
                    break;
                case TDK_KEY:
                    requestPcikeyInterfaceRequest.requestUpdateWorkingKey(1, 1, 7, 0, totalLength, sourcekey);
                    break;
                default:
                    break;
            }

            waitDevice();
        }
        LogUtils.debug("loadKey-->end-->" + boolLoadKey);

        return boolLoadKey;
    }

    /**
     * Asynchronous: the result arrives in onReceivePinPadPinBlock. The timeout is in milliseconds
     * and sent in whole seconds; a null listener returns without a request.
     */
    @Override
    public void startInputPin(long amountValue, int timeout, String accNumber, InputPinListener inputPinListener) {
        LogUtils.debug("startInputPin-->start");

        this.inputPinListener = inputPinListener;
        if (this.inputPinListener == null) {
            return;
        }
        isRepeatTips = true;
        pinOuttime = timeout;
        requestPinInterface.requestGetPinBlock(workKeyIndex, timeout / 1000, pinIndexType);

        LogUtils.debug("startInputPin-->end");
    }

    /**
     * Converts the hex input with str2Bcd, requests a MAC with the work-key index and blocks until
     * onReceivePinpadMacData stores the hex result. Null input returns null; a null device result
     * throws PORTING_1023.
     */
    @Override
    public String calcMAC(String hexString) throws MPOSException {
        LogUtils.debug("calcMAC-->start");
        if (hexString == null) {
            return null;
        }

        byte[] b = ByteUtils.str2Bcd(hexString);
        synchronized (object) {
            requestPinInterface.requestGetMacData(workKeyIndex, macIndexType, b);

            waitDevice();
        }
        LogUtils.debug("calcMAC-->end-->" + calcMac);
        if (calcMac == null) {
            throw new MPOSException(company, PortingResCode.PORTING_1023);
        }

        return calcMac;
    }
}
