/*
 * Runs a refund of type RFD. execute attaches the text view, then passes the payment message,
 * device, card and PIN data and the raw bytes to a new CpRefundTxn. That object reports back to
 * this transaction.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.CpRefundTxn;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class RefundTransaction extends CpPaymentBase {

    public RefundTransaction(Context context, CPRefundMsg msg, long callbackId) {
        super(context, msg, callbackId);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.RFD;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is set first so it is in place before the refund starts.
        super.setPaymentView( cpCallback );

        // A new refund object is built on each call and receives this transaction as its listener.
        CpRefundTxn refundTxn = new CpRefundTxn(context, paymentMsg, this.getTxnType(), this);

        refundTxn.start(deviceInfoData, cardInfo, pinInfo, bytes);

    }
}
