package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import android.bluetooth.BluetoothDevice;

/**
 * Attached by APIProxy.getBlueTooth. The no-argument getter passes null instead.
 */
public interface BlueToothOperateListener {
	/**
	 * called with a discovered device
	 */
	void onReceiveDiscoveredDevice(BluetoothDevice aBlueToothDevice);


	/**
	 * device has connected;
	 */
	void onReceiveDeviceConnected();
	/**
	 * device is disconnected;
	 */
	void onReceiveDeviceDisConnected();


}
