/*
 * Shared base for card payments. It keeps the payment message and the current text view, and turns
 * CpCallback results into view updates. onSuccess and onFailure only post a message.
 * messageHandler then calls onTitle or onSubtitle on the looper it was created on, and skips the
 * update when no view is set.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.CpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

public abstract class CpPaymentBase extends CpPaymentController implements CpCallback {
    private static final int MSG_SHOW_ERROR = 200;
    private static final int MSG_SHOW_MESSAGE = 201;
    public CpPaymentMsg paymentMsg;
    public CpTextCallback paymentView;
    /**
     * Bound to the looper of the constructing thread. Its codes 200/201 do not clash with the
     * controller's uiHandler codes, because each handler receives only its own messages.
     */
    public Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_MESSAGE: // 201
                    if (paymentView != null) {
                        // A null text is shown as an empty string; an error text goes to the
                        // subtitle below instead of the title.
                        paymentView.onTitle(msg.obj != null ? (String) msg.obj : "");
                    }
                    break;
                case MSG_SHOW_ERROR: // 200
                    if (paymentView != null) {
                        paymentView.onSubtitle(msg.obj != null ? (String) msg.obj : "");
                    }
                    break;
            }
        }
    };

    public abstract TradeType getTxnType();

    public CpPaymentBase(Context context, CpPaymentMsg cpPaymentMsg, long callbackId) {
        super(context, callbackId);
        this.paymentMsg = cpPaymentMsg;
    }

    public void setPaymentView(CpTextCallback paymentView) {
        this.paymentView = paymentView;
    }

    @Override
    public void onSuccess(String retMessage) {
        Message msg = this.messageHandler.obtainMessage(MSG_SHOW_MESSAGE);
        msg.obj = retMessage;
        this.messageHandler.sendMessage(msg);
    }

    @Override
    public void onFailure(String retMessage) {
        Message msg = this.messageHandler.obtainMessage(MSG_SHOW_ERROR);
        msg.obj = retMessage;
        this.messageHandler.sendMessage(msg);
    }
}
