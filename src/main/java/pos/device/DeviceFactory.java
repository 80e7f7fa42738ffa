/*
 * Builds a Device from an Android Context and settings; the callback receives DeviceResult events,
 * and creation may throw any Exception.
 */
package pos.device;

import android.content.Context;

import pos.device.result.ResultCallback;
import pos.device.settings.DeviceSettings;

public interface DeviceFactory {
    /**
     * 创建设备
     */
    public Device create(Context context, DeviceSettings settings,
                            ResultCallback<DeviceResult> callback)
            throws Exception;
}
