package com.dalvonor.smartpos.sdk.api;

/**
 * Receives each SDK result as JSON text {"code":..,"msg":..,"data":{..}}.
 */
public interface BillPaymentCallback {

    void onSuccess(String result);

    void onFailed(String result);

    void onCancel(String result);
}
