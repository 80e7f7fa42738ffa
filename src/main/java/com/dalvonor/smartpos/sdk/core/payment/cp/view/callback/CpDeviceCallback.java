/*
 * Callback that receives device information as DeviceInfoData or a device error as MPOSException.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;

public interface CpDeviceCallback {
    void onDeviceInfo(DeviceInfoData deviceInfoData);
    void onDeviceError(MPOSException e);
}
