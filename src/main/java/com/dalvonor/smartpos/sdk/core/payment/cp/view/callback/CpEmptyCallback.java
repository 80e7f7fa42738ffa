/*
 * Callback type that declares no methods, so it reports no events.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

public interface CpEmptyCallback {

}
