/*
 * Receives either a decoded scan code or a scan failure message.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

public interface ScanResultCallback {
    void onSuccess(String code);
    void onError(String error);
}
