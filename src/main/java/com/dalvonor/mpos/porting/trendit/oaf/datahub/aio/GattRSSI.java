/*
 * Asks for the remote signal strength through the BluetoothGatt set by setBluetoothGatt; the
 * reading arrives through the GATT callback, not as a return value.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;

public class GattRSSI implements RSSI {
    private BluetoothGatt mBluetoothGatt;

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void getRSSI() {
        mBluetoothGatt.readRemoteRssi();
    }

}
