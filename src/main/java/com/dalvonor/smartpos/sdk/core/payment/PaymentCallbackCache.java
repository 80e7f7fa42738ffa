package com.dalvonor.smartpos.sdk.core.payment;

import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Process-wide map from id to callback. An id is the current time in milliseconds at registration,
 * raised past any id still in use.
 * Entries stay until they are removed or cleared.
 */
public class PaymentCallbackCache {

    private static final HashMap<Long, BillPaymentCallback> callbacks = new HashMap<>();

    public static long register(BillPaymentCallback callback) {
        long callbackId = newTimestampId();
        while (callbacks.containsKey(callbackId)) {
            callbackId++;
        }
        callbacks.put(callbackId, callback);
        return callbackId;
    }

    public static BillPaymentCallback get(long callbackId) {
        return callbacks.get(callbackId);
    }

    public static void clear() {
        callbacks.clear();
    }

    private static long newTimestampId() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static void remove(long callbackId) {
        callbacks.remove(callbackId);
    }
}
