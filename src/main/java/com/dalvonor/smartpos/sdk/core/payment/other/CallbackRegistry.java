package com.dalvonor.smartpos.sdk.core.payment.other;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 回调注册器，以注册时的时间戳为键
 *
 */
public class CallbackRegistry {

    /**
     * Shared by every caller in the process. Keys are wall-clock milliseconds, moved past the
     * last key issued when needed, so registrations in the same millisecond get distinct keys.
     */
    private static final HashMap<Long, ResultCallback> callbacks = new HashMap<Long, ResultCallback>();

    private static long lastKey;

    public static long register(ResultCallback rc) {
        long key = nextKey();
        callbacks.put(key, rc);
        return key;
    }

    public static ResultCallback get(long key) {
        return callbacks.get(key);
    }

    /**
     * Returns the callback and drops it, so a second take with the same key returns null.
     */
    public static ResultCallback take(long key) {
        ResultCallback returnCallback = callbacks.get(key);
        callbacks.remove(key);
        return returnCallback;
    }

    public static void remove(long key) {
        callbacks.remove(key);
    }

    public static void clear() {
        callbacks.clear();
    }

    private static synchronized long nextKey() {
        long key = Calendar.getInstance().getTimeInMillis();
        if (key <= lastKey) {
            key = lastKey + 1;
        }
        lastKey = key;
        return key;
    }

}
