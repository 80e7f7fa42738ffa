/*
 * Returns SdkSettings.channelName as the app id, read fresh on each call.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import com.dalvonor.smartpos.sdk.config.SdkSettings;

public class AppInfo {

    public static String getAppId() {
        return SdkSettings.channelName;
    }

}
