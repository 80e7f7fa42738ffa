/*
 * Runs a card purchase. It decides whether identity authentication is needed, starts card-status
 * and authentication checks, and sends the consume request. Each flow builds a short-lived helper
 * (QueryCardStatusManager, AuthenticationManager or ConsumeTxnRequest) and starts it at once. The
 * consume request gets this object as its CpCallback, so its progress reaches the view set by
 * setPaymentView through the base class handler.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.auth.AuthCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.auth.AuthenticationManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthenticateMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.preauth.ConsumeTxnRequest;
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.querycardstatus.QueryCardStatusManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpTextCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费支付
 */
public class ConsumePayment extends CpPaymentBase {

    public ConsumePayment(Context context, CPConsumeMsg cpConsumeMsg, long callbackId) {
        super(context, cpConsumeMsg, callbackId);
    }

    /**
     * True only when the message is non-null, its isNeedAuthentication is exactly the string "1"
     * and PaymentConfig.isAuthBeforInputPwd() is true; "0", null or "true" all give false.
     */
    public boolean needsAuthentication(CPConsumeMsg consumeMsg) {
        return consumeMsg != null && "1".equals(consumeMsg.isNeedAuthentication)
                && PaymentConfig.isAuthBeforInputPwd();
    }

    public void verifyCardPin(CardInfo cardInfo, String amount, QueryCardStatusCallback callback) {
        // A null card sends an empty PAN instead of failing here; the manager reports through the
        // given callback.
        String panCard = cardInfo != null ? cardInfo.cardNo : "";
        QueryCardStatusManager queryCardStatusManager = new QueryCardStatusManager(this.context, panCard, amount, callback);
        queryCardStatusManager.start();
    }

    //第二个参数为 读取卡信息
    public void startConsume(DeviceInfoData deviceInfo, CardInfo cardInfo, PinInfo pinInfo, byte[] fieldRaw,
                             CpTextCallback callback) {
        // Same as startConsumeFlow with preSubmitDfgWhiteAuth false.
        startConsumeFlow(deviceInfo, cardInfo, pinInfo, fieldRaw, false, callback);
    }

    public void startConsumeFlow(DeviceInfoData deviceInfoData, CardInfo cardInfo, PinInfo pinInfo, byte[] fieldRaws,
                                 boolean preSubmitDfgWhiteAuth, CpTextCallback paymentView) {
        // Set before the request starts, so the onSuccess/onFailure messages that the request
        // causes reach this view and not an earlier one.
        setPaymentView(paymentView); //更新界面
        ConsumeTxnRequest payment = new ConsumeTxnRequest(this.context, this.paymentMsg,
                getTxnType(), this);
        payment.start(deviceInfoData, cardInfo, pinInfo, preSubmitDfgWhiteAuth, fieldRaws);
    }

    public void startAuthentication(CPConsumeMsg consumeMsg, CardInfo cardInfo, AuthCallback callback) {
        AuthenticateMsg authenticateMsg = new AuthenticateMsg();
        if (consumeMsg != null) {
            authenticateMsg.amt = consumeMsg.amt;
            if (consumeMsg.authMsg != null) {
                authenticateMsg.name = consumeMsg.authMsg.name;
                authenticateMsg.idCardNo = consumeMsg.authMsg.idCardNo;
                authenticateMsg.idType = consumeMsg.authMsg.idType;
                authenticateMsg.phoneNo = consumeMsg.authMsg.phoneNo;
            }
            authenticateMsg.orderId = consumeMsg.orderId;
        }
        // With a null consumeMsg only currency and account are filled; the currency is always CNY,
        // and a null card gives an empty account.
        authenticateMsg.cur = "CNY";
        authenticateMsg.bankAcctId = cardInfo != null ? cardInfo.cardNo : "";
        AuthenticationManager authenticationInitializer = new AuthenticationManager(
                this.context, authenticateMsg, callback);
        authenticationInitializer.start();
    }

    /**
     * Turns a JSON error such as {"code":"E01","msg":"Declined"} into "E01:Declined". Without a
     * code it returns just msg, which is empty when msg is absent too. Text that is not JSON is
     * returned unchanged, because the parse failure leaves both defaults in place.
     */
    public String parseErrorMessage(String message) {
        String description = message;
        String number = "";
        try {
            JSONObject jsonObject = new JSONObject(message);
            description = jsonObject.optString("msg");
            number = jsonObject.optString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(number)) {
            description = number + ":" + description;
        }
        return description;
    }

    @Override
    public void respondFail(String message) {
        super.respondFail(message);
    }

    @Override
    public TradeType getTxnType() {
        // PUR is the trade type handed to ConsumeTxnRequest in startConsumeFlow.
        return TradeType.PUR;
    }
}
