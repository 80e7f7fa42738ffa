/*
 * Collects constant string keys, two flag values and one request code that other code shares by
 * name; the class holds no state and no logic.
 */
package com.dalvonor.smartpos.sdk.core.base.common;

/**
 * KEY
 */
public class IntentKeys {

    /**
     * Each key is a distinct string, so values stored under different keys never overwrite one
     * another.
     */
    public static final String MSG_KEY = "INTENT_KEY_MSG";

    public static final String CALLBACK_KEY = "INTENT_KEY_CALLBACK_KEY";

    public static final String DEVICE_INFO = "INTENT_DEVICE_INFO";

    public static final String AMOUNT = "INTENT_AMOUNT";

    public static final String EXT_TXN_TYPE = "INTENT_EXT_TXN_TYPE";

    public static final String IS_FROM_SIGNUP = "INTENT_IS_FROM_SIGNUP";

    public static final String SIGNATURE_BITMAP = "INTENT_SIGNATURE_BITMAP";

    public static final String BLUETOOTH_NAME = "INTENT_BLUETOOTH_NAME";

    /**
     * These two are values, not keys: "1" for true and "0" for false, kept as strings so they
     * compare by equals.
     */
    public static final String FLAG_TRUE = "1";

    public static final String FLAG_FALSE = "0";

    public static final String AUTH_NAME = "INTENT_AUTH_NAME";

    public static final String AUTH_IDCARD_NO = "INTENT_AUTH_IDCARD_NO";

    public static final String AUTH_PHONE_NO = "INTENT_AUTH_PHONE_NO";

    public static final String CARD_INFO = "INTENT_CARD_INFO";

    public static final String PIN_INFO = "INTENT_PIN_INFO";

    public static final String CARD_NO = "INTENT_CARD_NO";

    public static final String FINAL_AUTH = "INTENT_FINAL_AUTH";

    /**
     * A single request code shared by every caller that uses this constant.
     */
    public static final int REQUEST_CODE = 0x24;
}
