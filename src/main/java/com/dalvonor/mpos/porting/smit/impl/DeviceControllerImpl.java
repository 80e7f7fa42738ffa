/*
 * Adapts a Bluetooth card terminal, driven through PosClient, to the DeviceController interface as
 * a lazily created singleton. Requests go out as numbered commands with JSON bodies in one of two
 * ways: asynchronously through sendCommand, whose replies arrive in onSmitListener.onResponse, or
 * synchronously through query, whose reply string getStatus checks for status "00". Connecting is
 * a chain of replies: onDeviceConnected sends 16406, then an optional 16405, then 8747 and 8787,
 * and only a successful 8787 clears disconnectFlag and calls connectSuccess. A card read chains
 * 8803, possibly 8747, and 20498 before onSuccess receives the shared cardInfo. init must run
 * first, and finish tears the client down so that init can build a new one.
 */
package com.dalvonor.mpos.porting.smit.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import handler.ActivityHandler;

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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.pos.bridge.HexUtil;
import app.pos.bridge.PosClient;

public class DeviceControllerImpl implements DeviceController {
    private final String TAG = "smitmposdebug";
    /**
     * Used as the source name of every MPOSException built through this constant, and as the
     * manufacturer reported by getDeviceInfo.
     */
    private final String SMIT = "SMIT";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed object.
     */
    private static volatile DeviceControllerImpl instance;
    /**
     * Null until init and again after finish; nearly every public method returns early or reports
     * PORTING_1002 while it is null.
     */
    private PosClient smit = null;
    private ConnectDeviceListener connectDeviceListener;
    private ReadCardListener readCardListener;
    private InputPinListener inputPinListener;
    private OnScanListener onScanListener;
    /**
     * True means "not connected". It starts true, becomes false only when the 8787 reply succeeds,
     * and is set true again by onDeviceDisconnect and finish. It is volatile because
     * disconnectDevice polls it in a loop while listener callbacks write it. The 8747 reply
     * handler also uses it to tell the connect chain apart from a card read.
     */
    private volatile boolean disconnectFlag = true;
    /**
     * Upper bound in milliseconds for the wait loop in disconnectDevice.
     */
    private long disconnectTimeout = 5000;
    /**
     * Device serial cached from the first successful 8747 reply, in either phase. It stays empty
     * until then, and finish does not clear it. The 8803 handler uses an empty value as the signal
     * to fetch the serial before requesting the encrypted serial.
     */
    private String deviceTusn = "";
    /**
     * Replaced by a fresh object on each readCard; the 8803, 8747 and 20498 reply handlers fill it
     * in stages before it is handed to onSuccess.
     */
    private CardInfo cardInfo = null;
    /**
     * Created on onDeviceConnected and filled by the 8747 and 8787 replies; getDeviceInfo returns
     * null until its sn has been set.
     */
    private DeviceInfo deviceInfo = null;
    /**
     * Expected "data" in the 16406 reply: the concatenation of tag 9f66, length byte 04 and the
     * value 34000080 that setParameter writes. A match means the terminal already holds that value
     * and the write is skipped.
     */
    private final String tag9F66 = "9f660434000080";
    /**
     * Built in init from the context, or from null when the context is not an Activity; readCard
     * and startInputPin post their sends through it.
     */
    private ActivityHandler myHandler;

    private DeviceControllerImpl() {
    }

    /**
     * Double-checked locking: the unsynchronized first test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each creating an instance.
     */
    public static DeviceControllerImpl getInstance() {
        if (instance == null) {
            synchronized (DeviceControllerImpl.class) {
                if (instance == null) {
                    instance = new DeviceControllerImpl();
                }
            }
        }
        return instance;
    }


    /**
     * Builds the JSON configuration passed to the PosClient constructor. A JSONException is only
     * printed, which would leave an object without the failed key.
     */
    private String getInit(){
        JSONObject json = new JSONObject();
        try {
            json.put("communication_mode",0);
            json.put("customer_id",24);
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return json.toString();
    }

    /**
     * Returns false only for a null context. The PosClient is built, wired to onSmitListener and
     * started once; later calls keep the existing client, so a second context is ignored until
     * finish clears smit.
     */
    @Override
    public boolean init(Context context) {
        if (context == null){
            Log.e(TAG, "context is null!");
            return false;
        }
        if (smit == null) {
            myHandler = new ActivityHandler(context instanceof Activity ? (Activity) context : null);
            smit = new PosClient(context, getInit());
            smit.setListener(onSmitListener);
            smit.start();
        }
        // Debug output is re-enabled on every call, including calls that reuse an existing client.
        if (smit != null) smit.enableDebug();
        return true;
    }

    /**
     * Starts a BLE scan. Devices found are forwarded to the listener through onFoundDevice and
     * onScanFinished in onSmitListener.
     */
    public void scan(OnScanListener _onScanListener) {
        // The listener is stored before the null check, so it is kept even when no scan can start.
        onScanListener = _onScanListener;
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            return;
        }
        smit.startScan();

    }

    /**
     * Forwards the permission request to PosClient; before init or after finish this does nothing.
     */
    public void requestBtPermission(Activity activity, int requestCode , String tip){
        if (smit != null)  smit.requestLocationPermission(activity, requestCode, tip);
    }

    public void openLog(){
        if (smit != null) smit.enableDebug();
    }

    /**
     * Receives the scan callbacks that onSmitListener relays unchanged; onFoundDevice gets the
     * full list so far together with the newly found device.
     */
    public interface OnScanListener {
        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice newDevice);

        void onScanFinished(List<BluetoothDevice> devices);
    }

    /**
     * Returns null until a connection has reached the 8747 reply with a non-blank serial. On each
     * call it then overwrites the capability fields with fixed values, so productModel becomes
     * "SM30T" even though the 8787 reply stored pos_type there.
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        Log.i(TAG, "getDeviceInfo ");
        if (deviceInfo == null) return null;
        if (deviceInfo.sn == null || deviceInfo.sn.trim().isEmpty()) return null;

        deviceInfo.manufacturer = SMIT;
        deviceInfo.productModel = "SM30T";
        deviceInfo.isSupportBluetooth = true;
        deviceInfo.isSupportIcCard = true;
        deviceInfo.isSupportMagCard = true;
        deviceInfo.isSupportRFCard = true;
        deviceInfo.isMasterKeyLoaded = true;
        deviceInfo.isWorkingKeyLoaded = true;
        return deviceInfo;
    }

    /**
     * Only starts the connection; the outcome arrives later on the listener, as connectSuccess
     * from the 8787 reply or connectFailed from onError or a failed 8747 or 8787 reply. Validation
     * failures call the passed listener directly: PORTING_1002 before init, PORTING_1000 for a
     * blank MAC.
     */
    @Override
    public void connectDevice(String deviceMac, ConnectDeviceListener _connectDeviceListener) {
        Log.i(TAG, "connectDevice mac: " + deviceMac);
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            if(_connectDeviceListener != null){
                _connectDeviceListener.connectFailed(new MPOSException(SMIT,PortingResCode.PORTING_1002));
            }
            return;
        }
        if (deviceMac == null || deviceMac.trim().isEmpty()) {
            Log.i(TAG, "deviceMac is null!");
            if(_connectDeviceListener != null){
                _connectDeviceListener.connectFailed(new MPOSException(SMIT,PortingResCode.PORTING_1000));
            }
            return;
        }
        // Stored only after validation, so a rejected call leaves the previous listener in place
        // for the callbacks of an earlier connection.
        connectDeviceListener = _connectDeviceListener;
        smit.connect(deviceMac);
    }

    /**
     * Blocks the calling thread until onDeviceDisconnect sets disconnectFlag or disconnectTimeout
     * passes. It returns true at once when there is no client or no connection.
     */
    @Override
    public boolean disconnectDevice() {
        Log.i(TAG, "disconnectDevice ");
        long currentTime = System.currentTimeMillis();
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            return true;
        }
        if (disconnectFlag) {
            return true;
        }
        smit.disconnect();
        // The flag is polled once per second. With the 5000 ms timeout, a disconnect that arrives
        // after 2.3 s is seen on the check near 3 s, and the loop gives at most about five checks.
        while ((System.currentTimeMillis() - currentTime) < disconnectTimeout) {
            if (disconnectFlag) {
                break;
            }
            try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        // After a timeout without a disconnect it returns false, and the controller still treats
        // the device as connected.
        return disconnectFlag;
    }

    /**
     * Validates the state and arguments, reporting PORTING_1002, 1004 or 1023 to the listener,
     * then sends command 8803 asynchronously. The result comes back through the 8803, 8747 and
     * 20498 reply handlers, which finish with onSuccess or onError.
     */
    @Override
    public void readCard(long amount, int timeoutMs, ReadCardListener _readCardListener) {
        Log.i(TAG, "readCard --> ");
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            if (_readCardListener != null)
                _readCardListener.onError(new MPOSException("SMIT", PortingResCode.PORTING_1002));
            return;
        }
        if (disconnectFlag) {
            Log.i(TAG, "device is not connect!");
            if (_readCardListener != null)
                _readCardListener.onError(new MPOSException("SMIT", PortingResCode.PORTING_1004));
            return;
        }
        if (amount < 0 || timeoutMs < 0) {
            Log.i(TAG, "param is error!");
            if (_readCardListener != null)
                _readCardListener.onError(
                        new MPOSException("SMIT", PortingResCode.PORTING_1023));
            return;
        }

        readCardListener = _readCardListener;
        // A fresh CardInfo per read, so no field from an earlier card carries over into this one.
        cardInfo = new CardInfo();

        JSONObject jsonRead = new JSONObject();
        try {

            Date now = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Terminal time is formatted as fourteen digits, e.g. 20240131235959 style
            // yyyyMMddHHmmss from the phone clock.
            String time = simpleDateFormat.format(now);

            // Every read sends the same fixed trade_id.
            jsonRead.put("trade_id", "112233445566778899112233");
            jsonRead.put("trade_time", time);
            // The amount is passed in minor units and sent as a decimal: 1250 becomes 12.5.
            jsonRead.put("amount", (amount/100.0));
            // Integer division to whole seconds: 30000 becomes 30, and anything below 1000 becomes
            // 0.
            jsonRead.put("timeout", (timeoutMs / 1000));
            jsonRead.put("trade_type", 1);
            jsonRead.put("is_encrypt", 0);
            // If put throws, the catch only prints the error, nothing is posted and the listener
            // is never called.
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // smit is checked again when the runnable runs, because finish may have
                    // cleared it after the post.
                    if (smit != null) smit.sendCommand(8803, jsonRead.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous: sends query 8786 and returns true only when the reply status is "00". A reply
     * that cannot be parsed yields "" from getStatus and therefore false.
     */
    @Override
    public boolean cancelReadCard() {
        Log.i(TAG, "cancelReadCard ");
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            return false;
        }
        if (disconnectFlag) {
            Log.i(TAG, "device is not connect!");
            return false;
        }
        return getStatus(smit.query(8786,null)).equals("00") ? true:false;
    }

    /**
     * Sends command 8756 with the card number and a timeout in seconds (e.g. 60000 becomes 60).
     * The PIN block or an error arrives later through the 8756 reply handler. Validation failures
     * report PORTING_1002, 1004 or 1023 and are skipped silently when the listener is null.
     */
    @Override
    public void startInputPin(long amount, int timeoutMs, String cardNo, InputPinListener _inputPinListener) {
        Log.i(TAG, "startInputPin ");
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            if (_inputPinListener == null) return;
            _inputPinListener.onError(new MPOSException("SMIT", PortingResCode.PORTING_1002));
            return;
        }
        if (disconnectFlag) {
            Log.i(TAG, "device is not connect!");
            if (_inputPinListener == null) return;
            _inputPinListener.onError(new MPOSException("SMIT", PortingResCode.PORTING_1004));
            return;
        }
        if (timeoutMs < 0 || cardNo.isEmpty()) {
            Log.i(TAG, "param is error!");
            if (_inputPinListener == null) return;
            _inputPinListener.onError(new MPOSException("SMIT",
                    PortingResCode.PORTING_1023));
            return;
        }

        // Stored for the 8756 reply handler, which only calls it if it is still set when the reply
        // arrives.
        inputPinListener = _inputPinListener;

        JSONObject json = new JSONObject();
        try {
            json.put("pan", cardNo);
            json.put("timeout", timeoutMs/1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        myHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smit != null) smit.sendCommand(8756, json.toString());
            }
        });

    }

    /**
     * Synchronous key injection that returns true only when the terminal reply status is "00". A
     * master key goes to query 8807 at index 0. The PIN, MAC and TDK branches all use query 8760
     * and tmk_index 0, differing only in key_type 0x12, 0x13 and 0x11, and they also send
     * keyCheckValue as hex. A null or empty key, or any other key type, returns false.
     */
    @Override
    public boolean loadKey(KeyType keyType, byte[] key, byte[] keyCheckValue) {
        Log.i(TAG, "loadKey --> ");
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            return false;
        }
        if (key== null || key.length == 0){
            Log.i(TAG, "key is null!");
            return false;
        }
        boolean result = false;
        switch (keyType) {
            case MASTER_KEY:
                JSONObject json = new JSONObject();
                try {
                    json.put("mainKey", HexUtil.bytesToHex(key));
                    json.put("index", 0);
                    // The master-key branch also catches any other exception, so a failure inside
                    // query returns false here, while the other branches only catch JSONException.
                    result = getStatus(smit.query(8807,json.toString())).equals("00") ? true:false;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PIN_KEY:
                JSONObject jsonPin = new JSONObject();
                try {
                    jsonPin.put("tmk_index", 0);
                    jsonPin.put("wkey_checksum", HexUtil.bytesToHex(keyCheckValue));
                    jsonPin.put("wkey", HexUtil.bytesToHex(key));
                    jsonPin.put("key_type", 0x12);
                    result = getStatus(smit.query(8760,jsonPin.toString())).equals("00") ? true:false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MAC_KEY:
                JSONObject jsonMac = new JSONObject();
                try {
                    jsonMac.put("tmk_index", 0);
                    jsonMac.put("wkey_checksum", HexUtil.bytesToHex(keyCheckValue));
                    jsonMac.put("wkey", HexUtil.bytesToHex(key));
                    jsonMac.put("key_type", 0x13);
                    result = getStatus(smit.query(8760,jsonMac.toString())).equals("00") ? true:false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TDK_KEY:
                JSONObject jsonTDK = new JSONObject();
                try {
                    jsonTDK.put("tmk_index", 0);
                    jsonTDK.put("wkey_checksum", HexUtil.bytesToHex(keyCheckValue));
                    jsonTDK.put("wkey", HexUtil.bytesToHex(key));
                    jsonTDK.put("key_type", 0x11);
                    result = getStatus(smit.query(8760,jsonTDK.toString())).equals("00") ? true:false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Returns the MAC field of the 8759 reply, or "" when there is no client, the data is blank,
     * the status is not "00" or the JSON cannot be read. Callers must treat "" as failure.
     */
    @Override
    public String calcMAC(String data) throws MPOSException {
        Log.i(TAG, "calcMAC ");
        String mac = "";
        if (smit == null) {
            Log.i(TAG, "smit is null!");
            return "";
        }
        if (data == null || data.trim().isEmpty()) {
            Log.i(TAG, "data is null!");
            return "";
        }

        JSONObject json = new JSONObject();
        try {
            json.put("block_data", data);
            json.put("mac_mode", 2);
            json.put("block_flag", 3);
            json.put("key_index", 18);
            json.put("mac_system", 2);
            String result = smit.query(8759, json.toString());
            // The reply is parsed twice, once by getStatus and again here to read the MAC, and
            // only a "00" status reaches the second parse.
            if (this.getStatus(result).equals("00")){
                JSONObject JSONResult = new JSONObject(result);
                mac = JSONResult.getString("MAC");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Always returns true. Listeners, handler and cached card and device data are cleared before
     * the client is touched, so callbacks that arrive during teardown find null listeners. Nulling
     * smit afterwards lets a later init build a new PosClient.
     */
    @Override
    public boolean finish() {
        Log.i(TAG, "finish ");

        myHandler = null;
        cardInfo = null;
        deviceInfo = null;
        disconnectFlag = true;
        connectDeviceListener = null;
        readCardListener = null;
        inputPinListener = null;
        onScanListener = null;

        if (smit == null) {
            return true;
        }

        // The client is disconnected and stopped in this order, without waiting for
        // onDeviceDisconnect as disconnectDevice does.
        smit.disconnect();
        smit.stop();
        smit = null;
        return true;
    }

    /**
     * Single callback sink for the PosClient. Scan events go to onScanListener, and connection,
     * error and command replies drive the connect and card-read chains through onResponse.
     */
    private PosClient.Listener onSmitListener = new PosClient.Listener() {
        @Override
        public void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice newDevice) {
            if(onScanListener != null){
                onScanListener.onFoundDevice(devices, newDevice);
            }
        }

        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {
            if(onScanListener != null){
                onScanListener.onScanFinished(devices);
            }
        }

        // Starts the connect chain by creating a DeviceInfo to fill and asking for the current
        // 9f66 setting; connectSuccess comes only after the 8787 reply.
        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            Log.i(TAG, "connected!");
            deviceInfo = new DeviceInfo();


            getParameter();
        }

        // Marks the controller disconnected; disconnectDevice polls this flag, and readCard and
        // startInputPin check it.
        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
            Log.i(TAG, "disconnected!");
            disconnectFlag = true;
        }

        // Writes the 9f66 entry to the terminal through command 16405, whose reply handler
        // continues the chain with 8747. An exception is only printed and the connect chain stops
        // there without notifying the listener.
        private void setParameter(){
            try {
                JSONArray arrayObj = new JSONArray();
                JSONObject jsonKey = new JSONObject();
                jsonKey.put("tag", 0x9f66);
                jsonKey.put("length", 4);
                jsonKey.put("value", "34000080");
                arrayObj.put(jsonKey);
                smit.sendCommand(16405, arrayObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reads the 9f66 entry through command 16406; the reply handler compares it with tag9F66
        // to decide whether setParameter is needed.
        private void getParameter(){
            try {
                JSONArray arrayObj = new JSONArray();
                JSONObject jsonKey = new JSONObject();
                jsonKey.put("tag", 0x9f66);
                arrayObj.put(jsonKey);
                smit.sendCommand(16406, arrayObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only error id -1 is turned into connectFailed, with the id and message kept in the
        // exception; all other errors are only logged.
        @Override
        public void onError(int errorId, String errorMessages) {
            Log.e(TAG, "error code-->" + errorId + ", errMsg-->" + errorMessages);
            if (errorId == -1) {
                if (connectDeviceListener != null) {
                    MPOSException exception = new MPOSException(SMIT, String.valueOf(errorId), errorMessages.toString());
                    connectDeviceListener.connectFailed(exception);
                }
            }
        }

        // Dispatches replies by command number. Each handler parses the reply with getStatus and
        // reports through whichever listener belongs to the current operation. Several handlers
        // send the next command in their chain instead of finishing.
        @Override
        public void onResponse(int command, Object result) {
            switch (command) {

                // 8747 serves two phases. While disconnectFlag is true it is part of connecting:
                // it reads device_sn, then sends 8787 and returns. Once connected it is part of a
                // card read: it reads sn into cardInfo.sn and falls through to request the
                // encrypted serial.
                case 8747:
                    try {
                        if (disconnectFlag) {
                            String status = getStatus(result.toString());
                            if (status.equals("00")) {
                                JSONObject temp = new JSONObject(result.toString());
                                String sn = temp.getString("device_sn");
                                deviceInfo.sn = sn;
                                // The device serial is used both as sn and as PID.
                                deviceInfo.PID = sn;
                                deviceTusn = sn;
                                // The connect chain continues with 8787, whose reply completes the
                                // connection.
                                smit.sendCommand(8787, null);
                            } else {
                                if (connectDeviceListener != null) {
                                    MPOSException exception = new MPOSException(SMIT, PortingResCode.PORTING_1003);
                                    connectDeviceListener.connectFailed(exception);
                                }
                            }
                            return;
                        } else {
                            String status = getStatus(result.toString());
                            if (status.equals("00")) {
                                JSONObject temp = new JSONObject(result.toString());
                                String sn = temp.getString("sn");
                                // The card serial is the fixed prefix followed by the device
                                // serial. When the reply fails, the serial part becomes twelve '0'
                                // characters instead, and the read still continues to 20498.
                                cardInfo.sn = "00004603" + sn;
                                deviceTusn = sn;
                            } else {
                                cardInfo.sn = "00004603" + "000000000000";
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure ends the connect chain with PORTING_1003. During a card
                        // read it only substitutes the zero serial and continues.
                        if (disconnectFlag) {
                            if (connectDeviceListener != null) {
                                MPOSException exception = new MPOSException(SMIT, PortingResCode.PORTING_1003);
                                connectDeviceListener.connectFailed(exception);
                            }
                            return;
                        } else {
                            cardInfo.sn = "00004603" + "000000000000";
                        }
                    }
                    // Reached only in the card-read phase. The encrypted-serial request 20498
                    // carries deviceTusn, which is the last cached serial even when this reply
                    // failed.
                    JSONObject snRequest = new JSONObject();
                    try {
                        snRequest.put("device_sn", deviceTusn);
                        smit.sendCommand(20498, snRequest.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                // Final step of connecting: it stores firmware version and model, clears
                // disconnectFlag and calls connectSuccess. A non-"00" status or missing field
                // reports PORTING_1003 instead and leaves the flag set.
                case 8787:

                    String status = getStatus(result.toString());
                    if (status.equals("00")) {
                        JSONObject temp = null;
                        try {
                            temp = new JSONObject(result.toString());
                            deviceInfo.firmwareVer = temp.getString("fw_version");
                            deviceInfo.productModel = temp.getString("pos_type");

                            disconnectFlag = false;
                            if (connectDeviceListener != null) {
                                connectDeviceListener.connectSuccess();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (connectDeviceListener != null) {
                                MPOSException exception = new MPOSException(SMIT, PortingResCode.PORTING_1003);
                                connectDeviceListener.connectFailed(exception);
                            }
                            return;
                        }
                    } else {
                        if (connectDeviceListener != null) {
                            MPOSException exception = new MPOSException(SMIT, PortingResCode.PORTING_1003);
                            connectDeviceListener.connectFailed(exception);
                        }
                    }
                    break;

                // Reply to readCard. On "00" it fills cardInfo according to card_tag, then moves
                // on to fetch the encrypted serial. Status "92" maps to PORTING_1007, "99" to
                // PORTING_1008, and any other status, including an unparsable reply, to
                // PORTING_1005.
                case 8803:

                    String readCardStatus = getStatus(result.toString());
                    if (readCardStatus.equals("00")) {
                        JSONObject temp = null;
                        try {
                            temp = new JSONObject(result.toString());

                            // 0x01 is read as magnetic stripe data with three tracks. 0x02 and
                            // 0x04 share the chip-style fields and differ only in the CardType
                            // set, while unknown tags fall back to IC_CARD with empty fields.
                            int cardTag = temp.getInt("card_tag");
                            switch (cardTag) {
                                case 0x01:
                                    cardInfo.cardType = CardType.MAGNETIC_CARD;
                                    cardInfo.cardExpDate = "";
                                    cardInfo.track1Data = temp.getString("track1");
                                    cardInfo.track2Data = temp.getString("track2");
                                    cardInfo.track3Data = temp.getString("track3");
                                    cardInfo.icTag55Data =  new byte[0];
                                    cardInfo.icCardSeqNumber = "";
                                    cardInfo.appVersion = "";
                                    break;
                                case 0x02:
                                    cardInfo.cardType = CardType.IC_CARD;
                                    cardInfo.cardExpDate = temp.getString("expired_date");
                                    cardInfo.track2Data = temp.getString("track2");
                                    cardInfo.track3Data = "";
                                    cardInfo.icTag55Data = HexUtil.hexToBytes(temp.getString("field_data"));
                                    cardInfo.icCardSeqNumber = temp.getString("card_seq_No");
                                    // The loop keeps the value of the first entry whose tag is
                                    // 9F09, compared case-insensitively, as appVersion. If there
                                    // is no such entry, appVersion is left as it was on the fresh
                                    // CardInfo.
                                    JSONArray jsonArray = temp.getJSONArray("data");
                                    for (int i = 0;i<jsonArray.length();i++){
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        if (json.getString("tag").equalsIgnoreCase("9F09")){
                                            cardInfo.appVersion = json.getString("value");
                                            break;
                                        }
                                    }
                                    break;
                                case 0x04:
                                    cardInfo.cardType = CardType.RF_CARD;
                                    cardInfo.cardExpDate = temp.getString("expired_date");
                                    cardInfo.track2Data = temp.getString("track2");
                                    cardInfo.track3Data = "";
                                    cardInfo.icTag55Data = HexUtil.hexToBytes(temp.getString("field_data"));
                                    cardInfo.icCardSeqNumber = temp.getString("card_seq_No");
                                    JSONArray jsonArrayRF = temp.getJSONArray("data");
                                    for (int i = 0;i<jsonArrayRF.length();i++){
                                        JSONObject json = jsonArrayRF.getJSONObject(i);
                                        if (json.getString("tag").equalsIgnoreCase("9F09")){
                                            cardInfo.appVersion = json.getString("value");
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
                                    cardInfo.icTag55Data =  new byte[0];
                                    cardInfo.icCardSeqNumber = "";
                                    cardInfo.appVersion = "";
                                    break;
                            }
                            cardInfo.cardNo = temp.getString("PAN");
                            cardInfo.deviceType = "03";
                            // The last six characters of the PAN: "6222021234567890" gives
                            // "567890". A PAN shorter than six characters throws here, and the
                            // catch below turns that into PORTING_1005.
                            cardInfo.encryFactor = cardInfo.cardNo.substring(cardInfo.cardNo.length()-6,cardInfo.cardNo.length());


                            // Without a cached serial the read detours through 8747. Its
                            // connected-phase handler sets cardInfo.sn and itself sends 20498, so
                            // both paths end at the 20498 handler.
                            if (deviceTusn.isEmpty()){
                                smit.sendCommand(8747, null);
                                return;
                            }
                            cardInfo.sn = "00004603"+deviceTusn;

                            JSONObject json = new JSONObject();
                            try {
                                json.put("device_sn", deviceTusn);
                                smit.sendCommand(20498, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            // Catches any exception, including missing JSON fields and bad hex, so
                            // every failure while filling the card ends as PORTING_1005 rather
                            // than escaping the callback.
                            e.printStackTrace();
                            if (readCardListener != null) {
                                readCardListener.onError(new MPOSException(SMIT, PortingResCode.PORTING_1005));
                            }
                        }
                    } else if (readCardStatus.equals("92")) {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1007);
                            readCardListener.onError(e);
                        }
                    } else if (readCardStatus.equals("99")) {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1008);
                            readCardListener.onError(e);
                        }
                    } else {
                        if (readCardListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1005);
                            readCardListener.onError(e);
                        }
                    }
                    break;

                // Last step of a card read: it stores encrypted_sn, or "" when the status or
                // parsing fails, and then always reports the accumulated cardInfo through
                // onSuccess.
                case 20498:

                    String encryStatus = getStatus(result.toString());
                    if (encryStatus.equals("00")) {
                        JSONObject temp = null;
                        try {
                            temp = new JSONObject(result.toString());
                            cardInfo.encrySN = temp.getString("encrypted_sn");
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

                // Reply to startInputPin. On "00" it returns the PIN block as bytes with its
                // length. Status "92" maps to PORTING_1017, "99" to PORTING_1009 and anything else
                // to PORTING_1016. A JSON error on a "00" reply is only printed and the listener
                // gets no callback.
                case 8756:

                    String startInputPinStatus = getStatus(result.toString());
                    if (startInputPinStatus.equals("00")) {
                        JSONObject temp = null;
                        try {
                            temp = new JSONObject(result.toString());
                            PinInfo pinInfo = new PinInfo();
                            pinInfo.pinBlock = HexUtil.hexToBytes(temp.getString("pin_block"));
                            pinInfo.pinLength = temp.getInt("psw_len");


                            if (inputPinListener != null) {
                                inputPinListener.onSuccess(pinInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (startInputPinStatus.equals("92")) {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1017);
                            inputPinListener.onError(e);
                        }
                    } else if (startInputPinStatus.equals("99")) {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1009);
                            inputPinListener.onError(e);
                        }
                    } else {
                        if (inputPinListener != null) {
                            MPOSException e = new MPOSException(SMIT, PortingResCode.PORTING_1016);
                            inputPinListener.onError(e);
                        }
                    }
                    break;
                // Whatever the outcome of the 9f66 write, the connect chain continues with 8747.
                case 16405:
                    smit.sendCommand(8747, null);
                    break;
                // Result of getParameter. A matching value skips the write and goes straight to
                // 8747, a different value triggers setParameter, and a failed read also goes to
                // 8747. If this reply cannot be parsed, the connect chain stops without a
                // callback.
                case 16406:
                    try {
                        JSONObject json = new JSONObject((String) result);
                        if ("00".equals(json.getString("status"))) {
                            if (tag9F66.equalsIgnoreCase(json.getString("data"))) {
                                smit.sendCommand(8747, null);
                            } else {
                                setParameter();
                            }
                        } else {
                            smit.sendCommand(8747, null);
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Extracts the "status" field from a JSON reply, returning "" when the text is not a JSON
     * object or lacks the field, so every comparison with a code such as "00" then fails.
     */
    private String getStatus(String response) {
        String status = "";
        try {
            JSONObject temp = new JSONObject(response);
            status = temp.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }



}
