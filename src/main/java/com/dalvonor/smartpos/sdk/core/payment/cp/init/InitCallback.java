/*
 * Receives device initialisation outcomes: success, failure with an MPOSException, or completion.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.init;

import com.dalvonor.mpos.porting.MPOSException;

public interface InitCallback {
    void onSuccess();

    void onFailure(MPOSException e);

    void onCompleted();
}
