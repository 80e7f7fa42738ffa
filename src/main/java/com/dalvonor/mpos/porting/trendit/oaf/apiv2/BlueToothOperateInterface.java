package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.org.scf4a.Event;

/**
 * Implemented by BlueToothAPI. APIProxy.getBlueTooth returns it with a BlueToothOperateListener
 * attached, or null.
 */
public interface BlueToothOperateInterface
{
	/**
	* Connect the BlueTooth Device
	*
	* @param sMac BlueTooth Device MAC address
	*/
	void requestConnectBlueTooth(Event.ConnectType aType,
                                 String sMac,
                                 Event.ConnectMachine aMachine);


	boolean requestBlueToothConnectedState();


	void requestDisConnectBlueTooth(Event.ConnectType aConnectType);


	void requestStartScannerBlueTooth();

/*
	* Cancel search blueTooth devices
*/
	void requestStopScannerBlueTooth();
}
