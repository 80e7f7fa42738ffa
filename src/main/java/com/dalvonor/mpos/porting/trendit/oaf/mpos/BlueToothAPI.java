/*
 * Turns Bluetooth requests into events on the default EventBus (connect, disconnect, start and
 * stop scanning) and reads the connection state from ConnSession. Results come back through one
 * static BlueToothAPICallBack shared by every instance; the constructor creates it once and
 * registers it, and setCallback hands it the listener that receives scan, connect and disconnect
 * notifications. Passing null to setCallback unregisters the shared callback, and a later non-null
 * setCallback registers it again.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.oaf.apiv2.BlueToothOperateInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.BlueToothOperateListener;
import com.dalvonor.mpos.porting.trendit.org.scf4a.ConnSession;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import org.greenrobot.eventbus.EventBus;

public class BlueToothAPI implements BlueToothOperateInterface {
    /**
     * Static, so every BlueToothAPI instance delivers to whichever listener was set last.
     */
    private static BlueToothAPICallBack blueToothAPICallBack = null;

    public BlueToothAPI() {
        if (blueToothAPICallBack == null) {
            blueToothAPICallBack = new BlueToothAPICallBack();
        }

        // The isRegistered check keeps a second instance from registering the shared callback
        // twice.
        if (!EventBus.getDefault().isRegistered(blueToothAPICallBack)) {
            EventBus.getDefault().register(blueToothAPICallBack);
        }

    }

    public static void unRegister() {
        EventBus.getDefault().unregister(blueToothAPICallBack);
    }

    @Override
    public boolean requestBlueToothConnectedState() {
        return ConnSession.getInstance().isConnected();
    }

    @Override
    public void requestConnectBlueTooth(Event.ConnectType connectType, String name, Event.ConnectMachine connectMachine) {
        if (Event.ConnectType.BLE == connectType) {
            // BLE connects pass true as the third argument, every other type passes false.
            EventBus.getDefault().post(new Event.Connect(name, connectType, true));
        } else {
            // every non-BLE type connects over SPP
            EventBus.getDefault().post(new Event.Connect(name, Event.ConnectType.SPP, false));
        }
    }

    /**
     * 断开蓝牙设备
     *
     * @param connectType
     */
    @Override
    public void requestDisConnectBlueTooth(Event.ConnectType connectType) {
        // Types other than BLE and SPP post no event.
        if (Event.ConnectType.BLE == connectType) {
            EventBus.getDefault().post(new Event.DisConnect(connectType));
        } else if (Event.ConnectType.SPP == connectType) {
            EventBus.getDefault().post(new Event.DisConnect(connectType));
        }
    }

    @Override
    public void requestStartScannerBlueTooth() {
        EventBus.getDefault().post(new Event.StartScanner());
    }

    @Override
    public void requestStopScannerBlueTooth() {
        EventBus.getDefault().post(new Event.StopScanner());
    }

    public void setCallback(BlueToothOperateListener operateListener) {
        if (operateListener == null) {
            unRegister();
        } else {
            blueToothAPICallBack.setCallback(operateListener);
            // Registration is repeated here because an earlier setCallback(null) may have
            // unregistered the callback.
            if (!EventBus.getDefault().isRegistered(blueToothAPICallBack)) {
                EventBus.getDefault().register(blueToothAPICallBack);
            }
        }
    }
}
