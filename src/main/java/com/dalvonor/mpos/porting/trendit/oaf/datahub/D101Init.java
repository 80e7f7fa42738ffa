/*
 * Wraps a GattRSSI for one BLE link: setRssi hands it the GATT carried by a BLEInit event, and
 * BluetoothGatt events posted on EventBus reach initD101ota on the main thread.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub;

import android.bluetooth.BluetoothGatt;

import com.dalvonor.mpos.porting.trendit.oaf.datahub.aio.GattRSSI;
import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class D101Init {
    private GattRSSI rssi = new GattRSSI();

    public void initD101ota(BluetoothGatt gatt) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BluetoothGatt gatt) {
        initD101ota(gatt);
    }

    public GattRSSI getRssi() {
        return rssi;
    }

    public void setRssi(Event.BLEInit event) {
        rssi.setBluetoothGatt(event.getBluetoothGatt());
    }
}
