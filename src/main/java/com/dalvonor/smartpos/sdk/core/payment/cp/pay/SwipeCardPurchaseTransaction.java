/*
 * Supports a swipe-card purchase of type PUR as separate steps that the caller drives. These steps
 * send back a summary of the read card, optionally authenticate the cardholder through an
 * AuthenticationManager, and query the card's status through a QueryCardStatusManager. Whenever a
 * result, message, finish or failure is reported, the callback cached under the callback id is
 * installed into the inherited field first if that field is null. parseErrorMessage turns a JSON
 * error into display text.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.basic.util.CardNumberUtils;
import com.dalvonor.smartpos.sdk.basic.util.DigestUtils;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.auth.AuthCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.auth.AuthenticationManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthenticateMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.SwingCardInfo;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpActionCallback;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class SwipeCardPurchaseTransaction extends CpPaymentBase {

    private final BillPaymentCallback cachedCallback;

    public SwipeCardPurchaseTransaction(Context context, CpPaymentMsg msg, long callbackId) {
        super(context, msg, callbackId);
        this.cachedCallback = PaymentCallbackCache.get(callbackId);
    }

    /**
     * Maps MAGNETIC_CARD to 0, IC_CARD to 1 and RF_CARD to 2. Any other type, null included,
     * yields an empty string.
     */
    private String cardTypeCode(CardType cardType) {
        return CardType.MAGNETIC_CARD == cardType ? "0" :
                (CardType.IC_CARD == cardType ? "1" :
                    (CardType.RF_CARD == cardType ? "2" : ""));
    }

    @Override
    public TradeType getTxnType() {
        return TradeType.PUR;
    }

    /**
     * With a null card, the empty number is still hashed and shortened and no type code is set.
     * Only the SHA-256 digest and the short form of the number are set here. finishWithStatus
     * resolves to this class's override, so the cached callback is installed first. If JSON
     * conversion fails, the stack trace is printed and no response is sent.
     */
    public void sendCardInfo(CardInfo cardInfo) {
        try {
            SwingCardInfo swingCardInfo = new SwingCardInfo();
            String cardNo = "";
            if (cardInfo != null) {
                cardNo = cardInfo.cardNo;
            }
            swingCardInfo.setCardId(DigestUtils.sha256(cardNo));
            swingCardInfo.setShortCardNo(CardNumberUtils.toShortCardNo(cardNo));
            if (cardInfo != null) {
                swingCardInfo.setSwingCardType(cardTypeCode(cardInfo.cardType));
            }
            String cardInfoJsonStr = (new Gson()).toJson(swingCardInfo);
            JSONObject jsonObject = new JSONObject(cardInfoJsonStr);
            finishWithStatus(
                    ResponseJson.logAndBuildJson(
                            ResultCode.SDK_00.getCode(),
                            ResultCode.SDK_00.getMessage(), jsonObject), false);
        } catch (JSONException jsonException) {
//            TODO 是否需要提示错误？
            jsonException.printStackTrace();
        }
    }

    /**
     * A null card becomes an empty card number. The amount string is passed on unchanged, and a
     * new manager reports to the delegate.
     */
    public void startCardVerification(CardInfo cardInfo, String amount,
                                      QueryCardStatusCallback delegate) {
        String cardNo = "";
        if (cardInfo != null) {
            cardNo = cardInfo.cardNo;
        }
        new QueryCardStatusManager(context, cardNo, amount, delegate).start();
    }

    @Override
    public void handleResultCode(ResultCode code, CpActionCallback callback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.handleResultCode(code, callback);
    }

    /**
     * Name, ID fields, phone and order id are copied only when authMsg is present. The amount is
     * always copied, the currency is fixed to CNY, and the account id is the full card number, or
     * empty for a null card.
     */
    public void authenticate(CPConsumeMsg msg, CardInfo cardInfo,
                             AuthCallback delegate) {
        AuthenticateMsg message = new AuthenticateMsg();
        message.amt = msg.amt;
        if (msg.authMsg != null) {
            message.name = msg.authMsg.name;
            message.idCardNo = msg.authMsg.idCardNo;
            message.idType = msg.authMsg.idType;
            message.orderId = msg.orderId;
            message.phoneNo = msg.authMsg.phoneNo;
        }
        message.cur = "CNY";
        message.bankAcctId = (cardInfo != null) ? cardInfo.cardNo : "";

        new AuthenticationManager(context, message, delegate).start();
    }

    @Override
    public void showMessageOnView(String s, CpActionCallback cpActionCallback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.showMessageOnView(s, cpActionCallback);
    }

    @Override
    public void finishWithStatus(String response, boolean success) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.finishWithStatus(response, success);
    }

    /**
     * Both conditions must hold: the message flag must equal the string 1, and
     * PaymentConfig.isAuthBeforInputPwd() must return true. A null flag counts as false, but msg
     * itself must not be null.
     */
    public boolean needsAuthentication(CPConsumeMsg msg) {
        return ("1".equals(msg.isNeedAuthentication)
                && PaymentConfig.isAuthBeforInputPwd());
    }

    @Override
    public void respondFail(String message) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.respondFail(message);
    }

    /**
     * For {"code":"E1","msg":"Timeout"} the result is E1:Timeout. JSON without a code shows only
     * msg, and a missing msg leaves nothing after the colon. Text that is not JSON comes back
     * unchanged, because the code stays empty.
     */
    public String parseErrorMessage(String error) {
        String display = error;
        String codeString = "";
        try {
            JSONObject json = new JSONObject(error);
            codeString = json.optString("code");
            display = json.optString("msg");
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        if (!TextUtils.isEmpty(codeString)) {
            display = codeString + ":" + display;
        }
        return display;
    }
}
