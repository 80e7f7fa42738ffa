package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.oaf.device.HWVer;
import com.dalvonor.mpos.porting.trendit.oaf.device.UpdateProgress;

/**
 * Attached to DeviceAPI by APIProxy.getDevice. That getter has no overload without a callback, so
 * the caller always chooses what is set, null included. Each onReceive method here answers the
 * request named in its comment.
 */
public interface CallBackDeviceInterface {
	/***
	 * device power callback
	 */
	void onReceiveBatteryState(int status, double aBatteryPercent);

	/**
	 * requestDeviceInfo callback
	 */
	void onReceiveDeviceInfo(HWVer aVer);


	/**
	 * requestCloseDevice callback
	 */
	void onReceiveCloseDevice(int aResult);

	/**
	 * requestGetDeviceSn callback, get Mpos sn NO
	 */
	void onReceiveGetSn(int aResult, String aStrSn);

	/**
	 * requestSetSn callback, set Mpos sn NO
	 *
	 */
	void onReceiveSetSn(int aResult);
	/**
	 * RequestBTMacAddressAndName callback
	 */
	void onReceiveBleAddressAndName(String aStrBlueMac, String aStrBlueName);
	/**
	 * SetBleMac Ble mac
	 */
	void onReceiveSetBleMac(int aResult);
	/**
	 * SetBleName Ble name
	 */
	void onReceiveSetBleName(int aResult);
	/**
	 * SetPSAM Set psam
	 */
	void onReceiveSetPsam(int aResult);
	/**
	 * requestMposBackMain
	 */
	void onReceiveMposBackMain(int aResult);
	/**
	 * RequestMposReset
	 */
	void onReceiveMposReset(int aResult);

	/**
	 * event callback with  Request random data
	 */
	void onReceiveRondom(byte[] aResult);
	/***
	 * RequestDevQRCode
	 * DevQRCode
	 **/
	void onReceiveDevQrcode(int aResult);


	/**
	 * OTA update status callback
	 */
	void onOTAUpdateStatus(int aStatus);
	/**
	 * OTA update progress
	 */
	void onReceiveOTAProgress(UpdateProgress aUpdatePer);

}
