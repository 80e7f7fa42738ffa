package com.dalvonor.mpos.porting.dynamic.listener;

import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;

/**
 * DCBlueManager reports newstate 1 once per newly listed device, and 0 or 2 with a null device.
 */
public interface BlueStateListener {

	/**
	 * scan state <br>
	 * 0 : scan finish <br>
	 * 1 : device found <br>
	 * 2 : scan timeout <br>
	 * 
	 * @param newstate
	 *            scan state
	 * @param bluetoothDevice
	 *            the found device, or null
	 */	
	void scanDeviceState(int newstate, DcBlueDevice bluetoothDevice);

	/**
	 * connect state <br>
	 * 0 : connect failed or timeout<br>
	 * 1 : connected<br>
	 * 2 : disconnected<br>
	 * 
	 * @param newstate
	 *            connect state
	 * @param bluetoothDevice
	 *            the device
	 */
	void conDeviceState(int newstate, DcBlueDevice bluetoothDevice);

	void deviceNoConnect();

}
