/*
 * Receives sign-up results: a success signal or a failure message.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.signup;

public interface SignUpCallback {

    void showToast(String msg);

    void onSuccess();

}
