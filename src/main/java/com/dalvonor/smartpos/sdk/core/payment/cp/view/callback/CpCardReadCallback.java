/*
 * Callback for a card read flow: delivers card data, PIN data, prompt text, cancellation, and
 * general or card-specific MPOSException errors.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.mpos.porting.PinInfo;

public interface CpCardReadCallback {

    void onCardRead(CardInfo cardInfo);

    void onCancel();

    void onError(MPOSException e);

    void onPrompt(String message);

    void onPinInput(PinInfo pinInfo);

    void onCardError(MPOSException e);

}
