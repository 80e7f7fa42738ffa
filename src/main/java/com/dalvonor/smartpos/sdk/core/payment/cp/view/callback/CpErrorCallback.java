/*
 * Callback signalling either finish of a flow or an MPOSException.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.MPOSException;

public interface CpErrorCallback {
    void onFinish();
    void onError(MPOSException e);
}
