/*
 * Shared Bluetooth timing settings and connection event codes; the two periods are mutable
 * statics, so a change applies to every later reader.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.constant;

public class ClassicBTConstant { // 单位:毫秒

    /**
     * scan device period(单位:毫秒)
     */
    public static int SCAN_PERIOD = 5000;
    /**
     * connect device period(单位:毫秒)
     */
    public static int CONNECT_PERIOD = 10000;

    /**
     * Distinct codes for connection outcomes, compared by value.
     */
    public static final int CONNECT_SUCCESSFUL = 0x00CD;

    public static final int CONNECT_FAIL = 0x00CE;

    public static final int CONNECT_TIMEOUT = 0x00CF;

    public static final int DISCONNECT = 0x00D0;

    public static final int DISCOVER_SERVICE_SUCCESSFUL = 0x00D1;

    public static final int DISCOVER_SERVICE_FAIL = 0x00D2;

    public static final int CONNECT_AGAIN = 0x00D7;
}
