package com.dalvonor.smartpos.sdk.core.device;

import com.dalvonor.mpos.porting.KeyType;

/**
 * Result of DeviceControllerService.updateWorkingKey; a failure names the first key that failed.
 */
public interface UpdateWorkingKeyListener {

	void onUpdateWorkingKeyFail(KeyType keyType);

	void onUpdateWorkingKeySuccess();
}
