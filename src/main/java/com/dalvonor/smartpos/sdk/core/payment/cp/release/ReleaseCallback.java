/*
 * Receives the outcome of a device release, either success or failure.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.release;

public interface ReleaseCallback {

    void onSuccess();

    void onFail();

}
