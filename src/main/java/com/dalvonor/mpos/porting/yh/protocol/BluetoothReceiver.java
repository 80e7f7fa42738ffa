/*
 * Turns Bluetooth broadcasts into delegate calls. A found device goes to the ProtocolUtil
 * delegate's onScannerResult. An ACL disconnect closes the connector from ProtocolUtil.getInstance
 * before onDeviceDisConnected is called.
 */
package com.dalvonor.mpos.porting.yh.protocol;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class BluetoothReceiver extends BroadcastReceiver
{
    private ProtocolUtil manager;

    public BluetoothReceiver(ProtocolUtil manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("android.bluetooth.device.action.FOUND".equals(action))
        {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            ProtocolUtil.getDelegate(manager).onScannerResult(device);
        }

        else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action))
        {
            Log.d("BluetoothKLPay", "蓝牙断开连接");
            // getInstance returns the static connectedManager, so this disconnects whichever
            // connector is stored there.
            ProtocolUtil.getInstance().disconnect();
            ProtocolUtil.getDelegate(manager).onDeviceDisConnected();
        }
    }
}
