/*
 * Defines string tags that group SDK log output; SignUtils logs its sign-source steps under
 * CLIENT_BIZ, and each tag's value is the same as its constant's name.
 */
package com.dalvonor.smartpos.sdk.basic.constant;

/**
 * Logging tag constants used across the SDK.
 */
public class LogTags {
    public static final String SDK_REQUEST = "SDK_REQUEST";
    public static final String CLIENT_BIZ = "CLIENT_BIZ";
    public static final String HTTP_ERROR = "HTTP_ERROR";
    public static final String HTTP_REQUEST = "HTTP_REQUEST";
    public static final String HTTP_RESPONSE = "HTTP_RESPONSE";
    public static final String SDK_RESPONSE = "SDK_RESPONSE";
    public static final String SDK_DEVICE = "SDK_DEVICE";
}
