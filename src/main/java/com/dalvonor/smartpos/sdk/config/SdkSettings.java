package com.dalvonor.smartpos.sdk.config;

/**
 * Channel reported in each request, set at environment start-up, and the serial counter.
 */
public class SdkSettings {

    public static String channelName;

    public static String channelType;

    /** Counter appended to generated serial ids */
    public static long timeoutMillis;
}
