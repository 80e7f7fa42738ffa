/*
 * Process-wide static state: a public flag and two public strings, starting false and empty, that
 * any caller may read or overwrite, plus fixed int constants. isKnownDevice checks a name against
 * the keys of DeviceControllerService.sImplClassNameMap.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;

import java.util.Set;

public class DeviceConfig {
    public static boolean enabled = false;
    public static final int TIMEOUT_LONG = 8000;
    public static final int TIMEOUT_SHORT = 3500;
    public static final int HIGHLIGHT_COLOR = 0xFF9F16;
    public static String deviceName = "";
    public static String selectedAddress = "";

    // true if the name contains any key of the known device implementation map
    public static boolean isKnownDevice(final String name) {

        // A null map gives false, and name must be non-null when the map has keys. For example,
        // ABC-01 counts as known if ABC is a key.
        if (DeviceControllerService.sImplClassNameMap != null) {
            Set<String> keySet = DeviceControllerService.sImplClassNameMap.keySet();
            for (String item : keySet) {
                if (name.contains(item)) {
                    return true;
                }
            }
        }

        return false;
    }
}
