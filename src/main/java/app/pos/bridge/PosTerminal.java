/*
 * Connects a host app's PosClient.Listener to a payment terminal reached over Bluetooth LE, a
 * serial port or USB, and uses a JavaScript page in a BridgeWebView to build and parse the device
 * protocol. Commands are checked by validateParams, wrapped by ProtocolCodec.buildFrame and handed
 * to the page's "Exec" handler. Page output that is not a response is written to the device, and
 * device bytes are pushed back to the page through "MsgFromJava". Responses arrive at
 * bridgeListener.onData, which either wakes a blocking query or reports to the callback, keyed by
 * the static lastCode. The expected order is constructor, setListener, start, then connect
 * (Bluetooth only) and commands; during a firmware upgrade, other commands are parked in the
 * pending lists and replayed one per response.
 */
package app.pos.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import app.ble.BleExtendedCallback;
import app.ble.BleLog;
import app.ble.BleManager;
import app.framing.CommandQueue;
import app.framing.FrameBuffer;
import app.framing.StreamFilter;
import app.jsbridge.JsBridgeManager;
import app.uart.UartClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import usb.transport.UsbCallback;
import usb.transport.UsbCardReader;

import app.util.FileEncoder;
import app.util.FirmwareChecker;
import app.util.HeaderUtils;
import app.util.ProtocolCodec;
import app.util.StatusUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PosTerminal implements Terminal {
    public String logTag = "DefaultPos"; // 日志tag
    public Context context; // 上下文
    /**
     * The frame built by query, kept in a field because the Runnable that posts it to "Exec" reads
     * it later on the main thread.
     */
    public String lastMsg = "";
    /**
     * Overwritten by both bridgeListener.onData and uartListener.onData, so it holds whichever of
     * the two arrived last.
     */
    public String rawResponse = ""; // 最近响应的内容
    /**
     * Set when a 0x2263 frame is handed to the page. Until a response or serial timeout clears it,
     * a further 0x2263 is not passed to "Exec".
     */
    public boolean tradeSent = false; // 交易是否发送
    public String resultText = ""; // 返回的结果字符串
    /**
     * Filled by validateParams from FirmwareChecker.check. The values 1 and 2 pick the error text
     * in sendCommand, which resets the field to 0 once it has been used.
     */
    public int fwError = 0; // 固件升级错误码
    public BluetoothDevice device = null; // 连接的蓝牙
    public int posMode = -1; // 0 蓝牙 2 串口 10 USB
    public int usbVendorId; // usb设备VID
    /**
     * Static, so every instance shares it. It is set by sendCommand (only while connected), by
     * query, and by sendStart (value 1). bridgeListener, frameListener and uartListener all use it
     * to decide how a reply is routed and under which code it is reported.
     */
    public static int lastCode = 0; // 最近一条命令码
    public UartClient serialPort; // 串口通信
    public BleManager bleManager; // 蓝牙通信
    public JsBridgeManager webBridge; // webview交互
    public int posType = -1; // 设备类型
    /**
     * Passed unchanged into ProtocolCodec.buildInitFrame by sendInit.
     */
    public int initLevel = 0; // 初始化级别
    public BridgeWebView webView;
    /**
     * Used as the card_type when 0x2228 is sent with null data. validateParams overwrites it
     * whenever a valid 0x2227 request passes through.
     */
    public int cardType = 0; // 卡类型
    /**
     * Set together with keyData when a 0x6101 request validates. Later 0x6102 and 0x6103 requests
     * must name this same block, or they are refused with status 01.
     */
    public int blockNo = 0; // 密钥加载区块号
    public String keyData = ""; // 密钥内容
    public int blockNoRead = 0;  // 读取区块号
    public int blockNoWrite = 0; // 写入区块号
    public String writeData = ""; // 写入的内容
    /**
     * pinKey and encryptKey feed buildKeyJson in handleKeyUpdate, so each must hold at least 40
     * characters: 32 for the key and 8 for the checksum.
     */
    public String pinKey = ""; // Pin密钥
    public String encryptKey = ""; // Encrypt密钥
    public CommandQueue commandQueue; // 指令队列
    public boolean serviceInit = false; // 服务是否初始化
    public PosClient.Listener callback; // 回调
    public PosClient.ScanCallback2 scanCallback; // 扫描回调
    /**
     * How long query polls before giving up. 0x2263 and 0x2234 instead use their own "timeout"
     * parameter through getTimeoutMs.
     */
    public int timeoutMs = 10000; // 默认超时时间10秒
    /**
     * While false, sendCommand and query log an error and return without sending anything.
     */
    public boolean opened = true; // 串口是否打开
    /**
     * Every entry point resets this to false. When true, frameListener and uartListener pass raw
     * device data straight to the callback instead of feeding it to the page.
     */
    public boolean sending = false; // 异步操作
    /**
     * query spins on this flag. The main-thread response handlers set it to true, and so does
     * query's own timeout check.
     */
    public AtomicBoolean responseReady = new AtomicBoolean(false); // 同步完成标识
    /**
     * WebView calls, device writes and response handling are posted here so that they run on the
     * main looper.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()); // 主线程Handler
    public String buzzerCmd = ""; // 蜂鸣命令

    /**
     * Last upgrade-progress response seen. It is re-reported as 0x4011 when the page emits an
     * "[updateFirmwareLoading]" line.
     */
    public String lastMsgRaw = ""; // 最近成功消息
    /**
     * appVersion and hwVersion come either from an upgrade request (parseFwVersion) or from a
     * 0x2253 response (parseAppVersion), and are passed to FirmwareChecker.check.
     */
    public String appVersion = "";
    public String hwVersion = "";
    /**
     * sendCommand refuses with status 08 while this is false. It becomes true after a successful
     * handshake, right away in serial mode, or on USB connect.
     */
    public boolean connected = false;

    /**
     * Page output is written to the device only while this is true, so frames produced before a
     * link exists are dropped.
     */
    public boolean deviceReady = false;
    /**
     * Set when the handshake status is not "0". onDeviceDisconnected then reports error -3 instead
     * of a plain disconnect.
     */
    public boolean authFailed = false;
    /**
     * True while an update_type 1 upgrade is running. pendingUpdateJson holds the request that is
     * resent after each response.
     */
    public boolean firmwareUpdating = false; // 固件升级中
    public String pendingUpdateJson = ""; // 待发送的升级命令
    /**
     * waitingResponse and pendingCode are set just before a frame is handed to "Exec". They are
     * cleared by the next response or by clearPendingTask.
     */
    public boolean waitingResponse = false; // 是否正在等待响应
    /**
     * pendingCommands and pendingCodes grow and shrink together. The map at index i holds a single
     * entry whose key is the code at index i.
     */
    public List<Map<Integer, String>> pendingCommands = new LinkedList<Map<Integer, String>>(); //缓存命令
    public List<Integer> pendingCodes = new LinkedList<Integer>(); // 缓存ID
    /**
     * Parked 0x2252 and 0x200B requests. They are replayed with null data, ahead of the other
     * parked commands.
     */
    public List<Integer> pendingQueryCodes = new LinkedList<Integer>(); //查询命令 缓存ID
    public int pendingCode = 0; // 当前等待响应的 code

    public boolean isConnected(){
        // Only reports the flag; it does not query the Bluetooth manager.
        BleLog.verbose(logTag,"getConnect = " + this.connected);
        return this.connected;
    }
    /**
     * 发送数据
     * @param data
     */
    @Override
    public void send(String data){
        // Clears the connecting guard before writing. Nothing happens until initBluetooth has
        // created bleManager.
        if (bleManager != null) {
            connecting = false;
            bleManager.write(data);
        }
    }

    /**
     * 连接设备
     * @param address 连接的设备
     */
    @Override
    public void connect(String address){
        BluetoothDevice device = null;
        // getRemoteDevice throws IllegalArgumentException for a malformed address, and this method
        // does not catch it.
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        connectBluetooth(device);
    }



    /**
     * 断开蓝牙设备
     * @return
     */
    @Override
    public boolean disconnect(){
        // Returns true only when a Bluetooth manager exists and reports a live connection. In
        // serial and USB modes it always returns false.
        if (bleManager!=null && bleManager.isConnected()) {
            bleManager.disconnect();
            return true;
        }
        return false;
    }

    /**
     * 启动服务
     */
    @Override
    public void start(){
        // Only the three known modes get a page, the Init frame and the handlers. For any other
        // posMode, start just creates an empty bridge.
        sending = false;
        webBridge = new JsBridgeManager();
        if (posMode==POS_MODE_BLUETOOTH  || posMode == POS_MODE_SERIAL_PORT || posMode == POS_MODE_USB) {
            webBridge.setListener(bridgeListener);
            webView = new BridgeWebView(context);
            webBridge.loadPage(webView,context);
            sendInit();// 发送初始化命令
            webBridge.registerHandler("MsgToJava");
            webBridge.registerHandler("LOG");
            // The extra "Buzzer" and "SM41LED" handlers are registered only for POS_TYPE_PX6.
            if (posType==POS_TYPE_PX6) {
                BleLog.verbose(logTag,"start: 蜂鸣器");
                webBridge.registerHandler("Buzzer");
                webBridge.registerHandler("SM41LED");
            }
            if (posMode == POS_MODE_BLUETOOTH) {
                // 连接设备
                if (!serviceInit){
                    initBluetooth();
                }
                // Bluetooth bytes go from onDataReceivedFrom into commandQueue, through the
                // StreamFilter into the FrameBuffer, and complete frames arrive at frameListener.
                StreamFilter streamFilter = StreamFilter.getInstance();
                commandQueue = new CommandQueue(streamFilter);
                FrameBuffer fb = new FrameBuffer();
                streamFilter.attachFrameBuffer(fb);
                fb.setFrameListener(frameListener);
            }else if(posMode == POS_MODE_SERIAL_PORT){
                BleLog.info(logTag,"串口通信");
                // Serial mode counts as connected at once, before the device has answered.
                connected = true;
                deviceReady = true;
                authFailed = false;
                serialPort = new UartClient();
                serialPort.bind(context);
                serialPort.setCallback(uartListener);
                // sendStart sets lastCode to 1, so the page's reply is treated as the handshake.
                // In serial mode that handshake succeeds whatever status it carries.
                sendStart(); // 连接串口通知webview
            }else if(posMode == POS_MODE_USB){
                BleLog.info(logTag,"USB通信");
                // In USB mode, connected and deviceReady stay false until usbListener.onConnected,
                // which also sends the Start handshake.
                usbDriver = new UsbCardReader(usbVendorId,context,usbListener);
                usbDriver.start();
            }
        }
    }

    // 是否正在连接
    public boolean connecting = false;

    public void connectBluetooth(BluetoothDevice device){
        // A second call while an attempt is in progress returns at once and answers -1 with status
        // 02. The guard is cleared by send, by onError, by onDeviceDisconnected and by the
        // handshake reply.
        if (connecting){
            if (callback!=null){
                callback.onResponse(-1,"{status:02}");
            }
            return;
        }
        connecting = true;
        // A device built from a bare address may report no name. In that case it is swapped for
        // the bonded device with the same address, if there is one.
        if (device.getName()==null){
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice bondedDevice:bondedDevices){
                if (bondedDevice.getAddress().equals(device.getAddress())){
                    device = bondedDevice;
                    break;
                }
            }
        }
        // The connect request goes out only if initBluetooth has already created bleManager.
        if (bleManager!=null){
            bleManager.connectDevice(device, false);
        }
    }

    /**
     * 停止服务
     */
    @Override
    public void stop(){
        // Each mode tears down what start created. In Bluetooth mode the manager is released only
        // while the connected flag is true.
        if(posMode == POS_MODE_SERIAL_PORT){
            serialPort.unbind(context);
        }else if (posMode == POS_MODE_BLUETOOTH){ // 蓝牙模式
            if (isConnected()){
                bleManager.release();
            }
        }
        if (posMode == POS_MODE_USB){
            usbDriver.destroy();
        }
    }

    /**
     * 发送JSON命令
     * @param cmdId 命令ID
     * @param data  数据
     */
    @Override
    public void sendCommand(int cmdId, String data) {
        sending = false; // 异步发送
        // 正在发送命令
        if (waitingResponse && firmwareUpdating && cmdId != 0x2252 && cmdId != 0x200B) {
            Map<Integer, String> cmdMap = new HashMap<>();
            cmdMap.put(cmdId, data);
            pendingCommands.add(cmdMap);
            pendingCodes.add(cmdId);
            // 设置超时自动清除
            mainHandler.postDelayed(clearPendingTask, 500);
            return;
        }
        // 升级中查询命令
        if (waitingResponse && firmwareUpdating && pendingCode == 0x4010) {
            if (cmdId ==0x2252 || cmdId == 0x200B) {
                pendingQueryCodes.add(cmdId);
                // 设置超时自动清除
                mainHandler.postDelayed(clearPendingTask, 500);
                return;
            }
        }
        // Updated only while connected, so the "device not connect" error below is reported under
        // the previous command's code.
        if (connected)
            lastCode = cmdId;
        if (!opened) {
            BleLog.error("TAG", "open uart error1");
            return;
        }
        if (connected) {
            // Example: with cardType 0, a null payload becomes {"card_type":0}. This happens
            // before validation, which requires card_type for 0x2228.
            if (cmdId == 0x2228 && data == null) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("card_type",this.cardType);
                    data = obj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // validateParams also has side effects: it sets cardType, blockNo, keyData,
            // blockNoRead, blockNoWrite, writeData, fwError, firmwareUpdating and
            // pendingUpdateJson. It must therefore run before the rewrites that read those fields.
            if (validateParams(cmdId, data)) {
                // For posType 6, the request that names a local file is replaced by one carrying
                // FileEncoder's encoding of that file, with file_name "APP" and the three fw_
                // fields copied over.
                if (posType == 6 && cmdId == 0x4010){ // 升级命令
                    try {
                        JSONObject _json = new JSONObject(data);
                        JSONObject json = new JSONObject();
                        json.put("file_name","APP"); // 文件名参数
                        json.put("file", FileEncoder.encodeFile(_json.getString("filename")));
                        json.put("fw_devicename",_json.getString("fw_devicename"));
                        json.put("fw_swversion",_json.getString("fw_swversion"));
                        json.put("fw_hwversion",_json.getString("fw_hwversion"));
                        data = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The key-load request turns into a 0x222A frame. Its data is "00", then the block
                // number as HexUtil.intToHex renders it, then keyData and "00000000".
                if (cmdId==0x6101) {// 加载密钥
                    String cmd = "00" + HexUtil.intToHex(this.blockNo, true) + this.keyData + "00000000";
                    JSONObject json = new JSONObject();
                    try {
                        json.put("card_type", this.cardType);
                        json.put("data", cmd);
                        data = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cmdId = 0x222A;
                }
                // A read is allowed only for the block whose key was loaded last. Otherwise it
                // answers status 01 and sends nothing. A permitted read sends exactly the same
                // 0x222A payload as the key load.
                if (cmdId == 0x6102){ // 读取数据
                    if (blockNoRead != blockNo){
                        callback.onResponse(lastCode,"{\"status\":\"01\"}");
                        return;
                    }
                    String cmd = "00" + HexUtil.intToHex(this.blockNo, true) + this.keyData + "00000000";
                    JSONObject json = new JSONObject();
                    try {
                        json.put("card_type", this.cardType);
                        json.put("data", cmd);
                        data = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cmdId = 0x222A;
                }
                // A write uses prefix "01" instead of "00" and appends writeData after the eight
                // zeros. It likewise requires the block of the last key load.
                if (cmdId == 0x6103){ // 写入数据
                    if (blockNoWrite != blockNo){
                        callback.onResponse(lastCode,"{\"status\":\"01\"}");
                        return;
                    }
                    String cmd = "01" + HexUtil.intToHex(this.blockNo, true) + this.keyData + "00000000" + writeData;
                    JSONObject json = new JSONObject();
                    try {
                        json.put("card_type",this.cardType);
                        json.put("data", cmd);
                        data = json.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cmdId = 0x222A;
                }
                // The random entry is dropped when it is an empty string. data is re-serialized
                // whenever random is present, so key order may change.
                if (cmdId == 0x5012 ){ // 去掉空的random参数
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("random")){
                            if (json.getString("random").equals("") || json.getString("random") == null)
                                json.remove("random");
                            data = json.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // 设置等待响应状态
                waitingResponse = true;
                // 设置等待响应的 code
                pendingCode = cmdId;

                // The frame comes from ProtocolCodec.buildFrame using the possibly rewritten code
                // and data. Because pendingCode also holds the rewritten code, 0x6101 to 0x6103
                // are recorded as 0x222A.
                String msg = new ProtocolCodec().buildFrame(cmdId, data);
                try {
                    // A repeated 0x2263 sent before any response is dropped silently, although
                    // waitingResponse and pendingCode were already set above.
                    if (cmdId == 0x2263){ // 交易
                        if (!tradeSent){
                            tradeSent = true;
                            webBridge.callHandler("Exec",msg);
                        }
                    }else {
                        webBridge.callHandler("Exec",msg);
                    }

                } catch (Exception e) {
                    BleLog.error(logTag, "请先初始化");
                }
            } else {
                // A rejected upgrade request ends upgrade mode and clears fwError first. In that
                // case the message below stays "param error".
                if (firmwareUpdating && cmdId == 0x4010) {
                    firmwareUpdating = false;
                    fwError = 0;
                }
                String errMsg = "{\"status\":\"07\",\"msg\":\"param error\"}";
                // fwError 2 and 1 select specific messages and are reset after use, so each code
                // is reported once.
                if (this.fwError == 2) {
                    this.fwError = 0;
                    errMsg = "{\"status\":\"07\",\"msg\":\"file data error\"}";
                } else if (this.fwError == 1) {
                    this.fwError = 0;
                    errMsg = "{\"status\":\"07\",\"msg\":\"appversion or hwversion no exist in the list\"}";
                }
                try {
                    callback.onResponse(lastCode, errMsg);
                    // Still in a Bluetooth upgrade, which here means a code other than 0x4010 was
                    // rejected: the stored upgrade request is sent again through a recursive call.
                    if (firmwareUpdating && posMode == POS_MODE_BLUETOOTH) {
                        sendCommand(0x4010, pendingUpdateJson);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            callback.onResponse(lastCode, "{\"status\":\"08\",\"msg\":\"device not connect!\"}");
        }
    }

    // 清理等待队列的 Runnable
    public Runnable clearPendingTask = new Runnable() {
        @Override
        public void run() {
            waitingResponse = false;
            pendingCode = 0;
            pendingCommands.clear();
            pendingCodes.clear();
            pendingQueryCodes.clear();
        }
    };

    /**
     * 同步发送命令并等待结果
     * @param cmdCode 命令码
     * @param params 数据
     */
    @Override
    public String query(int cmdCode, String params){
        // Blocking variant. It sleeps in a loop while both the "Exec" post and the response
        // handler need the main looper. Called on the main thread it would therefore spin until
        // its timeout.
        sending = false; // 异步发送
        lastCode = cmdCode;
        // With the port closed, it returns whatever resultText the previous call left behind.
        if (!opened) {
            BleLog.error("TAG", "open uart error1");
            return resultText;
        }
        // Unlike sendCommand, query does not check connected, does not park during upgrades, and
        // does not rewrite 0x6101 to 0x6103.
        if (validateParams(cmdCode, params)) {
            if (cmdCode == 0x5012 ){ // 去掉空的random参数
                try {
                    JSONObject json = new JSONObject(params);
                    if (json.has("random")){
                        if (json.getString("random").equals("") || json.getString("random") == null)
                            json.remove("random");
                        params = json.toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            int timeout = 0;

            String msg = new ProtocolCodec().buildFrame(cmdCode, params);
            lastMsg = msg;
            try {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webBridge.callHandler("Exec",lastMsg);
                    }
                });
            } catch (Exception e) {
                BleLog.error(logTag, "请先初始化");
            }
            // Example: 0x2263 with "timeout":60 waits (60 + 5) * 1000 = 65000 ms. Any other code
            // waits timeoutMs, 10000 ms by default.
            if (cmdCode == 0x2263 || cmdCode == 0x2234){
                timeout = getTimeoutMs(params);
            }else {
                timeout = timeoutMs;
            }
            // Cleared only after the Exec post. This works because the response Runnable can only
            // run on the main thread after that post.
            responseReady.set(false);
            long  stime = System.currentTimeMillis();
            // Polls every 50 ms, so the actual wait can overrun the timeout by up to one sleep. On
            // expiry it stores status 03 and sets the flag to end the loop.
            while (!responseReady.get()){
                if (System.currentTimeMillis() - stime>timeout){
                    responseReady.set(true);
                    resultText = "{\"status\":\"03\",\"msg\":\"time out\"}";
                }
                try{
                    Thread.sleep(50);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        } else {
            // Invalid parameters produce a result and also notify the callback, so the caller
            // receives the same error both ways.
            try {
                responseReady.set(true);
                resultText = "{\"status\":\"07\",\"msg\":\"param error\"}";
                callback.onResponse(lastCode, "{\"status\":\"07\",\"msg\":\"param error\"}");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // On success this is the raw page response, written by the main-thread part of
        // bridgeListener.onData.
        return resultText;
    }

    /**
     * 设置回调函数
     * @param callback 回调接口
     */
    @Override
    public void setListener(PosClient.Listener callback){
        // Many paths call the listener without a null check, so it must be set before start and
        // before any command.
        this.callback = callback;
    }

    /**
     * 字节转16进制字符串
     * @param bytes 字节
     * @return 为空时返回null
     */
    public static String bytesToHex(byte[] bytes){
        // Example: {0x0A, (byte) 0xFF} becomes "0aff". Each byte is masked to 0 to 255 and padded
        // to two lowercase digits. Null or empty input returns null rather than "".
        StringBuilder sb = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 初始化 Pos;
     */
    public final void sendInit(){
        // Needs webBridge, so it only works inside start after the bridge exists. The first
        // argument is always 2, followed by posType and initLevel.
        String cmd = ProtocolCodec.buildInitFrame(2,posType,initLevel);
        webBridge.callHandler("Init", cmd);
    }

    /**
     * 发送连接命令
     */
    public final void sendStart(){
        // lastCode 1 marks the next page response as the handshake reply in bridgeListener.onData.
        lastCode = 1;
        webBridge.callHandler("Start", "");
    }

    /**
     * 初始化蓝牙
     */
    public final void initBluetooth(){
        // BleManager is a shared singleton. Its events are routed to this instance's listener, or
        // to scanCallback for RSSI updates.
        serviceInit = true;
        bleManager = BleManager.getInstance();
        bleManager.initialize(context, new BleExtendedCallback(){
            @Override
            public void onRssiChanged(BluetoothDevice device, short rssi) {
                if (scanCallback!=null){
                    scanCallback.onDeviceFound(device,rssi);
                }
            }

            @Override
            public void onDeviceFoundWithRecord(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] record) {
                if (callback!=null){
                    callback.onFoundDevice(devices,device);
                }
            }

            @Override
            public void onStateChanged(int state, boolean enabled, boolean connected, List<BluetoothDevice> devices) {

            }

            // Raw chunks go into the commandQueue that start creates after this call. Data can
            // only flow once a device is connected, which happens later.
            @Override
            public void onDataReceivedFrom(byte[] data, BluetoothDevice from) {
                String msg = HexUtil.bytesToHex(data);
                BleLog.error(logTag,"get data :         " + msg);
                commandQueue.enqueue(data, null);
            }

            // Everything here runs only when a listener is set. A getStatus of -1, or an exception
            // from it, counts as connected at once; any other status sends the Start handshake and
            // waits for its reply.
            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                if (callback!=null){
                    PosTerminal.this.device = device;
                    deviceReady = true;
                    if (posMode == POS_MODE_BLUETOOTH) {
                        try {
                            if(bleManager.getStatus() == -1){
                                connected = true;
                                callback.onDeviceConnected(device);
                            }
                            else{
                                sendStart(); // 连接成功后发送蓝牙连接命令
                            }
                        }catch (Exception e){
                            connected = true;
                            callback.onDeviceConnected(device);
                        }

                    }
                }
            }

            @Override
            public void onDeviceDisconnected(BluetoothDevice device) {
                if (callback!=null){
                    connecting= false;
                    connected = false;
                    deviceReady = false;
                    PosTerminal.this.device = null;
                    firmwareUpdating = false;
                    pendingUpdateJson = "";
                    waitingResponse = false;
                    pendingCommands.clear();
                    pendingCodes.clear();
                    pendingQueryCodes.clear();
                    pendingCode = 0x0000;

                    if (!authFailed){
                        callback.onDeviceDisconnect(device);
                    }else {
                        callback.onError(-3,"认证失败");
                    }

                }
            }

            @Override
            public void onError(int errorCode, String message) {
                connecting = false;
                if (callback!=null){
                    callback.onError(errorCode,message);
                }
            }

            @Override
            public void onScanFinished(List<BluetoothDevice> devices) {
                if (callback!=null){
                    callback.onScanFinished(devices);
                }
            }
        });
    }

    /**
     * Counts the characters after the first '.' in Double.toString. For example, 12.5 gives
     * "12.5", ind 2, length 4, so 1. Note that 10.0 also gives 1, and 1.0E-5 gives 4 because the
     * exponent characters are counted.
     */
    public final int getNumberDecimalDigits(Double value){
        String doubleStr = value.toString();
        int num = 0;
        int ind = doubleStr.indexOf(".");
        num = (ind <= 0 ? 0 : (doubleStr.length() - 1 - ind));
        BleLog.error(logTag,"getNumberDecimalDigits: " + num);
        return num;
    }

    /******************************************参数校验*************************************/

    /**
     * 参数校验
     * @param code 命令ID
     * @param param 参数
     * @return
     */
    public final boolean validateParams(int code,String param){
        // Returns true only when the payload fits the code. Codes without a case are rejected. Any
        // exception, including JSON parse failures or a missing file, falls through to the final
        // false.
        try {
            switch (code){
                case 0x0A01:
                    // Codes checked with param == null accept only a null payload. Any string,
                    // even "{}", is rejected.
                    return param == null;
                case 0x0A02:
                    return param == null;
                case 0x0A03:
                    // has(...) accepts a key whose value is JSON null, while !isNull(...) rejects
                    // both a missing key and a null value.
                    JSONObject jsonObject0A03 = new JSONObject(param);
                    return !jsonObject0A03.isNull("clear_code");
                case 0x2000:
                    JSONObject jsonObject2000 = new JSONObject(param);
                    return jsonObject2000.has("num");
                case 0x2001:
                    JSONObject jsonObject2001 = new JSONObject(param);
                    return jsonObject2001.has("encrypt_data");
                case 0x2002:
                    return param == null;
                case 0x2004:
                    JSONObject jsonObject2004 = new JSONObject(param);
                    return jsonObject2004.has("random");
                case 0x200E:
                    return param == null;
                case 0x2222:
                    JSONObject jsonObject2222 = new JSONObject(param);
                    return jsonObject2222.has("card_type");
                case 0x2223:
                    return param == null;
                case 0x2224:
                    JSONObject jsonObject2224 = new JSONObject(param);
                    return jsonObject2224.has("card_type");
                case 0x2225:
                    JSONObject jsonObject2225 = new JSONObject(param);
                    return jsonObject2225.has("card_type");
                case 0x2226:
                    JSONObject jsonObject2226 = new JSONObject(param);
                    return !jsonObject2226.isNull("data");
                case 0x2227:
                    JSONObject jsonObject2227 = new JSONObject(param);
                    if (jsonObject2227.has("card_type")) {
                        // Besides validating, 0x2227 saves card_type into cardType. optInt gives 0
                        // when the value is not numeric.
                        cardType = jsonObject2227.optInt("card_type");
                        return true;
                    }
                    return false;
                case 0x2228:
                    JSONObject jsonObject2228 = new JSONObject(param);
                    return jsonObject2228.has("card_type");
                case 0x2229:
                    return param == null;
                case 0x222A:
                    JSONObject jsonObject222A = new JSONObject(param);
                    return !jsonObject222A.isNull("card_type") && !jsonObject222A.isNull("data");
                case 0x222B:
                    return param == null;
                case 0x222C:
                    JSONObject jsonObject222C = new JSONObject(param);
                    return !jsonObject222C.isNull("num");
                case 0x222D:
                    JSONObject jsonObject222D = new JSONObject(param);
                    return !jsonObject222D.isNull("random");
                case 0x222F:
                    return param == null;
                case 0x2230:
                    JSONObject jsonObject2230 = new JSONObject(param);
                    return !jsonObject2230.isNull("type") && !jsonObject2230.isNull("len") && !jsonObject2230.isNull("block") && !jsonObject2230.isNull("password");
                case 0x2234:
                    JSONObject jsonObject2234 = new JSONObject(param);
                    return !jsonObject2234.isNull("pan") && !jsonObject2234.isNull("timeout");
                case 0x2237:
                    JSONObject jsonObject2237 = new JSONObject(param);
                    // block_data must be shorter than 512 * 4 = 2048 characters.
                    return !jsonObject2237.isNull("block_data") && isBlockDataValid(param);
                case 0x2238:
                    JSONObject jsonObject2238 = new JSONObject(param);
                    // tmk_index must also lie between 0 and 9; isValidTmkIndex checks this.
                    return !jsonObject2238.isNull("tmk_index") && !jsonObject2238.isNull("wkey") && !jsonObject2238.isNull("wkey_checksum") && !jsonObject2238.isNull("key_type") && isValidTmkIndex(param,true);
                case 0x2243:
                    JSONObject jsonObject2243 = new JSONObject(param);
                    return !jsonObject2243.isNull("pubkey_data") && !jsonObject2243.isNull("operate");
                case 0x2244:
                    JSONObject jsonObject2244 = new JSONObject(param);
                    return !jsonObject2244.isNull("aid_data") && !jsonObject2244.isNull("operate");
                case 0x2246:
                    return param == null;
                case 0x2248:
                    JSONObject jsonObject2248 = new JSONObject(param);
                    return !jsonObject2248.isNull("trade_status") && !jsonObject2248.isNull("tc_flag") && !jsonObject2248.isNull("data");
                case 0x2252:
                    return param == null;
                case 0x2253:
                    return param == null;
                case 0x2256:
                    JSONObject jsonObject2256 = new JSONObject(param);
                    return !jsonObject2256.isNull("PAN") && !jsonObject2256.isNull("pin");
                case 0x2262:
                    JSONObject jsonObject2262 = new JSONObject(param);
                    return !jsonObject2262.isNull("timeout");
                case 0x2263: // 开始交易
                    JSONObject jsonObject2263 = new JSONObject(param);
                    // The presence checks are followed by the value rules in isValidTrade.
                    return !jsonObject2263.isNull("trade_id") && !jsonObject2263.isNull("trade_time") && !jsonObject2263.isNull("amount") && !jsonObject2263.isNull("timeout") && !jsonObject2263.isNull("trade_type") && isValidTrade(param);
                case 0x2264:
                    JSONObject jsonObject2264 = new JSONObject(param);
                    return !jsonObject2264.isNull("orderId") && !jsonObject2264.isNull("transLogo") && !jsonObject2264.isNull("cash") && !jsonObject2264.isNull("transactType") && !jsonObject2264.isNull("timeout");
                case 0x2266:
                    JSONObject jsonObject2266 = new JSONObject(param);
                    return jsonObject2266.has("pub_key");
                case 0x2267:
                    JSONObject jsonObject2267 = new JSONObject(param);
                    // index must lie between 0 and 9.
                    return !jsonObject2267.isNull("index") && !jsonObject2267.isNull("mainKey") && isValidIndex(param);
                case 0x4001:
                    return param == null;
                case 0x400F:
                    return param == null;
                case 0x4010: // 固件升级
                    JSONObject jsonObject4010 = new JSONObject(param);
                    // For posType 6, the named file is opened here. A file whose first 8 bytes
                    // differ from the header built by HeaderUtils is read whole and hex-encoded,
                    // then checked by FirmwareChecker; a matching header is accepted without that
                    // check.
                    if(posType ==6)
                    {
                        if(jsonObject4010.isNull("filename") ||  jsonObject4010.isNull("fw_devicename") || jsonObject4010.isNull("fw_swversion") || jsonObject4010.isNull("fw_hwversion"))
                        {
                            return false;
                        }
                        File file = new File(jsonObject4010.getString("filename"));
                        BufferedInputStream in = null;
                        in = new BufferedInputStream(new FileInputStream(file));

                        byte [] buf = new byte[8]; // 文件头
                        // A file shorter than 8 bytes leaves the rest of buf as zeros, so its
                        // header cannot match and it takes the FirmwareChecker path.
                        in.read(buf,  0,8);

                        String checkHeader = HexUtil.bytesToHex(buf);
                        if (!checkHeader.equalsIgnoreCase(HeaderUtils.build("SMITMPOS"))){
                            in.close();
                            parseFwVersion(param);
                            FileInputStream fileIs = new FileInputStream(file);
                            byte[] buffer = new byte[fileIs.available()];
                            fileIs.read(buffer);
                            String data = bytesToHex(buffer);
                            fileIs.close();
                            // A result of 0 is treated as acceptance. Any other value is stored in
                            // fwError for sendCommand to turn into a message.
                            int fwErrorCode = FirmwareChecker.check(data,appVersion,hwVersion);
                            if (fwErrorCode==0){
                                return true;
                            }else {
                                fwError = fwErrorCode;
                                return false;
                            }
                        }
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }

                    // Other types must already carry the file content. FirmwareChecker's result is
                    // forced to 0 for POS_TYPE_LQ3530, so only the presence checks apply there.
                    boolean fwValid = false;
                    if (!jsonObject4010.isNull("file_name") && !jsonObject4010.isNull("file") && !jsonObject4010.isNull("fw_devicename")){
                        parseFwVersion(param);
                        BleLog.debug(logTag,"app_version  : " + appVersion + "  hw_version  " + hwVersion);
                        int fwErrorCode = FirmwareChecker.check(jsonObject4010.getString("file"),appVersion,hwVersion);
                        if (posType == POS_TYPE_LQ3530){
                            fwErrorCode = 0;
                        }
                        if (fwErrorCode==0){
                            fwValid = true;
                        }else {
                            fwError = fwErrorCode;
                        }
                    }
                    // 记录升级类型
                    try {
                        if (jsonObject4010.has("update_type")) {
                            if (jsonObject4010.getInt("update_type") == 1) {
                                firmwareUpdating = true;
                                pendingUpdateJson = param;
                            } else {
                                firmwareUpdating = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return fwValid;
                case 0x4015:
                    // Only a JSON array is accepted here. Anything else makes the JSONArray
                    // constructor throw, which the outer catch turns into false.
                    new JSONArray(param);
                    return true;
                case 0x4016:
                    new JSONArray(param);
                    return true;
                case 0x4017:
                    return param == null;
                case 0x5011:
                    JSONObject jsonObject5011 = new JSONObject(param);
                    return !jsonObject5011.isNull("key");
                case 0x5012:
                    JSONObject jsonObject5012 = new JSONObject(param);
                    return !jsonObject5012.isNull("device_sn");
                case 0x5013:
                    JSONObject jsonObject5013 = new JSONObject(param);
                    return !jsonObject5013.isNull("keyIndex") && !jsonObject5013.isNull("enOrDec") && !jsonObject5013.isNull("cryptData");
                case 0x5014:
                    JSONObject jsonObject5014 = new JSONObject(param);
                    return !jsonObject5014.isNull("string");
                case 0x5015:
                    JSONObject jsonObject5015 = new JSONObject(param);
                    return !jsonObject5015.isNull("info");
                case 0x5016:
                    return param == null;
                case 0x5017:
                    JSONObject jsonObject5017 = new JSONObject(param);
                    return !jsonObject5017.isNull("text");
                case 0x6000:
                    JSONObject jsonObject6000 = new JSONObject(param);
                    return jsonObject6000.has("encrypt_data");
                case 0x6001:
                    JSONObject jsonObject6001 = new JSONObject(param);
                    return jsonObject6001.has("random");
                case 0x6002:
                    JSONObject jsonObject6002 = new JSONObject(param);
                    return jsonObject6002.has("pub_key");
                case 0x6003:
                    JSONObject jsonObject6003 = new JSONObject(param);
                    return !jsonObject6003.isNull("data");
                case 0x6004:
                    JSONObject jsonObject6004 = new JSONObject(param);
                    return !jsonObject6004.isNull("data");
                case 0x6005:
                    JSONObject jsonObject6005 = new JSONObject(param);
                    return !jsonObject6005.isNull("data");
                case 0x6006:
                    JSONObject jsonObject6006 = new JSONObject(param);
                    return jsonObject6006.has("num");
                case 0x6007:
                    return param == null;
                case 0x6008:
                    JSONObject jsonObject6008 = new JSONObject(param);
                    return !jsonObject6008.isNull("timeout");
                case 0x6009:
                    JSONObject jsonObject6009 = new JSONObject(param);
                    return jsonObject6009.has("bus_card_psam_sn") && jsonObject6009.has("bus_card_psam_sn_len") && jsonObject6009.has("bus_card_tn") && jsonObject6009.has("bus_card_tn_len") && jsonObject6009.has("bus_card_key_index");
                case 0x600A:
                    JSONObject jsonObject600A = new JSONObject(param);
                    return jsonObject600A.has("op_type") && jsonObject600A.has("record_type");
                case 0x600B:
                    JSONObject jsonObject600B = new JSONObject(param);
                    return jsonObject600B.has("op_type") && jsonObject600B.has("terminal_time");
                case 0x600C:
                    JSONObject jsonObject600C = new JSONObject(param);
                    return jsonObject600C.has("op_type") && jsonObject600C.has("value");
                case 0x600D:
                    JSONObject jsonObject600D = new JSONObject(param);
                    return jsonObject600D.has("op_type") && jsonObject600D.has("in_data");
                case 0x600E:
                    JSONObject jsonObject600E = new JSONObject(param);
                    return jsonObject600E.has("type");
                case 0x600F:
                    JSONObject jsonObject600F = new JSONObject(param);
                    return !jsonObject600F.isNull("key") && !jsonObject600F.isNull("mac");
                case 0x6101: // 加载密钥
                    JSONObject jsonObject6101 = new JSONObject(param);
                    // Stores the block and key that later 0x6102 and 0x6103 requests must match
                    // and reuse.
                    if (!jsonObject6101.isNull("block") && !jsonObject6101.isNull("key")) {
                        blockNo = jsonObject6101.optInt("block");
                        keyData = jsonObject6101.optString("key");
                        return true;
                    }
                    return false;
                case 0x6102: // 读取数据
                    JSONObject jsonObject6102 = new JSONObject(param);
                    if (!jsonObject6102.isNull("block")) {
                        // Stores the requested read block, which sendCommand compares against
                        // blockNo.
                        blockNoRead = jsonObject6102.optInt("block");
                        return true;
                    }
                    return false;
                case 0x6103: // 写入数据
                    JSONObject jsonObject6103 = new JSONObject(param);
                    if (!jsonObject6103.isNull("block") && !jsonObject6103.isNull("data")) {
                        // Stores the write block and its data. sendCommand appends that data to
                        // the 0x222A payload.
                        blockNoWrite = jsonObject6103.optInt("block");
                        writeData = jsonObject6103.optString("data");
                        return true;
                    }
                    return false;
                case 0x6104:
                    JSONObject jsonObject6104 = new JSONObject(param);
                    return !jsonObject6104.isNull("card_type") && !jsonObject6104.isNull("position") && !jsonObject6104.isNull("length");
                case 0x6105:
                    JSONObject jsonObject6105 = new JSONObject(param);
                    return !jsonObject6105.isNull("card_type") && !jsonObject6105.isNull("position") && !jsonObject6105.isNull("data");
                case 0x6106:
                    JSONObject jsonObject6106 = new JSONObject(param);
                    return !jsonObject6106.isNull("timeout");
                case 0x6107:
                    JSONObject jsonObject6107 = new JSONObject(param);
                    return !jsonObject6107.isNull("timeout");
                case 0x6108:
                    return param == null;
                case 0x6109:
                    JSONObject jsonObject6109 = new JSONObject(param);
                    return !jsonObject6109.isNull("block") && !jsonObject6109.isNull("random");
                case 0x6110:
                    return param == null;
                case 0x6111:
                    JSONObject jsonObject6111 = new JSONObject(param);
                    return !jsonObject6111.isNull("data");
                case 0x6112:
                    return param == null;
                case 0x9998:
                    JSONObject jsonObject9998 = new JSONObject(param);
                    return !jsonObject9998.isNull("data");
                case 0x9999:
                    JSONObject jsonObject9999 = new JSONObject(param);
                    return !jsonObject9999.isNull("data");
                case 0x60010:
                    JSONObject jsonObject60010 = new JSONObject(param);
                    return !jsonObject60010.isNull("data");
                case 0x60011:
                    JSONObject jsonObject60011 = new JSONObject(param);
                    return !jsonObject60011.isNull("data");
                case 0x60012:
                    JSONObject jsonObject60012 = new JSONObject(param);
                    return !jsonObject60012.isNull("data");
                default:
                    return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns "" when msg is not JSON or has no status. getString turns a numeric status into
     * text, so 0 becomes "0".
     */
    public final String getStatusCode(String msg){
        String code = "";
        try {
            JSONObject json = new JSONObject(msg);
            code = json.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }
    /**
     * Example: "timeout":30 gives (30 + 5) * 1000 = 35000 ms. A missing or unparsable timeout
     * gives 5000 ms.
     */
    public final int getTimeoutMs(String msg){
        int timeout = 0;
        try {
            JSONObject json = new JSONObject(msg);
            timeout = json.getInt("timeout");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return (timeout + 5) * 1000;
    }

    /**
     * 功能：判断日期、时间格式
     */
    public static boolean isValidDateTime(String date) {
        // Strict parsing with setLenient(false) rejects out-of-range fields such as month 13 or
        // hour 25. Only ParseException is caught.
        boolean ret = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try{
            dateFormat.setLenient(false);
            dateFormat.parse(date);
        }catch(ParseException p)
        {
            ret = false;
        }
        return ret;
    }

    public final boolean isValidTrade(String param){
        try {
            JSONObject json = new JSONObject(param);
            String tradeID = json.getString("trade_id");
            // A trade_id that is not an integer makes BigInteger throw NumberFormatException. This
            // method does not catch it, so validateParams' catch returns false.
            BigInteger big = new BigInteger(tradeID);
            String tradetime = json.getString("trade_time");
            Double amount = json.getDouble("amount");
            int timeout = json.getInt("timeout");
            int type = json.getInt("trade_type");
            int isEncrypt = 0;
            if (!json.isNull("is_encrypt"))
                isEncrypt = json.getInt("is_encrypt");
            // Accepts a positive amount with at most two decimals (12.345 fails), a positive
            // timeout, trade_type 1, 2, 33 or 34, a positive trade_id, and is_encrypt 0 or 1 when
            // present.
            return  (isValidDateTime(tradetime) && (getNumberDecimalDigits(amount)<=2) && timeout > 0 && ((type>0 && type < 3) || (type>32 && type<35)) && amount > 0 && big.compareTo(BigInteger.ZERO) >0 && (isEncrypt==0 || isEncrypt==1));
        } catch (JSONException e) {
           return false;
        }
    }
    /**
     * Expects at least 40 characters: the first 32 are the key and the next 8 its checksum. A
     * shorter key throws StringIndexOutOfBoundsException, which is not caught here. tmk_index is
     * always 0.
     */
    public final String buildKeyJson(String key,int type){
        JSONObject json = new JSONObject();
        try {
            json.put("tmk_index",0);
            json.put("wkey_checksum",key.substring(32,40));
            json.put("wkey",key.substring(0,32));
            json.put("key_type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    public final int getKeyType(String msg){
        // Returns -1 when the message has no numeric key_type, so it matches none of the chain
        // values 17, 18 or 19.
        int keyType = -1;
        try {
            JSONObject json = new JSONObject(msg);
            keyType = json.getInt("key_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return keyType;
    }
    public final boolean isValidIndex(String param){
        try {
            JSONObject json = new JSONObject(param);
            int indexMk = json.getInt("index");
            // Accepts index values 0 through 9 only.
            return indexMk > -1 && indexMk < 10;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    public final boolean isValidTmkIndex(String param,boolean isWrite){
        try {
            JSONObject json = new JSONObject(param);
            int indexMk = json.getInt("tmk_index");
            // Same 0 to 9 range, applied to tmk_index.
            return indexMk > -1 && indexMk < 10;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean isBlockDataValid(String param){
        try {
            JSONObject jsonid = new JSONObject(param);
            String str =jsonid.getString("block_data");
            // Example: a 2047-character block_data passes and 2048 fails.
            if(str.length()<(512*4)){
                return true;
            }else {
                return false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**********************************************参数校验结束**********************************************/

    public UsbCardReader usbDriver; //usb通信类声明

    /**
     * USB events keep connected and deviceReady in step with the cable. Incoming bytes go to the
     * page as hex on the main thread.
     */
    public UsbCallback usbListener = new UsbCallback(){

        @Override
        public void onError(Exception e, Object o) {
            connected = false;
        }

        @Override
        public void onData(byte[] data) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    String msg =  HexUtil.bytesToHex(data);
                    webBridge.callHandler("MsgFromJava", msg);
                }
            });
        }

        @Override
        public void onConnected(UsbDevice usbDevice) {
            connected = true;
            deviceReady = true;
            // Starts the same handshake used over Bluetooth, since lastCode becomes 1.
            sendStart();
        }

        @Override
        public void onDisconnected(UsbDevice usbDevice) {
            connected = false;
            deviceReady = false;
        }
    };
    // 与WebView通信回调
    public JsBridgeManager.Callback bridgeListener = new JsBridgeManager.Callback() {
        @Override
        public void onData(final String data) {
            ProtocolCodec codec = new ProtocolCodec();
            rawResponse = data;

            // 固件升级进度
            if (data.contains("[updateFirmwareLoading]") && data.contains("count")) {
                // Reports the most recent progress response, not this loading line.
                callback.onResponse(0x4011, lastMsgRaw);
                return;
            }

            // Non-response output is a frame for the device. Buzzer data for POS_TYPE_PX6 in
            // serial mode is written as three copies joined into one string.
            if (!codec.isResponse(rawResponse)) {
                // 非响应数据转发给设备
                if (data.contains("Buzzer") && posType ==POS_TYPE_PX6 && posMode ==POS_MODE_SERIAL_PORT){
                    buzzerCmd = data+data+data;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            serialPort.sendToUart(data + data + data);
                        }
                    });
                }else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Frames produced while deviceReady is false are dropped. Bluetooth
                            // writes also need device, which onDeviceConnected sets.
                            if (deviceReady) {
                                if (posMode == POS_MODE_BLUETOOTH) {
                                    bleManager.writeToDevice(HexUtil.hexToBytes(data), device.getAddress());
                                } else if (posMode == POS_MODE_USB){ // USB
                                    byte[] bts = HexUtil.hexToBytes(data);
                                    usbDriver.send(bts, 10000);
                                } else {
                                    serialPort.sendToUart(data);
                                }
                            }
                        }
                    });

                }
                return;
            }

            if (codec.isUpgradeProgress(data)) {
                lastMsgRaw = data;
            }

            try {
                JSONObject json = new JSONObject(rawResponse);
                // Status "6666" is reported right away as a 0x2263 response. The main-thread
                // handling below still runs for the same data.
                if (json.optString("status").equals("6666")) {
                    callback.onResponse(0x2263, rawResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The rest runs on the main thread. The local rawResponse shadows the field so that
            // this Runnable keeps its own copy of data.
            mainHandler.post(() -> {
                String rawResponse = data;
                try {
                    // Wakes any blocking query and clears the trade guard before routing, so both
                    // happen even on the early returns below.
                    responseReady.set(true);
                    resultText = rawResponse;
                    tradeSent = false;

                    // 蓝牙握手
                    if (lastCode == 1) {
                        connecting = false;

                        String statusCode = getStatusCode(rawResponse);
                        if (statusCode.equals("0") || posMode == POS_MODE_SERIAL_PORT) {
                            authFailed = false;
                            connected = true;
                            callback.onDeviceConnected(device);
                        } else {
                            authFailed = true;
                            bleManager.write("");
                        }
                        return;
                    }

                    // 密钥更新由 handleKeyUpdate 继续处理
                    if (lastCode == 0x2238 && getStatusCode(rawResponse).equals("00")
                            && getKeyType(rawResponse) != 19 && posType == POS_TYPE_LQ3530) {
                        return;
                    }

                    ProtocolCodec responseCodec = new ProtocolCodec();
                    if (!responseCodec.isResponse(rawResponse)) {
                        return;
                    }

                    // Any response ends the wait and cancels the pending 500 ms wipe, so parked
                    // entries survive to be replayed below.
                    waitingResponse = false;
                    pendingCode = 0x0000;
                    mainHandler.removeCallbacks(clearPendingTask);

                    if (lastCode == 0x2253) {
                        // The reported versions become appVersion and hwVersion for later
                        // FirmwareChecker checks.
                        parseAppVersion(rawResponse);
                    }

                    // Upgrade-progress responses are reported under 0x4011. During an
                    // upgrade, parked queries are replayed first, then parked commands, one per
                    // response. With nothing parked, a status other than "00" ends the upgrade,
                    // progress "100" sends the stored request one last time and ends it, and
                    // anything else sends the stored request again to continue.
                    if (responseCodec.isUpgradeProgress(rawResponse)) {
                        if (firmwareUpdating) {
                            if (pendingQueryCodes.size() != 0) {
                                sendCommand(pendingQueryCodes.get(0), null);
                                pendingQueryCodes.remove(0);
                                return;
                            }
                            if (pendingCommands.size() != 0) {
                                // Both lists are added together, so the map at index 0 is looked
                                // up with the code at index 0 before both heads are removed.
                                sendCommand(pendingCodes.get(0), pendingCommands.get(0).get(pendingCodes.get(0)));
                                pendingCommands.remove(0);
                                pendingCodes.remove(0);
                            } else if (!getStatusCode(rawResponse).equals("00")) {
                                firmwareUpdating = false;
                            } else if (StatusUtils.getProgress(rawResponse).equals("100")) {
                                sendCommand(0x4010, pendingUpdateJson);
                                firmwareUpdating = false;
                            } else {
                                sendCommand(0x4010, pendingUpdateJson);
                            }
                        }
                        callback.onResponse(0x4011, rawResponse);
                    } else if (lastCode == 0x6101) {
                        JSONObject oj = new JSONObject(rawResponse);
                        JSONObject ji = new JSONObject();
                        if (oj.optString("status").equals("00")) {
                            ji.put("status", "00");
                        } else {
                            ji.put("status", "01");
                        }
                        callback.onResponse(lastCode, ji.toString());
                    } else {
                        callback.onResponse(lastCode, rawResponse);

                        // In a Bluetooth upgrade, every ordinary response also resends the stored
                        // upgrade request. Otherwise the next parked entry is sent, but parked
                        // query codes are replayed here only when commands are parked too.
                        if (firmwareUpdating && posMode == POS_MODE_BLUETOOTH) {
                            sendCommand(0x4010, pendingUpdateJson);
                        } else if (pendingCommands.size() != 0) {
                            if (pendingQueryCodes.size() != 0) {
                                sendCommand(pendingQueryCodes.get(0), null);
                                pendingQueryCodes.remove(0);
                                return;
                            }
                            sendCommand(pendingCodes.get(0), pendingCommands.get(0).get(pendingCodes.get(0)));
                            pendingCommands.remove(0);
                            pendingCodes.remove(0);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // Runs on the calling thread and does not wait for the posted Runnable. Example: a
            // key_type 17 reply sends key_type 18 with encryptKey, an 18 reply sends 19 with
            // pinKey, and a 19 reply goes to the callback.
            if (lastCode == 0x2238 && getStatusCode(data).equals("00")
                    && getKeyType(data) != 19 && posType == POS_TYPE_LQ3530) {
                handleKeyUpdate(data);
            }
        }


    };
    /**
     * Receives complete frames from the Bluetooth FrameBuffer. For posType 6, while 0x4010 is the
     * last code, frames reach the page after a 150 ms delay.
     */
    public FrameBuffer.FrameListener frameListener = new FrameBuffer.FrameListener() {

        @Override
        public void onFrame(byte[] data, Object extra) {
            final String message = HexUtil.bytesToHex(data);
            // With sending set, frames skip the page and go to the callback raw, except during the
            // handshake (lastCode 1).
            if (sending && lastCode!=1) {
                callback.onResponse(lastCode, message);
            }else if (lastCode == 0x4010 && posType == 6){
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webBridge.callHandler("MsgFromJava", message);
                    }
                },150);
            }else {
                webBridge.callHandler("MsgFromJava", message);
            }
        }
    };
    // 串口监听器
    public UartClient.UartCallback uartListener = new UartClient.UartCallback() {
        @Override
        public void onData(String s) {
            BleLog.debug(logTag, "to MsgFromJava： " + s);
            rawResponse = s;
            if (sending){
                callback.onResponse(lastCode,s);
            }else {
                if (s.equals("timeout")){
                    try {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseReady.set(true);
                                    resultText = "{\"status\":\"03\",\"msg\":\"time out\"}";
                                    tradeSent = false;
                                    callback.onResponse(lastCode,"{\"status\":\"03\",\"msg\":\"time out\"}");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else if (s.equals("0")){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                responseReady.set(true);
                                resultText = "{\"status\":\"00\"}";
                                tradeSent = false;
                                callback.onResponse(lastCode,"{\"status\":\"00\"}");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }else  if (s.contains("zhSetTsk")){
                    // replaceAll removes every occurrence of the marker, and the callback runs on
                    // the listener's own thread rather than on mainHandler.
                    callback.onResponse(lastCode,s.replaceAll("zhSetTsk",""));
                }else if (s.contains("zhGetTsk")){
                    callback.onResponse(lastCode,s.replaceAll("zhGetTsk",""));
                }
                else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            webBridge.callHandler("MsgFromJava", s);
                        }
                    });
                }

            }
        }
    };

    /**
     * Each call sends the next key of the chain, which moves key_type from 17 to 18 to 19. Any
     * other key_type does nothing.
     */
    public final void handleKeyUpdate(String data) {
        sending = false; // 异步发送
        if (getKeyType(data) == 17){
            BleLog.info(logTag,"更新Encrypt密钥成功");
            sendCommand(0x2238,buildKeyJson(encryptKey,18));
        }else if (getKeyType(data) == 18){
            BleLog.info(logTag,"更新Pin密钥成功");
            sendCommand(0x2238,buildKeyJson(pinKey,19));
        }
    }




    /**
     * Only stores the configuration. Nothing connects until setListener and start have been
     * called.
     */
    public PosTerminal(Context context, int posMode, int posType, int initLevel,int usbVendorId) {
        this.context = context;
        this.posMode = posMode;
        this.posType = posType;
        this.initLevel = initLevel;
        this.usbVendorId = usbVendorId;
    }


    /**
     * 解析固件应用版本号
     * @param data
     */
    public final void parseFwVersion(String data){
        // If fw_hwversion is missing, appVersion has already been replaced while hwVersion keeps
        // its previous value.
        try {
            JSONObject _json = new JSONObject(data);
            appVersion = _json.getString("fw_swversion");
            hwVersion = _json.getString("fw_hwversion");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析应用版本号
     * @param data
     */
    public final void parseAppVersion(String data){
        // The same partial update applies here: a missing hw_version leaves the old hwVersion next
        // to the new appVersion.
        try {
            JSONObject json = new JSONObject(data);
            appVersion = json.getString("app_version");
            hwVersion = json.getString("hw_version");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The POS_MODE_* values match the numbers documented on posMode. posType 6 is compared as a
     * bare literal elsewhere in this class.
     */
    private static final int POS_MODE_BLUETOOTH = 0;
    private static final int POS_MODE_SERIAL_PORT = 2;
    private static final int POS_MODE_USB = 10;
    private static final int POS_TYPE_PX6 = 4;
    private static final int POS_TYPE_LQ3530 = 9;
}
