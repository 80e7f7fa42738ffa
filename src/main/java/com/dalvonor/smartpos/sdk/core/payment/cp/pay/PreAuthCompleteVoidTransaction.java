/*
 * Voids a completed pre-authorization, transaction type VTC. execute attaches the text view, then
 * passes the payment message, device, card and PIN data and the raw bytes to a new PreAuthVoid
 * processor. That processor reports back to this object.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.PreAuthVoid;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class PreAuthCompleteVoidTransaction extends CpPaymentBase {

    public PreAuthCompleteVoidTransaction(Context context, CPPreAuthCompleteVoidMsg msg, long callbackId) {
        super(context, msg, callbackId);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.VTC;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is set first so it is in place before the processor starts.
        super.setPaymentView( cpCallback );

        // A new processor is built on each call and receives this object as its listener.
        PreAuthVoid preAuthVoidComplete = new PreAuthVoid(context, paymentMsg, this.getTxnType(), this);

        preAuthVoidComplete.start(deviceInfoData, cardInfo, pinInfo, bytes);

    }

}
