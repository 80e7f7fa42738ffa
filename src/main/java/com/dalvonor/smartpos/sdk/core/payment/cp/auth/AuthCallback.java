/*
 * Receives the authentication result as a JSON string, split into success and error.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.auth;

public interface AuthCallback {
    void onSuccess(String json);
    void onError(String json);
}
