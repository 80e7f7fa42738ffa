/*
 * Implements DeviceController as a lazy singleton that forwards each call to one DCSwiperCtrl. The
 * controller is created without a context, and init supplies one later. Card reading, PIN entry,
 * MAC calculation, key loading, connecting and disconnecting are delegated directly, with both
 * timeouts divided by 1000 on the way.
 */
package com.dalvonor.mpos.porting.dynamic.impl;

import android.content.Context;

import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.ReadCardListener;

public class DeviceControllerImpl implements DeviceController {

    private static volatile DeviceController deviceController;
    private DCSwiperCtrl controller;

    private DeviceControllerImpl() {
        // This is a separate DCSwiperCtrl from the one DCSwiperScan builds, and it receives its
        // context only through init.
        controller = new DCSwiperCtrl();
    }

    public static DeviceController getInstance() {
        if (deviceController == null) {
            synchronized (DeviceControllerImpl.class) {
                if (deviceController == null) {
                    deviceController = new DeviceControllerImpl();
                }
            }
        }
        return deviceController;
    }

    @Override
    public String calcMAC(String data) throws MPOSException {
        return controller.calcMac(data);
    }

    @Override
    public boolean cancelReadCard() {
        // Cancelling a card read is done by resetting the reader, and the controller's boolean
        // result is returned as is.
        return controller.ResetPos();
    }

    @Override
    public void connectDevice(String name, ConnectDeviceListener listener) {
        controller.connectDeviceKY(name, listener);
    }

    @Override
    public boolean disconnectDevice() {
        return controller.disconnectDevice();
    }

    @Override
    public boolean finish() {
        // Unlike DCSwiperScan's reset, this keeps the singleton, so later getInstance calls return
        // this object with the same controller; the result is always true.
        controller.resetSwiperController();
        return true;
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return controller.getDeviceInfo();
    }

    @Override
    public boolean init(Context context) {
        // A null context returns false without touching the controller; any other context is
        // passed on and true is returned regardless of what the controller does with it.
        if (context == null) return false;
        controller.init(context);
        return true;
    }

    @Override
    public boolean loadKey(KeyType keytype, byte[] Mk_SK, byte[] checkValue) {
        return controller.loadKey(keytype, Mk_SK, checkValue);
    }

    @Override
    public void readCard(long amount, int timeOut, ReadCardListener listener) {
        // The amount is passed as its plain decimal string, e.g. 1234 becomes "1234", with no
        // padding or unit conversion. The timeout comes in milliseconds and the reader takes seconds.
        controller.startSwiper("" + amount, timeOut / 1000, listener);
    }

    @Override
    public void startInputPin(long amount, int timeOut, String cardSN, InputPinListener listener) {
        // Integer division truncates: 1500 becomes 1 and anything under 1000 becomes 0. The amount
        // stays a long here, unlike the string form readCard passes.
        controller.getPinBlock(amount, timeOut / 1000, cardSN, listener);
    }
}
