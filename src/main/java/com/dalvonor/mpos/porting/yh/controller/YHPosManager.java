/*
 * Turns app requests into device command frames and sends them over the shared Bluetooth
 * connector. sharedInstance must run first, because it creates the singleton together with the
 * static connector and ProtocolUtil object that the connection, scan and delegate methods use.
 * Command methods wrap their arguments as tagged packets with CommandDispatchHandler.buildPacket
 * and join them with concat. They then wrap the result with buildFrame and a CommandCode, and pass
 * the frame to SdkManager, which installs the handler for the reply. Results come back later
 * through the listener passed in or the delegate set with setPosManagerDelegate.
 */
package com.dalvonor.mpos.porting.yh.controller;

import android.content.Context;
import android.os.SystemClock;

import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.bluetooth.BluetoothConnector;
import com.dalvonor.mpos.porting.yh.command.CommandCode;
import com.dalvonor.mpos.porting.yh.protocol.ProtocolUtil;
import com.dalvonor.mpos.porting.yh.callback.PosManagerDelegate;
import com.dalvonor.mpos.porting.yh.dispatch.CommandDispatchHandler;
import com.dalvonor.mpos.porting.yh.dispatch.ResponseDispatcher;
import com.dalvonor.mpos.porting.yh.dispatch.RsaKeyManager;
import com.dalvonor.mpos.porting.yh.dispatch.SdkManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YHPosManager {

    private static boolean make = true;

    private static volatile YHPosManager posManager;

    private PosManagerDelegate posManagerDelegate;

    /**
     * Shared connector. getDeviceSn and loadKey send through it directly, while the other command
     * methods pass ProtocolUtil.getInstance() to SdkManager.
     */
    private static BluetoothConnector bluetoothLeService;

    private static ProtocolUtil yhBluetoothManage;

    private YHPosManager() {
    }

    /**
     * Double-checked locking creates the instance once. The context is used only on that first
     * call, and ProtocolUtil.connectedManager is pointed at the same connector this manager holds.
     */
    public static YHPosManager sharedInstance(Context context) {
        if (null == posManager) {
            synchronized (YHPosManager.class) {
                if (null == posManager) {
                    make = true;
                    posManager = new YHPosManager();
                    bluetoothLeService = BluetoothConnector.getInstance();
                    yhBluetoothManage = new ProtocolUtil(context);
                    ProtocolUtil.connectedManager = bluetoothLeService;
                }
            }
        }
        return posManager;
    }

    /**
     * Converts the hex string to bytes and sends them under tag 0x01 as a CALCULATE_MAC frame,
     * then always returns null. The MAC arrives later through the ResponseHandler that
     * sendForResult installs.
     */
    public String calcMAC(String byteData) {

        byte[] bytes = ProtocolUtil.hexToBytes(byteData);
        byte[] xlongData = CommandDispatchHandler.buildPacket(bytes, bytes.length, (byte) 0x01);
        byte[] b = CommandDispatchHandler.concat(xlongData, null);

        byte[] frame = CommandDispatchHandler.buildFrame(b, CommandCode.CALCULATE_MAC);

        SdkManager.getInstance().sendForResult(frame, ProtocolUtil.getInstance());
        return null;
    }

    public void cancelTrade() {
        byte[] b = CommandDispatchHandler.buildFrame(null, CommandCode.CANCEL_TRADE);
        SdkManager.getInstance().sendCommand(b, ProtocolUtil.getInstance());

    }

    public void connectBluetoothDevice(String macAddress, ConnectDeviceListener connectListener) {
        yhBluetoothManage.connect(macAddress, bluetoothLeService, connectListener);
    }

    public void disconnectDevice() {
        bluetoothLeService.disconnect();
        // Blocks the calling thread for 550 ms after the disconnect request, so a call from the
        // main thread stalls it for that long.
        SystemClock.sleep(550);
    }

    public void getCardNumber(int timeoutSend) {

        // The timeout is given in milliseconds and sent as whole seconds in one byte. For example,
        // 30000 becomes 30, and the fraction is dropped, so 1500 becomes 1.
        byte[] xlongData = CommandDispatchHandler.buildPacket(new byte[]{(byte) (timeoutSend / 1000)}, 1, (byte) 0x01);
        byte[] b = CommandDispatchHandler.concat(xlongData, null);
        byte[] frame = CommandDispatchHandler.buildFrame(b, CommandCode.CARD_NUMBER);
        SdkManager.getInstance().sendCommand(frame, ProtocolUtil.getInstance());

    }

    public void getDeviceSn(){
        byte[] sb = CommandDispatchHandler.buildFrame(null, CommandCode.DEVICE_INFO_MARK);
        SdkManager.getInstance().sendCommand(sb, bluetoothLeService);
    }

    public boolean isConnected() {
        return bluetoothLeService.isConnected();
    }

    /**
     * Unmatched key types keep the default 0, the same code as MASTER_KEY. A null keyType throws
     * NullPointerException at the first equals.
     */
    public void loadKey(KeyType keyType, byte[] tpkKey, byte[] tpkCheckValue) {
        int keyTypeNum = 0;

        if (keyType.equals(KeyType.MASTER_KEY)) {
            keyTypeNum = 0;
        } else if (keyType.equals(KeyType.PIN_KEY)) {
            keyTypeNum = 1;
        } else if (keyType.equals(KeyType.MAC_KEY)) {
            keyTypeNum = 2;
        } else if (keyType.equals(KeyType.TDK_KEY)) {
            keyTypeNum = 3;
        }

        // Tags 0x01, 0x02 and 0x03 carry the key type, the key bytes and the check value, each
        // joined onto the bytes built before it.
        byte[] xlongData = CommandDispatchHandler.buildPacket(new byte[]{(byte) keyTypeNum}, 1, (byte) 0x01);
        byte[] b = CommandDispatchHandler.concat(xlongData, null);

        byte[] xlongDatas = CommandDispatchHandler.buildPacket(tpkKey, tpkKey.length, (byte) 0x02);
        byte[] bs = CommandDispatchHandler.concat(xlongDatas, b);

        byte[] xlongDatass = CommandDispatchHandler.buildPacket(tpkCheckValue, tpkCheckValue.length, (byte) 0x03);
        byte[] bss = CommandDispatchHandler.concat(xlongDatass, bs);

        byte[] frame = CommandDispatchHandler.buildFrame(bss, CommandCode.LOAD_KEY);
        SdkManager.getInstance().sendCommand(frame, bluetoothLeService);
    }

    public void readCard(long transInstruction, int timeoutSend, ReadCardListener readCardListener) {

        // The timeout is converted from milliseconds to seconds and sent with length 2 under tag
        // 0x01; for example, 60000 is sent as 60.
        byte[] xlongData = CommandDispatchHandler.buildPacket(CommandDispatchHandler.toBytes(timeoutSend / 1000), 2, (byte) 0x01);
        byte[] b = CommandDispatchHandler.concat(xlongData, null); // Time01

        String transCodeStr = Long.toString(transInstruction);
        xlongData = CommandDispatchHandler.buildPacket(transCodeStr.getBytes(), transCodeStr.getBytes().length, (byte) 0x02);
        byte[] cs = CommandDispatchHandler.concat(xlongData, b); // Transaction code

        // public key
        if (null == ProtocolUtil.keyProvider) {
            // The key pair is generated on the first read and kept in the static
            // ProtocolUtil.keyProvider, so later reads send the same public key under tag 0x03.
            ProtocolUtil.keyProvider = new RsaKeyManager();
            ProtocolUtil.keyProvider.generateKeys();
        }

        xlongData = CommandDispatchHandler.buildPacket(ProtocolUtil.keyProvider.getPublicKeyBytes(), ProtocolUtil.keyProvider.getPublicKeyBytes().length, (byte) 0x03);
        byte[] ds = CommandDispatchHandler.concat(xlongData, cs); // public key

        // Tag 0x04 carries the current local time as 14 ASCII digits in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String timeStamp = simpleDateFormat.format(new Date());

        xlongData = CommandDispatchHandler.buildPacket(timeStamp.getBytes(), timeStamp.getBytes().length, (byte) 0x04);
        byte[] b1 = CommandDispatchHandler.concat(xlongData, ds); // current time

        byte[] ms = CommandDispatchHandler.buildFrame(b1, CommandCode.READ_CARD);

        // The listener goes to the ReadCardHandler that sendReadCard installs before the frame is
        // written.
        SdkManager.getInstance().sendReadCard(ms, ProtocolUtil.getInstance(), readCardListener);

    }

    public void scanBlueDevice(int duration) {
        yhBluetoothManage.startScan(duration);
    }

    /**
     * Passes the same delegate to the protocol object, ResponseDispatcher and the connector, so
     * all three report to one callback target. Calling this again replaces the delegate in all
     * three.
     */
    public void setPosManagerDelegate(PosManagerDelegate posManagerDelegate) {
        this.posManagerDelegate = posManagerDelegate;

        yhBluetoothManage.setDelegate(posManagerDelegate);

        ResponseDispatcher.getInstance().setDelegate(posManagerDelegate);

        bluetoothLeService.setDelegate(posManagerDelegate);
    }

    public void startInputPin(long transCode, int timeoutSend, String pinLength, InputPinListener inputPinListener) {

        // Unlike readCard, timeoutSend is sent here without division by 1000, as a field of length
        // 2 under tag 0x01.
        byte[] xlongData = CommandDispatchHandler.buildPacket(CommandDispatchHandler.toBytes(timeoutSend), 2, (byte) 0x01);
        byte[] b = CommandDispatchHandler.concat(xlongData, null); // Time01

        String transCodeStr = Long.toString(transCode);
        xlongData = CommandDispatchHandler.buildPacket(transCodeStr.getBytes(), transCodeStr.getBytes().length, (byte) 0x02);
        byte[] cs = CommandDispatchHandler.concat(xlongData, b); // Transaction code

        // Tag 0x03 carries pinLength as the bytes of its characters in the platform default
        // charset, not as a number; for example, "6" is one byte.
        byte[] pinLen = pinLength.getBytes();

        byte[] xlongDataH = CommandDispatchHandler.buildPacket(pinLen, pinLen.length, (byte) 0x03);
        byte[] bs = CommandDispatchHandler.concat(xlongDataH, cs);

        byte[] ms = CommandDispatchHandler.buildFrame(bs, CommandCode.INPUT_FROM_KB);

        SdkManager.getInstance().sendInputPin(ms, ProtocolUtil.getInstance(), inputPinListener);

    }

    public void stopIcDeal() {
        // Sent with no payload. ResponseDispatcher.dispatchStopIcDeal parses replies that carry
        // this command code.
        byte[] b = CommandDispatchHandler.buildFrame(null, CommandCode.SOTP_IC_DEAL);
        SdkManager.getInstance().sendCommand(b, ProtocolUtil.getInstance());
    }

    public void stopScan() {
        yhBluetoothManage.stopDiscoveryIfNeeded();
    }
}
