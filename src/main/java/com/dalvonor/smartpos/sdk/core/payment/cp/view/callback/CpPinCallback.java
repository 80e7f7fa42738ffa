/*
 * Callback for card and PIN entry: reports card and PIN data with a prompt-modified flag,
 * notification text, and a ReadCardStatus result.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.view.callback;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.ReadCardStatus;

public interface CpPinCallback {

    void onCardAndPinRead(CardInfo cardInfo, PinInfo pinInfo, boolean promptModified);

    void onNotify(String message);

    void onTradeResult(ReadCardStatus readCardStatus);

}
