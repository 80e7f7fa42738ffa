/*
 * Runs a purchase of type PUR through a ConsumeTxnRequest processor, in the same execute order as
 * the other card transactions. At construction it looks up the caller's callback by id. In the
 * result, message and alert overrides, it installs that callback into the inherited callback field
 * when the field is still null, then defers to the base class.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.ConsumeTxnRequest;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpActionCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public class PurchaseTransaction extends CpPaymentBase {

    /**
     * Looked up once, at construction. If the cache returns null for the id, the inherited field
     * stays null as well.
     */
    private final BillPaymentCallback cachedCallback;

    public PurchaseTransaction(Context context, CpPaymentMsg msg, long callbackId) {
        super(context, msg, callbackId);
        this.cachedCallback = PaymentCallbackCache.get(callbackId);
    }

    @Override
    public void handleResultCode(ResultCode code, CpActionCallback callback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.handleResultCode(code,callback);
    }

    @Override
    public void showMessageOnView(String s, CpActionCallback cpActionCallback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.showMessageOnView(s,cpActionCallback);
    }

    @Override
    public void showAlertOnView(String s, CpActionCallback cpActionCallback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.showAlertOnView(s,cpActionCallback);
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.PUR;
    }

    public void execute(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] bytes, CpTextCallback cpCallback ) {

        // The view is set first so it is in place before the request starts.
        super.setPaymentView( cpCallback );

        ConsumeTxnRequest purchaseRequest = new ConsumeTxnRequest(context, paymentMsg, this.getTxnType(), this);

        purchaseRequest.start(deviceInfoData, cardInfo, pinInfo, bytes);

    }



}
