/*
 * Callback delivering text to display, as a message or a hint.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

public interface CpMessageCallback {
    void onShowMessage(String message);
    void onShowHint(String hint);
}
