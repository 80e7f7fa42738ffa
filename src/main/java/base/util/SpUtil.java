/*
 * Static access to one private SharedPreferences file, fetched again from the application context
 * on every call. Every write goes through apply, so it is queued to disk in the background while
 * later reads see it at once. saveToken also copies the token into SessionStore, and clearAll
 * clears that copy along with the whole file.
 */
package base.util;

import android.content.Context;
import android.content.SharedPreferences;

import base.core.AppContext;

import java.util.Map;

/**
 * The app's preferences. Session keys are the merchant's; clearSession drops them and keeps the
 * rest (such as the privacy consent).
 */
public final class SpUtil {

    public static final String MERCHANT_CODE = "MERCHANT_CODE";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static final String NAME = "sp_data";
    private static final String TOKEN = "TOKEN";
    /**
     * Any stored key that starts with one of these prefixes counts as session data, so
     * clearSession finds these keys by scanning instead of by name.
     */
    private static final String[] SESSION_PREFIXES = {"KPOS_", "MPOS_"};
    /**
     * The fixed session keys that clearSession removes by name. The literal "MERCHANT_CODE" equals
     * the public MERCHANT_CODE constant.
     */
    private static final String[] SESSION_KEYS = {TOKEN, "MERCHANT_ID", "MERCHANT_CODE", "LOGIN_NAME", "MERCHANT_STATUS",
            "USER_PRODUCT_TYPE", "USER_PRODUCT_KIND", "USER_TYPE", "IS_BIND", "PY_CODE"};

    private SpUtil() {
    }

    private static SharedPreferences sp() {
        return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int def) {
        return sp().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    /** Never null: an absent key reads as "". */
    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Chooses the typed setter from the value's runtime class. Anything else, such as a Double, is
     * stored as its toString text, so put(k, 2.5) stores the string "2.5". A null value goes to
     * putString(key, null), which SharedPreferences treats as removing the key.
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    /**
     * Keeps SessionStore.token in step with the stored TOKEN key.
     */
    public static void saveToken(String token) {
        SessionStore.token = token;
        putString(TOKEN, token);
    }

    public static void putToken(String token) {
        saveToken(token);
    }

    public static void setToken(String token) {
        saveToken(token);
    }

    /**
     * Reads from preferences, not from the SessionStore copy.
     */
    public static String getToken() {
        return getString(TOKEN);
    }

    public static void clearAll() {
        SessionStore.token = null;
        sp().edit().clear().apply();
    }

    public static void clearSession() {
        SharedPreferences.Editor editor = sp().edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        // Prefix matches come from a snapshot returned by getAll. Every removal, by name or by
        // prefix, takes effect in the single apply below. For example, KPOS_X and MPOS_Y are both
        // dropped while latitude stays.
        for (Map.Entry<String, ?> entry : sp().getAll().entrySet()) {
            for (String prefix : SESSION_PREFIXES) {
                if (entry.getKey().startsWith(prefix)) {
                    editor.remove(entry.getKey());
                }
            }
        }
        editor.apply();
    }
}
