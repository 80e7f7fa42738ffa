/*
 * Receives Bluetooth events from the default EventBus on the main thread and passes scan results,
 * connection and disconnection to the listener given to setCallback. While no listener is set,
 * events are dropped. Connecting events are subscribed but handled by an empty method.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.oaf.apiv2.BlueToothOperateListener;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlueToothAPICallBack {
    private BlueToothOperateListener callback = null;

    public BlueToothAPICallBack() {
    }

    public void setCallback(BlueToothOperateListener callback) {
        this.callback = callback;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.BackScanResult scanResult) {
        if (this.callback != null) {
            // Only the device from the scan result is passed on.
            this.callback.onReceiveDiscoveredDevice(scanResult.getDevice());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.Disconnected event) {
        if (this.callback != null) {
            this.callback.onReceiveDeviceDisConnected();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.Connecting event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Event.BTConnected event) {
        if (this.callback != null) {
            this.callback.onReceiveDeviceConnected();
        }

    }
}
