/*
 * Callback reporting either card data read from a reader or an MPOSException.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;

public interface CpCardCallback {
    void onCardRead(CardInfo cardInfo);
    void onError(MPOSException e);
}
