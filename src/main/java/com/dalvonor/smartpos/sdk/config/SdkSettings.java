package com.dalvonor.smartpos.sdk.config;

/**
 * Channel reported in each request, set at environment start-up.
 */
public class SdkSettings {

    public static String channelName;

    public static String channelType;
}
