/*
 * Runs a pre-authorization completion of type CFM. execute attaches the text view, then passes the
 * payment message, the device, card and PIN data and the raw bytes to a new PreAuthComplete
 * processor. That processor reports back to this object.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.PreAuthComplete;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class PreAuthCompleteTransaction extends CpPaymentBase {

    public PreAuthCompleteTransaction(Context context, CPPreAuthCompleteMsg msg, long callbackId) {
        super(context, msg, callbackId);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.CFM;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is attached before the processor is created and started, so it is already in
        // place when work begins.
        super.setPaymentView( cpCallback );

        // A new processor is built on each call and receives this object as its listener.
        PreAuthComplete preAuthComplete = new PreAuthComplete(context, paymentMsg, this.getTxnType(), this);

        preAuthComplete.start(deviceInfoData, cardInfo, pinInfo, bytes);
    }

}
