/*
 * Starts a pre-authorization of type PRE. execute attaches the text view, then passes the payment
 * message, the device, card and PIN data and the raw bytes to a new PreAuthPayment processor. That
 * processor reports back to this object.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.PreAuthPayment;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class PreAuthTransaction extends CpPaymentBase {

    public PreAuthTransaction(Context context, CPPreAuthMsg msg, long callbackId) {
        super(context, msg, callbackId);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.PRE;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is set first so it is in place before the processor starts.
        super.setPaymentView( cpCallback );

        // A new processor is built on each call and receives this object as its listener.
        PreAuthPayment preAuthPayment = new PreAuthPayment(context, paymentMsg, this.getTxnType(), this);

        preAuthPayment.start(deviceInfoData, cardInfo, pinInfo, bytes);
    }

}
