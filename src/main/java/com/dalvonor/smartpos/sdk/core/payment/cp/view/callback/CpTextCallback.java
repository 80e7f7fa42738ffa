/*
 * Callback delivering title and subtitle text strings for display.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

public interface CpTextCallback {
    void onTitle(String message);
    void onSubtitle(String message);
}
