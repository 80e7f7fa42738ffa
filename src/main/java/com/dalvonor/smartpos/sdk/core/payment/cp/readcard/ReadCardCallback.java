/*
 * Receives a card read result: the CardInfo read from the card, or the device error.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.readcard;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.MPOSException;

public interface ReadCardCallback {
    void onCardRead(CardInfo cardInfo);
    void onReadError(MPOSException e);
}
