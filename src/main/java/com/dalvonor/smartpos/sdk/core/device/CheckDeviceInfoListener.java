package com.dalvonor.smartpos.sdk.core.device;

import com.dalvonor.mpos.porting.MPOSException;

/**
 * Result of DeviceControllerService.checkDeviceInfo: whether a driver was found for the device name.
 */
public interface CheckDeviceInfoListener {

	void onCheckDeviceInfoFailed(MPOSException callbackError);

	void onCheckDeviceInfoSuccess();
}
