/*
 * Voids a transaction of type VTX. execute attaches the text view, then passes the payment
 * message, device, card and PIN data and the raw bytes to a new CpVoidTxn. That object reports
 * back to this transaction.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.CpVoidTxn;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class VoidTransaction extends CpPaymentBase {

    public VoidTransaction(Context context, CPVoidMsg msg, long callbackId) {
        super(context, msg, callbackId);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.VTX;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is set first so it is in place before the void starts.
        super.setPaymentView( cpCallback );

        // A new void object is built on each call and receives this transaction as its listener.
        CpVoidTxn cpVoidTxn = new CpVoidTxn(context, paymentMsg, this.getTxnType(), this);

        cpVoidTxn.start(deviceInfoData, cardInfo, pinInfo, bytes);
    }

}
