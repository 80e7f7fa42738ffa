/*
 * String keys under which returned data is stored in and read from result maps. They cover card
 * number, tracks and their lengths, expiry, IC data and flag, TAG59 parts, KSN, terminal and
 * firmware details, QR code and reserved slots. Only the string values matter for lookup. Several
 * of them are also declared in ResultCode with identical values.
 */
package com.dalvonor.mpos.porting.dynamic.impl.constant;

/**
 * description: 返回数据中的key
 */

public class KeyCode {
    /**
     * 刷卡返回磁道数据数据:track2
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";
    /**
     * A separate key from TRACK2, so a track and its length are two distinct map entries; the same
     * holds for TRACK3.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2LENGTH = "TRACK2LENGTH";

    /**
     * 刷卡返回磁道数据数据:track3
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3LENGTH = "TRACK3LENGTH";

    /**
     * 刷卡返回磁道数据数据:PAN
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";

    public static final String DCSWIPER_RETURN_MAP_KEY_NEEDPIN = "NEEDPIN";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";

    /**
     * 刷卡返回磁道数据数据:EXPIRED
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";
    public static final String DCSWIPER_RETURN_MAP_KEY_BATTERY = "BATTERY";// 电池容量

    /**
     * 刷卡返回磁道数据数据:随机因子
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_RANDOM = "RANDOM";

    /**
     * 刷卡返回磁道数据数据:下发的TAG59
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG59 = "TAG59";
    /**
     * TAG5902 to TAG5904 are keys separate from TAG59, so each part is its own map entry.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5902 = "TAG5902";
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5903 = "TAG5903";
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5904 = "TAG5904";
    public static final String DCSWIPER_RETURN_MAP_KEY_KSN = "KSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_POSTYPE = "POSTYPE";
    public static final String DCSWIPER_RETURN_MAP_KEY_TERMINALSN = "TERMINALSN";
    public static final String DCSWIPER_RETURN_MAP_KEY_VERSION = "VERSION";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRADTYPE = "CRADTYPE";

    /**
     * 二维码
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_QRCODE = "QRCODE";

    /**
     * 固件版本号
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_FIRMARE_VERSION = "FIRMARE_VERSION";

    public static final String DCSWIPER_RETURN_MAP_KEY_01 = "01";


    /**
     * Each reserved key's value is "KEY_RESERVE_" plus the same two-character suffix as its
     * constant name; 08 to 0D, 11 and 12 are declared.
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_09 = "KEY_RESERVE_09";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_11 = "KEY_RESERVE_11";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_12 = "KEY_RESERVE_12";

    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_0D = "KEY_RESERVE_0D";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_0C = "KEY_RESERVE_0C";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_0B = "KEY_RESERVE_0B";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_0A = "KEY_RESERVE_0A";
    public static final String DCSWIPER_RETURN_MAP_KEY_RESERVE_08 = "KEY_RESERVE_08";
}
