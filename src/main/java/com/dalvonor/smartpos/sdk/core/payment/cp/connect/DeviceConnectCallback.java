/*
 * Receives the connection result: device details on success, or the MPOSException on failure.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.connect;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;

/**
 * 设备连接回调接口
 */
public interface DeviceConnectCallback {
    void onSuccess(DeviceInfoData deviceInfo);

    void onConnectFailure(MPOSException e);
}
