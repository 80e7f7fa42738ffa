/*
 * Process-wide facade over classic Bluetooth scanning, connecting and command exchange.
 * initBlueClassicCtrl builds the scan, connection and order helpers from a Context and must run
 * before any other instance method, since the helpers start null and every method delegates
 * straight to one of them. A working order is init, set the scan and connect listeners, scan,
 * connect, send commands, then disconnect and unRegisterReceive.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3;

import android.content.Context;

import com.dalvonor.mpos.porting.dynamic.bluetooth3.internal.ClassicBTConInternal;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.internal.ClassicBTOrderInternal;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.internal.ClassicBTScanInternal;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth3.listener.ClassicBTScanListener;
import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;

public class ClassicBTCtrl {

    private volatile static ClassicBTCtrl mInstance;

    private ClassicBTConInternal mBlueConnectInternal = null;
    private ClassicBTScanInternal mBlueScanInternal = null;
    private ClassicBTOrderInternal mBlueOrderInternal = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip the lock.
     */
    public static ClassicBTCtrl getInstance() {
        if (mInstance == null) {
            synchronized (ClassicBTCtrl.class) {
                if (mInstance == null) {
                    mInstance = new ClassicBTCtrl();
                }
            }
        }
        return mInstance;
    }

    public void StopCancelTrans() {
            mBlueOrderInternal.StopCancelTrans();

    }
    /**
     * Stops a running scan first so discovery is not active during the link attempt; the call
     * blocks until the connection helper has finished its retries and notified its listener.
     */
    public void connectDevice(final String macAddress, final long connectPeriod) {

        if(mBlueScanInternal.isScanning()){
            mBlueScanInternal.scanBlueClassicDevices(false);
        }
        mBlueConnectInternal.connectDevice(macAddress, connectPeriod);

    }

    public void disconnectDevice() {
        mBlueConnectInternal.disconnectDevice();
    }

    public DcBlueDevice getConnectBlueDev() {
        return mBlueConnectInternal.getConnectBlueDev();
    }

    /**
     * Calling this again replaces all three helpers with fresh ones bound to the new context.
     */
    public void initBlueClassicCtrl(Context context) {
        mBlueConnectInternal = new ClassicBTConInternal(context);
        mBlueScanInternal = new ClassicBTScanInternal(context);
        mBlueOrderInternal = new ClassicBTOrderInternal(context);
    }

    public void scanBlueClassicDevices(boolean enable, int time) {
        mBlueScanInternal.scanBlueClassicDevices(enable, time);
    }

    public void scanBlueClassicDevices(boolean enable) {
        mBlueScanInternal.scanBlueClassicDevices(enable);
    }

    public void sendCancelOrder(byte[] orderByte, int timeOut){
        mBlueOrderInternal.sendCancelOrder(orderByte,timeOut);
    }

    public byte[] sendOrder(byte[] orderByte, int timeOut){
        return mBlueOrderInternal.sendOrder(orderByte,timeOut);
    }
    /**
     * Uses a fixed timeout of 30, in whatever unit ConnectDevice.sendData takes.
     */
    public byte[] sendOrder(byte[] orderByte){
        return mBlueOrderInternal.sendOrder(orderByte,30);
    }
    public byte[] sendOrderUpdateFirmware(byte[] orderByte,int time){
        return mBlueOrderInternal.sendOrderUpdateFirmware(orderByte, time);
    }

    public void setConnectListener(ClassicBTConnectListener connectListener) {
        mBlueConnectInternal.setConnectListener(connectListener);
    }

    public void setScanListener(ClassicBTScanListener scanListener) {
        mBlueScanInternal.setScanListener(scanListener);
    }


    /**
     * Unregisters the scan and connection receivers; the connection side also stops its background
     * handler thread.
     */
    public void unRegisterReceive() {
        mBlueScanInternal.unregisterScanReceiver();
        mBlueConnectInternal.unregisterConnectReceiver();
    }
}
