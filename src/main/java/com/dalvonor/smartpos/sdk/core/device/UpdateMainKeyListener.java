package com.dalvonor.smartpos.sdk.core.device;

/**
 * Result of DeviceControllerService.updateMainKey.
 */
public interface UpdateMainKeyListener {

	void onUpdateMainKeyFail();

	void onUpdateMainKeySuccess();
}
