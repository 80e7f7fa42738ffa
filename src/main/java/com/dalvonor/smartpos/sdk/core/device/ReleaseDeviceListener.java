package com.dalvonor.smartpos.sdk.core.device;

/**
 * Result of DeviceControllerService.releaseDevice.
 */
public interface ReleaseDeviceListener {

	void onReleaseDeviceFail();

	void onReleaseDeviceSuccess();
}
