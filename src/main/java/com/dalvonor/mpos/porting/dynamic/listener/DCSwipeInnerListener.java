package com.dalvonor.mpos.porting.dynamic.listener;

import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;

import java.util.List;

/**
 * this Listener for blue tooth scan , connect , refresh device list<br>
 */
public interface DCSwipeInnerListener {

	/**
	 * when starting scan
	 */
	public void onDeviceScanning();

	/**
	 * when scan stopped,list contain all available device
	 */
	public void onDeviceScanStopped();

	/**
	 * when the device list is refreshed
	 */
	public void onDeviceListRefresh(List<DcBlueDevice> bluetoothDevice);
}
