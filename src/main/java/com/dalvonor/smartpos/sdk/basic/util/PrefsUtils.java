/*
 * Wraps one private SharedPreferences file with typed getters and setters that tolerate a null
 * context, plus the key names stored in it. Every setter opens a fresh editor through getPrefs,
 * writes one value and commits, so each call is a separate synchronous write. Every getter returns
 * the caller's default when the context is null. resetSdkInfo and clearLastConnectedDevice blank
 * entries by writing empty strings rather than removing them.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;

public class PrefsUtils {
    private static final String PREFS_NAME = "bill99_sdk";

    // ------------------ 所有的key --------------------------

    public static final String KEY_SDK_INIT = "KEY_SDKINIT";
    public static final String TRADE_PROPERTIES = "trade_properties";
    /**
     * Holds the same string as TRADE_PROPERTIES, so both constants read and write one stored
     * entry.
     */
    public static final String TRADE_PROPERTIES_COPY = "trade_properties";
    public static final String SIGN_TIME_STAMP = "signTimeStamp";
    public static final String IC_CHECK_DATA = "icCheckData";

    public static final String MERCHANT_NAME = "merchantName";
    public static final String TERMINAL_NAME = "terminalName";
    public static final String MERCHANT_ID = "merchantId";
    public static final String TERMINAL_ID = "terminalId";
    public static final String MERCHANT_CODE = "merchantCode";
    public static final String TOKEN = "token";
    public static final String TERM_BATCH_NO = "termBatchNo";
    public static final String TERM_INVOICE_NO = "termInvoiceNo";
    public static final String TERM_TRACE_NO = "termTraceNo";
    public static final String LAST_CONNECTED_DEVICE_NAME = "lastConnectedDeviceName";
    public static final String LAST_CONNECTED_DEVICE_ADDRESS = "lastConnectedDeviceAddress";
    public static final String X_PROJECT_TAG = "XProjectTag";

    /**
     * Keys are overwritten with empty strings, not removed, so later getString calls return an
     * empty string rather than the caller's default.
     */
    public static void resetSdkInfo(Context context) {
        putString(context, MERCHANT_NAME, "");
        putString(context, TERMINAL_NAME, "");
        putString(context, MERCHANT_ID, "");
        putString(context, TERMINAL_ID, "");
        putString(context, SIGN_TIME_STAMP, "");
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putFloat(key, value);
        // commit blocks until the write is done; its success flag is not checked, so a failed
        // write is silent to the caller.
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null)
            return;

        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null)
            return defValue;

        // The platform getters throw ClassCastException when a key was stored with another type,
        // so each key must always be written with one type.
        return getPrefs(context).getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        if (context == null)
            return defValue;

        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null)
            return defValue;

        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null)
            return defValue;

        return getPrefs(context).getString(key, defValue);
    }

    public static void clearLastConnectedDevice(Context activity) {
        // Device keys are scoped per merchant and terminal by prefixing both ids, e.g. ids M1 and
        // T2 give M1T2lastConnectedDeviceName, so only the current pair's record is cleared.
        String lastConnectedDeviceNameKey = PaymentConfig.getMerchantId(activity) + PaymentConfig.getTerminalId(activity) + LAST_CONNECTED_DEVICE_NAME;

        String lastConnectedDeviceAddressKey = PaymentConfig.getMerchantId(activity) + PaymentConfig.getTerminalId(activity) + LAST_CONNECTED_DEVICE_ADDRESS;


        // Readers of these keys must treat an empty string as no remembered device.
        putString(activity, lastConnectedDeviceNameKey, "");
        putString(activity, lastConnectedDeviceAddressKey, "");
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null)
            return defValue;

        return getPrefs(context).getBoolean(key, defValue);
    }


    private static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app, and every accessor shares the single name in
        // PREFS_NAME.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
