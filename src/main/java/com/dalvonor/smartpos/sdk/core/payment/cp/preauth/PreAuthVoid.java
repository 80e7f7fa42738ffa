/*
 * Builds and tracks the void of a pre-authorization completion, identified by originalIdTxn, on
 * top of BaseCpManager's card, PIN, device and payment state. buildConsumeRequest sends the body
 * from buildVoidReqMsg under the CP_CANCEL business type. buildResponseObject reads the ids from
 * either the void reply or a query reply. buildQueryMsg looks the void up by control id,
 * transaction id, or order id plus trace number, in that order of preference. Its last fallback
 * relies on lastTraceNo, which is set only when a void body has been built.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.preauth;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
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
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.BaseCpManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.manager.CpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预授权完成撤销
 */
public class PreAuthVoid extends BaseCpManager {
    public PreAuthVoid(Context context, CpPaymentMsg paymentMsg, TradeType tradeType, CpCallback callback) {
        super(context, paymentMsg, tradeType, callback);
    }

    /**
     * The body has the same layout as the completion request but without authCode. Card number,
     * expiry, sequence and tracks come from the cardInfo parameter, while device and encryption
     * details come from the this.cardInfo field; buildConsumeRequest passes that field, so both
     * are the same object there. The amount and account number are encrypted with
     * RsaUtils2.encryptByPrivateKey.
     */
    private ReqCPPreAuthCompleteVoidMsg buildVoidReqMsg(CardInfo cardInfo, CPPreAuthCompleteVoidMsg paymentMsg) {
        ReqCPPreAuthCompleteVoidMsg msgBody = new ReqCPPreAuthCompleteVoidMsg();
        msgBody.orderId = paymentMsg.orderId;
        msgBody.parentOrderId = paymentMsg.parentOrderId;
        msgBody.terminalOperId = paymentMsg.terminalOperId;
        msgBody.merchName = paymentMsg.merchName;
        msgBody.amt = RsaUtils2.encryptByPrivateKey(paymentMsg.amt);
        msgBody.cur = "CNY";//默认人民币
        msgBody.payerIp = PayUtils.getLocalIpAddress();
        // Even without a card this field is set, from an encrypted empty card number.
        msgBody.bankAcctId = RsaUtils2.encryptByPrivateKey(cardInfo != null ? cardInfo.cardNo : "");
        msgBody.extTxnType = ExtTxnTypeProvider.getExtTxnType();
        if (cardInfo != null) {
            msgBody.expiredDate = cardInfo.cardExpDate;
            msgBody.seriNo = cardInfo.icCardSeqNumber;
            msgBody.track2 = cardInfo.track2Data;
            msgBody.track3 = cardInfo.track3Data;
        }
        msgBody.serviceConditionCode = "14";
        msgBody.originalIdTxn = paymentMsg.originalIdTxn;
        // The PIN block is built from the inherited pinInfo. Null or empty is sent as an empty
        // pin, and it decides between the plain and the _PWD read modes below.
        String pin = encodePinBlock(pinInfo);
        msgBody.pin = !TextUtils.isEmpty(pin) ? pin : "";
        msgBody.pwFreeFlag = PinFreeType.NO_FREE.getCode();
        msgBody.pinMode = KeyboardType.POS.getCode();
        if (deviceInfo != null) msgBody.devSn = deviceInfo.deviceSN;
        msgBody.termBatchNo = TerminalUtils.getBatchNo(context);
        msgBody.termTraceNo = TerminalUtils.nextTraceNo(context);
        // Stored for buildQueryMsg, which uses it with the order id when no reply identifies the
        // transaction.
        lastTraceNo = msgBody.termTraceNo;
        msgBody.termInvoiceNo = TerminalUtils.nextInvoiceNo(context);
        msgBody.txnEntryMode = "1";
        // These values are taken from the field, not the parameter, and are skipped when it is
        // null.
        if (this.cardInfo != null) {
            msgBody.deviceType = this.cardInfo.deviceType;
            msgBody.encryFactor = this.cardInfo.encryFactor;
            msgBody.encrySN = this.cardInfo.encrySN;
            msgBody.appVersion = this.cardInfo.appVersion;
        }

        // With no card or no card type, none of the entry-mode or IC fields below are set.
        if (cardInfo == null || cardInfo.cardType == null) return msgBody;

        // The read mode depends on the card type and on whether a PIN exists. For example, a
        // magnetic card with an empty pin gives CardReadMode.MAGNETIC, and with a pin it gives
        // MAGNETIC_PWD. Types not handled leave these fields unset.
        switch (cardInfo.cardType) {
            case MAGNETIC_CARD:
                msgBody.serviceEntryMode = (TextUtils.isEmpty(pin) ? CardReadMode.MAGNETIC : CardReadMode.MAGNETIC_PWD).getCode();
                break;
            case RF_CARD:
                msgBody.serviceEntryMode = (TextUtils.isEmpty(pin) ? CardReadMode.RF : CardReadMode.RF_PWD).getCode();
                msgBody.icCondCode = "0";
                msgBody.termReadCapability = "6";
                byte[] rf55Data = cardInfo.icTag55Data;
                // A missing icTag55Data becomes a zero-length byte array, so toHex never receives
                // null.
                msgBody.icTransData = ByteArrayUtils.toHex(rf55Data == null ? "".getBytes() : rf55Data);
                break;
            case IC_CARD:
                msgBody.serviceEntryMode = (TextUtils.isEmpty(pin) ? CardReadMode.IC : CardReadMode.IC_PWD).getCode();
                msgBody.icCondCode = "0";
                msgBody.termReadCapability = "6";
                byte[] ic55Data = cardInfo.icTag55Data;
                msgBody.icTransData = ByteArrayUtils.toHex(ic55Data == null ? "".getBytes() : ic55Data);
                break;
        }
        return msgBody;
    }

    @Override
    public JSONObject buildResponseObject(BLResponse response) {
        // An empty object is returned when paymentMsg is null. idTxn and idTxnCtrl are taken from
        // a void reply or a query reply; for any other data, or a null response, they stay empty
        // and are omitted.
        JSONObject bizObject = new JSONObject();
        if (paymentMsg == null) return bizObject;
        String idTxn = "";
        String idTxnCtrl = "";
        if (response != null && response.data instanceof ResCPPreAuthCompleteVoidMsg) {
            ResCPPreAuthCompleteVoidMsg ret = (ResCPPreAuthCompleteVoidMsg) response.data;
            idTxn = ret.idTxn;
            idTxnCtrl = ret.idTxnCtrl;
        } else if (response != null && response.data instanceof ResCPQueryMsg) {
            ResCPQueryMsg ret = (ResCPQueryMsg) response.data;
            idTxn = ret.idTxn;
            idTxnCtrl = ret.idTxnCtrl;
        }

        try {
            bizObject.put("parentOrderId", paymentMsg.parentOrderId);
            bizObject.put("orderId", paymentMsg.orderId);
            bizObject.put("merchName", paymentMsg.merchName);
            // The cast requires paymentMsg to be a CPPreAuthCompleteVoidMsg, the same type
            // buildConsumeRequest casts to.
            bizObject.put("originalIdTxn", ((CPPreAuthCompleteVoidMsg) paymentMsg).originalIdTxn);
            bizObject.put("amt", paymentMsg.amt);

            // The optional keys are written only when non-empty; the five above are always put.
            if (!TextUtils.isEmpty(paymentMsg.terminalOperId))
                bizObject.put("terminalOperId", paymentMsg.terminalOperId);
            if (!TextUtils.isEmpty(idTxn)) bizObject.put("idTxn", idTxn);
            if (!TextUtils.isEmpty(idTxnCtrl)) bizObject.put("idTxnCtrl", idTxnCtrl);

        } catch (JSONException e) {
            // Only the stack trace is printed, so the result may lack the keys after the one that
            // failed.
            e.printStackTrace();
        }
        return bizObject;
    }

    @Override
    public ReqCPQueryMsg buildQueryMsg(BLResponse response) {
        // The key is chosen by preference: the reply's idTxnCtrl, then its idTxn, then its orderId
        // with termTraceNo. For example, a reply with both ids empty gives a query by the reply's
        // order id and trace number, tagged T00410.
        ReqCPQueryMsg msgBody = new ReqCPQueryMsg();
        if (deviceInfo != null) msgBody.devSn = deviceInfo.deviceSN;
        if (response != null && response.data instanceof ResCPBasicMsg) {
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
            ResCPBasicMsg consumerMsg = (ResCPBasicMsg) response.data;
            String idTxnCtrl = consumerMsg.idTxnCtrl;
            String idTxn = consumerMsg.idTxn;
            if (!TextUtils.isEmpty(idTxnCtrl)) {
                msgBody.idTxnCtrl = idTxnCtrl;
                // a query by control id carries no transaction type code
                return msgBody;
            } else if (!TextUtils.isEmpty(idTxn)) {
                msgBody.idTxn = consumerMsg.idTxn;
            } else {
                msgBody.orderId = consumerMsg.orderId;
                msgBody.termTraceNo = consumerMsg.termTraceNo;
            }
        } else {
            // When there is no ResCPBasicMsg reply, the query uses this void's order id and the
            // trace number stored by buildVoidReqMsg.
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            msgBody.orderId = paymentMsg.orderId;
            msgBody.termTraceNo = lastTraceNo;
        }
        // Only the idTxn and order/trace paths get here, so a control-id query carries no type
        // code.
        msgBody.txnTypeCode = TxnType.T00410.getCode();
        return msgBody;
    }

    /**
     * 返回交易失败信息
     */
    @Override
    public ResultCode getFailureInfo() {
        return ResultCode.SDK_CLIENT_1051;
    }

    /**
     * 查询交易失败信息
     */
    @Override
    public ResultCode getQueryErrorInfo() {
        return ResultCode.SDK_CLIENT_1047;
    }

    @Override
    public BLRequest<? extends BaseModel> buildConsumeRequest() {
        // Packs the void body into a raw BLRequest under the CP_CANCEL business type, with the
        // token from PaymentConfig. Each call requests new trace and invoice numbers and
        // overwrites lastTraceNo. A paymentMsg of any other class than CPPreAuthCompleteVoidMsg
        // makes the cast throw.
        BLRequest request = new BLRequest<>();
        request.version = BizType.CP_CANCEL.getTypeVersion();
        request.bizType = BizType.CP_CANCEL.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildVoidReqMsg(cardInfo, (CPPreAuthCompleteVoidMsg) paymentMsg);
        return request;
    }

    @Override
    public Class<? extends BaseModel> getResponseClass() {
        // Together with ResCPQueryMsg, this is the data type buildResponseObject reads ids from.
        return ResCPPreAuthCompleteVoidMsg.class;
    }
}
