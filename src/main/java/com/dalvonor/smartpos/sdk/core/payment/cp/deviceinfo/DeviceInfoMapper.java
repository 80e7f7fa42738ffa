/*
 * Copies the device controller's current DeviceInfo into a new DeviceInfoData, mapping PID, the
 * firmware version as deviceOS, and the serial number.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.deviceinfo;

import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;

public class DeviceInfoMapper {
    public static DeviceInfoData getDeviceInfoData() {
        DeviceInfoData deviceInfoData = null;
        DeviceInfo deviceInfo = DeviceControllerService.getInstance().getDeviceInfo();
        if (deviceInfo != null) {
            deviceInfoData = new DeviceInfoData();
            deviceInfoData.pid = deviceInfo.PID;
            deviceInfoData.deviceOS = deviceInfo.firmwareVer;
            deviceInfoData.deviceSN = deviceInfo.sn;
        }

        // Returns null when the controller has no device info, so callers must check the result.
        return deviceInfoData;
    }
}
