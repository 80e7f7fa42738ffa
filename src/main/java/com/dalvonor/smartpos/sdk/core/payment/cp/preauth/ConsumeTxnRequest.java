/*
 * Builds the consume request for a card purchase, a status query derived from the server reply,
 * and the JSON result returned to the caller. The overrides are BaseCpManager hooks.
 * buildConsumeRequest wraps buildReqConsumeMsg in a CP_CONSUME BLRequest, and buildQueryMsg picks
 * a lookup key from whatever the reply holds. buildResponseObject merges the order fields with the
 * transaction ids. Card, PIN and device data come from inherited fields, and each consume build
 * advances the terminal's trace and invoice numbers.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.preauth;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.smartpos.sdk.basic.util.ByteArrayUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.base.model.types.CardReadMode;
import com.dalvonor.smartpos.sdk.core.base.model.types.KeyboardType;
import com.dalvonor.smartpos.sdk.core.base.model.types.PinFreeType;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.BaseCpManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.CpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeTxnRequest extends BaseCpManager {
    public ConsumeTxnRequest(Context context, CpPaymentMsg paymentMsg, TradeType txnType, CpCallback callback) {
        super(context, paymentMsg, txnType, callback);
    }

    /**
     * param is dereferenced throughout, so it must not be null; card-dependent fields are filled
     * only when cardInfo is set.
     */
    private ReqCPConsumeMsg buildReqConsumeMsg(CPConsumeMsg param) {
        ReqCPConsumeMsg request = new ReqCPConsumeMsg();

        // 业务订单信息
        request.orderId = param.orderId;
        request.parentOrderId = param.parentOrderId;

        // settleMerchantId is encrypted only when present and otherwise left unset; amt and the
        // card number go through the same RsaUtils2 call unconditionally.
        if (!TextUtils.isEmpty(param.settleMerchantId)) {
            request.settleMerchantId = RsaUtils2.encryptByPrivateKey(param.settleMerchantId);
        }
        // 售卖信息
        request.terminalOperId = param.terminalOperId;
        request.merchName = param.merchName;
        request.amt = RsaUtils2.encryptByPrivateKey(param.amt);
        request.withPayAmt = param.withPayAmt;
        request.cur = "CNY";
        request.payerIp = PayUtils.getLocalIpAddress();
        request.extTxnType = ExtTxnTypeProvider.getExtTxnType();

        // 卡信息和cp卡片信息
        if (cardInfo != null) {
            request.bankAcctId = RsaUtils2.encryptByPrivateKey(cardInfo.cardNo);
            request.expiredDate = cardInfo.cardExpDate;
            request.seriNo = cardInfo.icCardSeqNumber;
            request.track2 = cardInfo.track2Data;
            request.track3 = cardInfo.track3Data;
            // FREE when isRfCardAllowed accepts this card for the amount, else NO_FREE.
            request.pwFreeFlag = (isRfCardAllowed(cardInfo, param.amt) ?
                    PinFreeType.FREE : PinFreeType.NO_FREE).getCode();
            request.deviceType = cardInfo.deviceType;
            request.encryFactor = cardInfo.encryFactor;
            request.encrySN = cardInfo.encrySN;
            request.appVersion = cardInfo.appVersion;
        }
        // 密码信息
        request.serviceConditionCode = "14";
        String pinBlock = encodePinBlock(this.pinInfo);
        // A null or empty PIN block is sent as "", which also selects the non-PIN entry modes
        // below.
        request.pin = TextUtils.isEmpty(pinBlock) ? "" : pinBlock;
        request.pinMode = KeyboardType.POS.getCode();

        if (this.deviceInfo != null) request.devSn = this.deviceInfo.deviceSN;
        request.termBatchNo = TerminalUtils.getBatchNo(context);
        // The new trace number is sent and also kept in lastTraceNo. buildQueryMsg reuses it when
        // the response has no data, so the query carries the same number sent here instead of
        // calling nextTraceNo again.
        this.lastTraceNo = request.termTraceNo = TerminalUtils.nextTraceNo(context);
        // Each build also takes a new invoice number, so building twice uses two trace and two
        // invoice numbers.
        request.termInvoiceNo = TerminalUtils.nextInvoiceNo(context);
        request.txnEntryMode = "1";
        // 认证信息
        request.isNeedAuthentication = param.isNeedAuthentication;
        request.authData = param.authMsg;
        request.atpFlag = param.atpFlag;

        // Without card data, the request goes out with no serviceEntryMode or IC fields.
        if (this.cardInfo == null) return request;
        CardType cardType = cardInfo.cardType;
        // Entry mode depends on card type and PIN: an IC card with a PIN block gets IC_PWD, and an
        // RF card without one gets RF. IC reports read capability "5" and RF "6"; any other card
        // type leaves these fields unset.
        if (cardType == CardType.MAGNETIC_CARD) {
            request.serviceEntryMode = TextUtils.isEmpty(pinBlock) ? CardReadMode.MAGNETIC.getCode() : CardReadMode.MAGNETIC_PWD.getCode();
        } else if (cardType == CardType.IC_CARD) {
            request.serviceEntryMode = TextUtils.isEmpty(pinBlock) ? CardReadMode.IC.getCode() : CardReadMode.IC_PWD.getCode();
            request.icCondCode = "0";
            request.termReadCapability = "5";
            // A missing tag 55 is sent as the hex of an empty byte array instead of throwing.
            request.icTransData = ByteArrayUtils.toHex(cardInfo.icTag55Data == null ? "".getBytes() : cardInfo.icTag55Data);
        } else if (cardType == CardType.RF_CARD) {
            request.serviceEntryMode = TextUtils.isEmpty(pinBlock) ? CardReadMode.RF.getCode() : CardReadMode.RF_PWD.getCode();
            request.icCondCode = "0";
            request.termReadCapability = "6";
            request.icTransData = ByteArrayUtils.toHex(cardInfo.icTag55Data == null ? "".getBytes() : cardInfo.icTag55Data);
        }

        return request;
    }

    @Override
    public JSONObject buildResponseObject(BLResponse response) {
        JSONObject jsonObject = new JSONObject();
        // Without paymentMsg, an empty object is returned and no ids are read.
        if (paymentMsg == null) {
            return jsonObject;
        }
        String idTxn = "";
        String idTxnCtrl = "";
        // Ids come from either a consume or a query reply; any other reply leaves them empty, so
        // they are omitted below.
        if (response != null && response.data instanceof ResCPConsumeMsg) {
            ResCPConsumeMsg consumeData = (ResCPConsumeMsg) response.data;
            idTxn = consumeData.idTxn;
            idTxnCtrl = consumeData.idTxnCtrl;
        } else if (response != null && response.data instanceof ResCPQueryMsg) {
            ResCPQueryMsg queryData = (ResCPQueryMsg) response.data;
            idTxn = queryData.idTxn;
            idTxnCtrl = queryData.idTxnCtrl;
        }
        try {
            jsonObject.put("parentOrderId", paymentMsg.parentOrderId);
            jsonObject.put("orderId", paymentMsg.orderId);
            jsonObject.put("merchName", paymentMsg.merchName);
            jsonObject.put("amt", paymentMsg.amt);

            // The order fields and amt are always put; terminalOperId and the ids are added only
            // when non-empty.
            if (!TextUtils.isEmpty(paymentMsg.terminalOperId)) {
                jsonObject.put("terminalOperId", paymentMsg.terminalOperId);
            }
            if (!TextUtils.isEmpty(idTxn)) {
                jsonObject.put("idTxn", idTxn);
            }
            if (!TextUtils.isEmpty(idTxnCtrl)) {
                jsonObject.put("idTxnCtrl", idTxnCtrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public ReqCPQueryMsg buildQueryMsg(BLResponse response) {
        ReqCPQueryMsg param = new ReqCPQueryMsg();
        if (this.deviceInfo != null) param.devSn = this.deviceInfo.deviceSN;
        // Lookup key precedence is idTxnCtrl, then idTxn, then orderId with termTraceNo from the
        // reply. For example, a reply with idTxn "T1" and no idTxnCtrl yields idTxn "T1" and type
        // code T00200.
        if (response != null && response.data instanceof ResCPBasicMsg) {
            ResCPBasicMsg cpResult = (ResCPBasicMsg) response.data;
            String idTxnControl = cpResult.idTxnCtrl;
            String idTxt = cpResult.idTxn;
            if (!TextUtils.isEmpty(idTxnControl)) {
                param.idTxnCtrl = idTxnControl;
                // Returns before txnTypeCode is set, so this query carries only devSn and
                // idTxnCtrl.
                return param;
            }
            if (!TextUtils.isEmpty(idTxt)) {
                param.idTxn = idTxt;
            } else {
                param.orderId = cpResult.orderId;
                param.termTraceNo = cpResult.termTraceNo;
            }
        } else {
            // A reply with no ResCPBasicMsg data, or no reply at all, falls back to this order's
            // id.
            param.orderId = this.paymentMsg.orderId;
            param.termTraceNo = this.lastTraceNo;
        }
        param.txnTypeCode = TxnType.T00200.getCode();
        return param;
    }

    @Override
    public ResultCode getFailureInfo() {
        return ResultCode.SDK_CLIENT_1037;
    }

    @Override
    public ResultCode getQueryErrorInfo() {
        return ResultCode.SDK_CLIENT_1033;
    }

    @Override
    public BLRequest<? extends BaseModel> buildConsumeRequest() {
        // paymentMsg must be a CPConsumeMsg, or the cast below throws ClassCastException; version
        // and bizType both come from CP_CONSUME.
        BLRequest request = new BLRequest();
        request.version = BizType.CP_CONSUME.getTypeVersion();
        request.bizType = BizType.CP_CONSUME.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildReqConsumeMsg((CPConsumeMsg) paymentMsg);
        return request;
    }

    @Override
    public Class<? extends BaseModel> getResponseClass() {
        return ResCPConsumeMsg.class;
    }
}
