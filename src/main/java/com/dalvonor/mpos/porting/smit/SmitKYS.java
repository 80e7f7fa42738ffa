/*
 * Adapts a Bluetooth card reader driven through PosClient to the DeviceController interface, as
 * one lazily created instance. Commands go out either through query, whose JSON reply is read on
 * the spot, or through sendCommand, whose reply comes back in onSmitListener.onResponse under the
 * same command number. Connecting chains 16406, and sometimes 16405, before success is reported.
 * Reading a card chains 8803, then 8747 when no serial is cached, then 20498 before the
 * ReadCardListener hears of it. The listeners, cardInfo, deviceTusn and disconnectFlag are state
 * shared between the public calls and those callbacks, so each call stores its listener before it
 * sends anything.
 */
package com.dalvonor.mpos.porting.smit;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.mpos.porting.ReadCardListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pos.bridge.HexUtil;
import app.pos.bridge.PosClient;

public class SmitKYS implements DeviceController {
    private final String TAG = SmitKYS.class.getSimpleName();
    private static SmitKYS instance;
    /**
     * readCard, startInputPin, connectDevice and scan each replace their listener, so a second
     * call made before a reply arrives sends that reply to the newer listener.
     */
    private ReadCardListener readCardListener;
    private InputPinListener inputPinListener;
    private CardInfo cardInfo;
    private ConnectDeviceListener connectDeviceListener;
    private OnScanListener onScanListener;
    /**
     * Created by init or connectDevice; until then most public methods return early or report
     * PORTING_1002.
     */
    private PosClient smit = null;
    /**
     * Written from the client's connect and disconnect callbacks and polled by disconnectDevice's
     * wait loop on the caller's thread, hence volatile. It starts true, so readCard, startInputPin
     * and cancelReadCard refuse to run until onDeviceConnected clears it.
     */
    private volatile boolean disconnectFlag = true;
    /**
     * Upper bound in milliseconds for disconnectDevice's wait; with its one-second sleep this
     * allows about five checks of disconnectFlag.
     */
    private long disconnectTimeout = 5000;
    /**
     * Raw serial reported by the device, without the 00004603 prefix. It stays empty until
     * getDeviceInfo or an 8747 reply fills it, and once set it lets a card read go straight to
     * 20498.
     */
    private String deviceTusn = "";
    private final String tag9F66 = "9f660434000080";

    private SmitKYS() {

    }

    /**
     * Builds the JSON configuration passed to the PosClient constructor by both init and
     * connectDevice.
     */
    private String getInit() {
        JSONObject json = new JSONObject();
        try {
            json.put("communication_mode", 0);
            json.put("customer_id", 0x18);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Creates the single instance on the first call and returns it afterwards, so the client,
     * deviceTusn and the listeners carry over between callers.
     */
    public static DeviceController getInstance() {
        if (instance == null) {
            instance = new SmitKYS();
        }
        return instance;
    }

    /**
     * Pulls the status field out of a JSON reply. A reply that fails to parse or has no status
     * yields an empty string, which callers then handle like any non-00 code.
     */
    private String getStatus(String json) {
        String status = "";
        try {
            JSONObject object = new JSONObject(json);
            status = object.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Receives the client's asynchronous events; replies to sendCommand land in onResponse, whose
     * branches drive the connect and card-read chains.
     */
    private PosClient.Listener onSmitListener = new PosClient.Listener() {
        @Override
        public void onFoundDevice(List<BluetoothDevice> deviceList, BluetoothDevice currentDevice) {
            if (onScanListener != null) {
                onScanListener.onFoundDevice(deviceList, currentDevice);
            }
        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            // Marks the link as up and then asks for the 9F66 parameter, so connectSuccess is
            // reported only after the 16406 exchange and not here.
            disconnectFlag = false;
            getParameter();
        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
            // Setting the flag is what ends the wait loop in disconnectDevice.
            disconnectFlag = true;
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> deviceList) {
            if (onScanListener != null) {
                onScanListener.onScanFinished(deviceList);
            }
        }

        @Override
        public void onError(int code, String s) {
            // Only error code -1 is passed on, as a connect failure with PORTING_1003; other codes
            // are dropped.
            if (code == -1) {
                if (connectDeviceListener != null) {
                    MPOSException e = new MPOSException("SMIT", "PORTING_1003", s.toString());
                    connectDeviceListener.connectFailed(e);
                }
            }
        }

        @Override
        public void onResponse(int command, Object responseObject) {
            switch (command) {
                // device serial number
                case 8747:
                    // Sent by the 8803 branch when no serial is cached. This branch records the
                    // serial, or twelve zeros on a non-00 or unparsable reply, and then always
                    // asks for the encrypted serial, so the chain ends in the 20498 branch. On
                    // failure deviceTusn stays empty and is sent that way.
                    try {
                        if (getStatus(responseObject.toString()).equals("00")) {
                            String sn = new JSONObject(responseObject.toString()).getString("sn");
                            // For a serial of 123456789012 the stored sn becomes
                            // 00004603123456789012.
                            cardInfo.sn = "00004603" + sn;
                            deviceTusn = sn;
                        } else {
                            cardInfo.sn = "00004603" + "000000000000";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        cardInfo.sn = "00004603" + "000000000000";
                    }
                    JSONObject json = new JSONObject();
                    try {
                        json.put("device_sn", deviceTusn);
                        smit.sendCommand(20498, json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // encrypted serial number, last step of reading a card
                case 20498:
                    // Both failure paths leave encrySN empty but still report success with the
                    // collected card data; this is the only place readCardListener.onSuccess is
                    // called.
                    if (getStatus(responseObject.toString()).equals("00")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            cardInfo.encrySN = jsonObject.getString("encrypted_sn");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            cardInfo.encrySN = "";
                        }
                    } else {
                        cardInfo.encrySN = "";
                    }
                    if (readCardListener != null) {
                        readCardListener.onSuccess(cardInfo);
                    }
                    break;
                // set terminal parameter
                case 16405:
                    // The reply's status is not checked: once the parameter has been written, the
                    // connection counts as ready.
                    if (connectDeviceListener != null) {
                        connectDeviceListener.connectSuccess();
                    }
                    break;
                // get terminal parameter
                case 16406:
                    try {
                        // There are three outcomes. Status 00 with data 9f660434000080, which is
                        // tag 9f66, length 04 and the value setParameter writes, means nothing
                        // needs changing, and connect succeeds at once. Status 00 with any other
                        // data calls setParameter, and success then waits for the 16405 reply. Any
                        // other status also reports success.
                        JSONObject jsonObject = new JSONObject((String) responseObject);
                        if ("00".equals(jsonObject.getString("status"))) {
                            if ("9f660434000080".equalsIgnoreCase(jsonObject.getString("data"))) {
                                if (connectDeviceListener != null) {
                                    connectDeviceListener.connectSuccess();
                                }
                            } else {
                                setParameter();
                            }
                        } else {
                            if (connectDeviceListener != null) {
                                connectDeviceListener.connectSuccess();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // card data
                case 8803:
                    // Status 00 carries the card; 92 maps to the timeout error PORTING_1007, 99 to
                    // the cancel error PORTING_1008, and any other code to PORTING_1005.
                    if (getStatus(responseObject.toString()).equals("00")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            // card_tag selects the card kind: 1 is magnetic stripe with three
                            // tracks, 2 is contact chip and 4 is contactless. Each of these
                            // branches assigns the track, expiry and chip fields itself and blanks
                            // the ones that kind does not carry. Any other tag is treated as a
                            // chip card with blank fields, yet PAN is still read below.
                            switch (jsonObject.getInt("card_tag")) {
                                case 1:
                                    cardInfo.cardType = CardType.MAGNETIC_CARD;
                                    cardInfo.cardExpDate = "";
                                    cardInfo.track1Data = jsonObject.getString("track1");
                                    cardInfo.track2Data = jsonObject.getString("track2");
                                    cardInfo.track3Data = jsonObject.getString("track3");
                                    cardInfo.icTag55Data = new byte[0];
                                    cardInfo.icCardSeqNumber = "";
                                    cardInfo.appVersion = "";
                                    break;
                                case 2:
                                    cardInfo.cardType = CardType.IC_CARD;
                                    cardInfo.cardExpDate = jsonObject.getString("expired_date");
                                    cardInfo.track1Data = "";
                                    cardInfo.track2Data = jsonObject.getString("track2");
                                    cardInfo.track3Data = "";
                                    // field_data arrives as a hex string; HexUtil turns it into
                                    // the raw bytes kept in icTag55Data.
                                    cardInfo.icTag55Data = HexUtil.hexToBytes(jsonObject.getString("field_data"));
                                    cardInfo.icCardSeqNumber = jsonObject.getString("card_seq_No");

                                    // Scans the data array for the first entry whose tag equals
                                    // 9F09, ignoring case, and keeps its value as appVersion. If
                                    // none matches, appVersion stays as the fresh CardInfo from
                                    // readCard had it.
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        if (jsonObject1.getString("tag").equalsIgnoreCase("9F09")) {
                                            cardInfo.appVersion = jsonObject1.getString("value");
                                            break;
                                        }
                                    }
                                    break;
                                case 4:
                                    cardInfo.cardType = CardType.RF_CARD;
                                    cardInfo.cardExpDate = jsonObject.getString("expired_date");
                                    cardInfo.track1Data = "";
                                    cardInfo.track2Data = jsonObject.getString("track2");
                                    cardInfo.track3Data = "";
                                    cardInfo.icTag55Data = HexUtil.hexToBytes(jsonObject.getString("field_data"));
                                    cardInfo.icCardSeqNumber = jsonObject.getString("card_seq_No");
                                    // Same 9F09 search as in the contact branch.
                                    JSONArray rfJsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < rfJsonArray.length(); i++) {
                                        JSONObject rfJsonObject = rfJsonArray.getJSONObject(i);
                                        if (rfJsonObject.getString("tag").equalsIgnoreCase("9F09")) {
                                            cardInfo.appVersion = rfJsonObject.getString("value");
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    cardInfo.cardType = CardType.IC_CARD;
                                    cardInfo.cardExpDate = "";
                                    cardInfo.track1Data = "";
                                    cardInfo.track2Data = "";
                                    cardInfo.track3Data = "";
                                    cardInfo.icTag55Data = new byte[0];
                                    cardInfo.icCardSeqNumber = "";
                                    cardInfo.appVersion = "";
                                    break;
                            }
                            // A missing PAN, or any missing field above, throws JSONException and
                            // ends in PORTING_1005.
                            cardInfo.cardNo = jsonObject.getString("PAN");
                            cardInfo.deviceType = "03";
                            // encryFactor is the last six characters of the PAN: for
                            // 6222021234567890 it is 567890.
                            cardInfo.encryFactor = cardInfo.cardNo.substring(cardInfo.cardNo.length() - 6, cardInfo.cardNo.length());

                            // Without a cached serial the chain takes an extra 8747 round trip;
                            // with one, sn is built here and the request goes straight to 20498.
                            if (deviceTusn.isEmpty()) {
                                smit.sendCommand(8747, null);
                            } else {
                                cardInfo.sn = "00004603" + deviceTusn;
                                JSONObject json2 = new JSONObject();
                                json2.put("device_sn", deviceTusn);
                                smit.sendCommand(20498, json2.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (readCardListener != null) {
                                MPOSException me = new MPOSException("SMIT", "PORTING_1005", "读取卡信息失败");
                                readCardListener.onError(me);
                            }
                        }

                    } else if (getStatus(responseObject.toString()).equals("92")) {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1007", "读取卡信息超时");
                            readCardListener.onError(e);
                        }

                    } else if (getStatus(responseObject.toString()).equals("99")) {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1008", "取消读卡信息");
                            readCardListener.onError(e);
                        }
                    } else {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1005", "读取卡信息失败");
                            readCardListener.onError(e);
                        }
                    }
                    break;
                // PIN entry
                case 8756:
                    // Status 00 gives the PIN block as hex together with its length. Timeout (92),
                    // cancel (99) and any other code map to PORTING_1017, PORTING_1009 and
                    // PORTING_1016.
                    if (getStatus(responseObject.toString()).equals("00")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            PinInfo pinInfo = new PinInfo();
                            pinInfo.pinBlock = HexUtil.hexToBytes(jsonObject.getString("pin_block"));
                            pinInfo.pinLength = jsonObject.getInt("psw_len");

                            if (inputPinListener != null) {
                                inputPinListener.onSuccess(pinInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (getStatus(responseObject.toString()).equals("92")) {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1017", "输入密码超时");
                            inputPinListener.onError(e);
                        }
                    } else if (getStatus(responseObject.toString()).equals("99")) {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1009", "取消输入密码");
                            inputPinListener.onError(e);
                        }
                    } else {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException("SMIT", "PORTING_1016", "输入密码信息异常");
                            inputPinListener.onError(e);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Creates, wires and starts the client only once. Later calls, or a connectDevice that ran
     * first, leave the existing client in place. The listener is attached before start.
     */
    public void init(Context context) {
        if (smit == null) {
            smit = new PosClient(context, getInit());
            smit.setListener(onSmitListener);
            smit.start();

            openLog();
        }
    }

    /**
     * Turns on the client's debug output; does nothing before a client exists.
     */
    public void openLog() {
        if (smit != null) {
            smit.enableDebug();
        }
    }

    /**
     * Hands the request to the client's location-permission prompt; nothing happens before a
     * client exists.
     */
    public void requestBtPermission(Activity activity, int requestCode, String string) {
        if (smit != null) {
            smit.requestLocationPermission(activity, requestCode, string);
        }
    }

    /**
     * The listener is stored even when no client exists, but scanning starts only once init or
     * connectDevice has created one. Results reach it through onFoundDevice and onScanFinished in
     * onSmitListener.
     */
    public void scan(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;

        if (smit != null) {
            smit.startScan();
        }
    }

    @Override
    public void connectDevice(Context context, String deviceAddress, ConnectDeviceListener connectDeviceListener) {
        // Stored before connecting so that the 16406 and 16405 replies and onError code -1 can
        // reach it. The client is created here on demand, as init does, so connecting works
        // without a prior init call.
        this.connectDeviceListener = connectDeviceListener;

        if (smit == null) {
            smit = new PosClient(context, getInit());
            smit.setListener(onSmitListener);
            smit.start();

            openLog();
        }
        smit.connect(deviceAddress);
    }

    /**
     * Asks the client to disconnect, then polls disconnectFlag once a second until
     * onDeviceDisconnect sets it or disconnectTimeout passes, blocking the caller for up to about
     * five seconds. If the callback arrives at 2.4 s, the check after the third sleep sees it and
     * true is returned; if it never comes, the loop exits near 5 s and false is returned. A device
     * already marked as disconnected returns true at once.
     */
    @Override
    public boolean disconnectDevice() {
        long disconnectSt = System.currentTimeMillis();
        if (disconnectFlag) {
            return true;
        } else {
            smit.disconnect();
            while (true) {
                if (System.currentTimeMillis() - disconnectSt >= disconnectTimeout) {
                    break;
                } else if (disconnectFlag) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Once the timeout has been reached without a disconnect being seen, the device counts
            // as still connected and false is returned.
            if (!disconnectFlag && System.currentTimeMillis() - disconnectSt >= disconnectTimeout) {
                return false;
            }
        }
        // Only reached when the flag was set in time, so this returns true.
        return disconnectFlag;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        // Returns null before a client exists. The model and the capability flags are fixed
        // values; only the serial and the firmware version come from the device, through two
        // blocking queries.
        if (smit == null) {
            return null;
        }

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.manufacturer = "SMIT";
        deviceInfo.productModel = "SM30T";
        deviceInfo.isSupportBluetooth = true;
        deviceInfo.isSupportIcCard = true;
        deviceInfo.isSupportMagCard = true;
        deviceInfo.isSupportRFCard = true;
        deviceInfo.isMasterKeyLoaded = true;
        deviceInfo.isWorkingKeyLoaded = true;

        // A successful serial query also caches deviceTusn, so later card reads skip the 8747
        // step. A serial of 123456789012 gives sn 00004603123456789012 and PID 123456789012; a
        // non-00 reply puts twelve zeros in both.
        String snStr = smit.query(8747, null);
        try {
            if (getStatus(snStr).equals("00")) {
                String sn = new JSONObject(snStr).getString("sn");
                deviceInfo.sn = "00004603" + sn;
                deviceInfo.PID = sn;
                deviceTusn = sn;
            } else {
                deviceInfo.sn = "00004603" + "000000000000";
                deviceInfo.PID = "000000000000";
            }
            String firmwareStr = smit.query(8787, null);
            if (getStatus(firmwareStr).equals("00")) {
                String firmwareVersion = new JSONObject(firmwareStr).getString("fw_version");
                deviceInfo.firmwareVer = firmwareVersion;
            } else {
                deviceInfo.firmwareVer = "";
            }
        } catch (JSONException e) {
            // A parse error in either reply resets all three fields, including a serial already
            // read.
            e.printStackTrace();
            deviceInfo.sn = "00004603" + "000000000000";
            deviceInfo.PID = "000000000000";
            deviceInfo.firmwareVer = "";
        }
        return deviceInfo;
    }

    @Override
    public boolean loadKey(KeyType keyType, byte[] key, byte[] checkValue) {
        // Returns false without contacting the device for a null or empty key, or before a client
        // exists.
        if (key == null || key.length == 0 || smit == null) {
            return false;
        }

        boolean flag = false;
        // The master key is stored at index 0 through 8807. The three working keys go through 8760
        // under tmk_index 0 with their check value and differ only in key_type: 0x12 for PIN, 0x13
        // for MAC and 0x11 for TDK. The result is true only when the device answers 00, and a
        // KeyType not listed leaves it false.
        switch (keyType) {
            case MASTER_KEY:
                String masterKeyStr = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("mainKey", HexUtil.bytesToHex(key));
                    jsonObject.put("index", 0);
                    masterKeyStr = smit.query(8807, jsonObject.toString());
                    if (getStatus(masterKeyStr).equals("00")) {
                        flag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case PIN_KEY:
                String pinKeyStr = "";
                JSONObject jsonObject2 = new JSONObject();
                try {
                    jsonObject2.put("tmk_index", 0);
                    jsonObject2.put("wkey_checksum", HexUtil.bytesToHex(checkValue));
                    jsonObject2.put("wkey", HexUtil.bytesToHex(key));
                    jsonObject2.put("key_type", 0x12);
                    pinKeyStr = smit.query(8760, jsonObject2.toString());
                    if (getStatus(pinKeyStr).equals("00")) {
                        flag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MAC_KEY:
                String macKeyStr = "";
                JSONObject jsonObject3 = new JSONObject();
                try {
                    jsonObject3.put("tmk_index", 0);
                    jsonObject3.put("wkey_checksum", HexUtil.bytesToHex(checkValue));
                    jsonObject3.put("wkey", HexUtil.bytesToHex(key));
                    jsonObject3.put("key_type", 0x13);
                    macKeyStr = smit.query(8760, jsonObject3.toString());
                    if (getStatus(macKeyStr).equals("00")) {
                        flag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TDK_KEY:
                String tdKeyStr = "";
                JSONObject jsonObject4 = new JSONObject();
                try {
                    jsonObject4.put("tmk_index", 0);
                    jsonObject4.put("wkey_checksum", HexUtil.bytesToHex(checkValue));
                    jsonObject4.put("wkey", HexUtil.bytesToHex(key));
                    jsonObject4.put("key_type", 0x11);
                    tdKeyStr = smit.query(8760, jsonObject4.toString());
                    if (getStatus(tdKeyStr).equals("00")) {
                        flag = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        return flag;
    }

    @Override
    public String calcMAC(String macBlock) throws MPOSException {
        // An empty string is returned for an empty block, before a client exists, on any non-00
        // reply and on a parse error; otherwise the result is the MAC field of the reply.
        if (macBlock.isEmpty()) {
            return "";
        }
        if (smit == null) {
            return "";
        }

        String str = "";
        JSONObject object = new JSONObject();
        try {
            object.put("block_data", macBlock);
            object.put("mac_mode", 0x2);
            object.put("block_flag", 0x3);
            object.put("key_index", 0x12);
            object.put("mac_system", 0x2);
            str = smit.query(8759, object.toString());
            if (getStatus(str).equals("00")) {
                JSONObject object2 = new JSONObject(str);
                return object2.getString("MAC");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void startInputPin(long amount, int timeout, String cardNo, InputPinListener inputPinListener) {
        // The guards run in order: no client gives PORTING_1002, no connection gives PORTING_1004,
        // and a negative timeout or empty card number gives PORTING_1023. Each reports to the
        // listener and returns without sending. The PIN result arrives later in the 8756 branch of
        // onResponse.
        this.inputPinListener = inputPinListener;

        if (smit == null) {
            if (inputPinListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1002", "未初始化");
                this.inputPinListener.onError(e);
            }
            return;
        }
        if (disconnectFlag) {
            if (inputPinListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1004", "未连接设备");
                this.inputPinListener.onError(e);
            }
            return;
        }
        if (timeout < 0 || cardNo.isEmpty()) {
            if (this.inputPinListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1023", "输入参数异常");
                this.inputPinListener.onError(e);
            }
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("pan", cardNo);
            // timeout is taken in milliseconds and sent in whole seconds: 30000 becomes 30, 1500
            // becomes 1, and anything under 1000 becomes 0.
            params.put("timeout", timeout / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        smit.sendCommand(8756, params.toString());
    }

    @Override
    public void readCard(long amount, int timeout, ReadCardListener readCardListener) {
        this.readCardListener = readCardListener;
        // A fresh CardInfo is created on every call, even one that then fails a guard. The 8803,
        // 8747 and 20498 branches fill this object until onSuccess hands it over.
        cardInfo = new CardInfo();

        if (smit == null) {
            if (this.readCardListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1002", "未初始化");
                this.readCardListener.onError(e);
            }
            return;
        }
        if (disconnectFlag) {
            if (this.readCardListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1004", "未连接设备");
                this.readCardListener.onError(e);
            }
            return;
        }
        if (amount < 0 || timeout < 0) {
            if (this.readCardListener != null) {
                MPOSException e = new MPOSException("SMIT", "PORTING_1023", "输入参数异常");
                this.readCardListener.onError(e);
            }
            return;
        }
        JSONObject commandParams = new JSONObject();

        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String timeStr = sdf.format(now);

            commandParams.put("trade_id", "112233445566778899112233");
            commandParams.put("trade_time", timeStr);
            // amount is divided by 100 and sent as a decimal, so 1250 becomes 12.5. The timeout
            // goes from milliseconds to whole seconds, as in startInputPin.
            commandParams.put("amount", amount / 100.0);
            commandParams.put("timeout", timeout / 1000);
            commandParams.put("trade_type", 0x1);
            commandParams.put("is_encrypt", 0x1);

            smit.sendCommand(8803, commandParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean cancelReadCard() {
        // Returns false when there is no client or no connection; otherwise it sends 8786
        // synchronously and reports whether the device answered 00.
        if (smit == null) {
            return false;
        }
        if (disconnectFlag) {
            return false;
        }

        String respnoseStr = smit.query(8786, null);
        return getStatus(respnoseStr).equals("00");
    }

    /**
     * Asks for the current value of tag 9F66 right after the link comes up; the 16406 reply
     * decides whether setParameter is needed.
     */
    private void getParameter() {
        try {
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("tag", 0x9F66);
            params.put(param);

            smit.sendCommand(16406, params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the four-byte value 34000080 to tag 9F66, the same value the 16406 branch compares
     * against. Connect success is reported when the 16405 reply arrives.
     */
    private void setParameter() {
        try {
            JSONArray params = new JSONArray();
            JSONObject param = new JSONObject();
            param.put("tag", 0x9F66);
            param.put("length", 4);
            param.put("value", "34000080");
            params.put(param);

            smit.sendCommand(16405, params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives scan progress forwarded from onSmitListener, which drops these events while no
     * listener has been set through scan.
     */
    public interface OnScanListener {
        void onFoundDevice(List<BluetoothDevice> deviceList, BluetoothDevice currentDevice);

        void onScanFinished(List<BluetoothDevice> deviceList);
    }
}
