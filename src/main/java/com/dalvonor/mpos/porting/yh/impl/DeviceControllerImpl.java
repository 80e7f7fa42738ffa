/*
 * Wraps the YHPosManager reader driver so that several of its asynchronous calls behave as
 * blocking ones. init registers this singleton as the driver's delegate, so the driver's callbacks
 * land in fields that the request methods read back. getDeviceInfo and calcMAC poll their field,
 * while loadKey and cancelReadCard sleep for a fixed half second and then read a flag. init must
 * run before any other request, since every request goes through yhPosManager. Callbacks with no
 * blocking counterpart are left empty.
 */
package com.dalvonor.mpos.porting.yh.impl;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.ReadCardListener;
import com.dalvonor.mpos.porting.yh.callback.PosManagerDelegate;
import com.dalvonor.mpos.porting.yh.controller.YHPosManager;

public class DeviceControllerImpl implements DeviceController, PosManagerDelegate

{

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTED = 1;
    /**
     * Volatile so that threads reading the instance without the lock see the object built inside
     * the lock in getInstance fully constructed.
     */
    private static volatile DeviceControllerImpl singleton = null;
    /**
     * These flags are cleared before each request, written by delegate callbacks and read after a
     * fixed wait. If a callback has not arrived by then, false is returned.
     */
    private boolean isLoadKeySuc = false;
    private boolean isICTraSuc = false;
    /**
     * This is true after onDeviceConnected and false after onDeviceDisConnected. disconnectDevice
     * reports success when it is false at the moment of reading.
     */
    private boolean isDisconnectDevice = false;
    private YHPosManager yhPosManager;
    private volatile DeviceInfo mDeviceInfo;
    private volatile String mMac;

    private DeviceControllerImpl() {
    }


    public static DeviceControllerImpl getInstance() {
        if (singleton == null) {
            synchronized (DeviceControllerImpl.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (singleton == null) {
                    singleton = new DeviceControllerImpl();
                }
            }
        }
        return singleton;
    }

    @Override
    public boolean init(Context context) {
        Log.e("kqBle","init xxxxx------>"+Thread.currentThread().getName());
        // Registering as delegate is what routes the device info, key-load, MAC and connection
        // callbacks into this object's fields.
        yhPosManager = YHPosManager.sharedInstance(context);
        yhPosManager.setPosManagerDelegate(this);
        return true;
    }

    @Override
    public boolean finish() {
        return true;
    }


    @Override
    public void connectDevice(String deviceNo, ConnectDeviceListener listener) {

        yhPosManager.connectBluetoothDevice(deviceNo, listener);
    }

    @Override
    public boolean disconnectDevice() {

        yhPosManager.disconnectDevice();
        return !isDisconnectDevice;
    }

    @Override
    public DeviceInfo getDeviceInfo() {

        // Cleared first so that a value left from an earlier call is not returned; null comes back
        // if no callback arrives in time.
        mDeviceInfo = null;
        yhPosManager.getDeviceSn();
        // wait up to about one second for the device info callback
        for (int i = 0; i < 200; i++) {
            if (mDeviceInfo != null)
                break;
            SystemClock.sleep(5);
        }
        return mDeviceInfo;
    }


    @Override
    public void onGetDeviceInfo(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
    }


    @Override
    public boolean loadKey(KeyType keyType, byte[] updateMka, byte[] updateMwk) {
        // The result is whatever callbackLoadKeyState has set within the 500 ms wait; a callback
        // arriving later does not change what this call returns.
        isLoadKeySuc = false;
        yhPosManager.loadKey(keyType, updateMka, updateMwk);
        SystemClock.sleep(500);
        return isLoadKeySuc;
    }

    @Override
    public void readCard(long amount, int timeout, ReadCardListener listener) {

        yhPosManager.readCard(amount, timeout, listener);
    }

    @Override
    public boolean cancelReadCard() {

        // The result is true only if onICtrade(true) arrives during the 500 ms wait after
        // stopIcDeal is sent.
        isICTraSuc = false;
        yhPosManager.stopIcDeal();
        SystemClock.sleep(500);
        return isICTraSuc;
    }

    @Override
    public void startInputPin(long amt, int timeout, String pan, final InputPinListener listener) {
        yhPosManager.startInputPin(amt, timeout, pan, listener);
    }

    @Override
    public String calcMAC(String data) {
        // Uses the same polling as getDeviceInfo, up to 200 checks 5 ms apart, and returns null
        // when onGetCalcMacResult has not supplied a result.
        mMac = null;
        yhPosManager.calcMAC(data);
        for (int i = 0; i < 200; i++) {
            if (mMac != null)
                break;
            SystemClock.sleep(5);
        }
        return mMac;
    }

    /**
     * Driver callbacks with empty bodies here and below discard what the driver reports.
     */
    @Override
    public void onScannerResult(BluetoothDevice device) {

    }


    @Override
    public void onCancelReadCard() {

    }


    @Override
    public void onDeviceConnected() {
        isDisconnectDevice = true;
    }

    @Override
    public void onDeviceDisConnected() {
        isDisconnectDevice = false;
    }

    @Override
    public void onReceiveErrorCode(int type, String code) {

    }

    @Override
    public void onDetachedIC() {

    }

    @Override
    public void onGetBatchFlow(String batchNo, String flow) {

    }

    @Override
    public void onBatchFlow() {

    }

    @Override
    public void onGetReadInputInfo(String state) {

    }


    @Override
    public void callbackLoadKeyState(int state) {
        // Only state 0 counts as success; any other value clears the flag.
        if (state == 0)
            isLoadKeySuc = true;
        else
            isLoadKeySuc = false;
    }

    @Override
    public void onAddPublicKeySuccess() {

    }

    @Override
    public void onDelPublicKeySuccess() {

    }

    @Override
    public void onAddAidSuccess() {

    }

    @Override
    public void onDelAidSuccess() {

    }

    @Override
    public void onGetReadCardInfo(CardInfo cardInfo) {

    }

    @Override
    public void onICtrade(boolean state) {
        // Holds the outcome that cancelReadCard reads after its wait.
        isICTraSuc = state;
    }

    @Override
    public void onGetCalcMacResult(String result) {
        mMac = result;
    }

    @Override
    public void onUpdateWorkingKeySuccess() {

    }


    @Override
    public void onCardNumber(String pan) {

    }

    @Override
    public void stopIcDeal() {

    }







}
