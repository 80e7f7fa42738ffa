/*
 * Receives the payment's final result as a JSON string.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.manager;

public interface CpCallback {

    void onSuccess(String json);

    void onFailure(String json);

}
