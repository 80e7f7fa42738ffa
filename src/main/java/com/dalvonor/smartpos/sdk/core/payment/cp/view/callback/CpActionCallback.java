/*
 * Callback pair for stepping forward or backward through a flow.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

public interface CpActionCallback {
    void onNext();
    void onPrevious();
}
