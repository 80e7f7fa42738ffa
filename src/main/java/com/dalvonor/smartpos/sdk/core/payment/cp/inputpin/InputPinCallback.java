/*
 * Receives a PIN entry result; onSuccess may get a null PinInfo when the PIN is exempted.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.inputpin;

import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;

public interface InputPinCallback {
    void onSuccess(PinInfo pinInfo);
    void onError(MPOSException e);
}
