/*
 * Integer state codes for scanning, connecting and two result events, plus string map keys. The
 * keys repeat ones in KeyCode with the same values, so either class reads the same entries.
 */
package com.dalvonor.mpos.porting.dynamic.impl.constant;

public class ResultCode {

    /**
     * None of these int codes equals an ErrorCode value, so the two sets can be told apart by
     * number.
     */
    public static final int STATE_SCAN_ING = 1068;
    public static final int STATE_SCAN_OVER = 1064;
    public static final int STATE_SCAN_SUCCESS = 1063;

    public static final int STATE_CONNECT_SUCCESS = 331001;
    public static final int STATE_CONNECT_FAIL = 331002;
    /**
     * Shares its name with ErrorCode.STATE_NO_CONNECTED (2014) but is 331003, so the two constants
     * are not interchangeable.
     */
    public static final int STATE_NO_CONNECTED = 331003;
    public static final int STATE_DISCONNECTED = 331004;

    public static final int STATE_GET_CARD_NUMBER_RESULT = 1073;
    public static final int STATE_ENC_PINBLOCK_TRANSMIT_RESULT = 1032;


    /**
     * 刷卡返回磁道数据数据:PAN
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_CARDNUMBER = "CARDNUMBER";

    /**
     * 刷卡返回磁道数据数据:track2
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK2 = "TRACK2";

    /**
     * 刷卡返回磁道数据数据:track3
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_TRACK3 = "TRACK3";
    /**
     * 刷卡返回磁道数据数据:EXPIRED
     */
    public static final String DCSWIPER_RETURN_MAP_KEY_EXPIRED = "EXPIRED";
    public static final String DCSWIPER_RETURN_MAP_KEY_CRDSQN = "CRDSQN";

    public static final String DCSWIPER_RETURN_MAP_KEY_ICCARDFLAG = "ICCARDFLAG";
    public static final String DCSWIPER_RETURN_MAP_KEY_ICDATA = "ICDATA";

    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5902 = "TAG5902";
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5903 = "TAG5903";
    public static final String DCSWIPER_RETURN_MAP_KEY_TAG5904 = "TAG5904";
}
