/*
 * Builds and tracks a pre-authorization completion on top of BaseCpManager, which supplies the
 * card, PIN, device and payment state used here. buildConsumeRequest wraps the body from
 * buildReqMsg in a CP_CONSUME request, and getResponseClass names the type the reply is expected
 * to parse into. buildResponseObject turns either that reply or a later query reply into JSON
 * built around the payment message. When the outcome has to be looked up, buildQueryMsg picks the
 * best identifier available and otherwise falls back to the order id and the trace number
 * buildReqMsg stored in lastTraceNo. A request must therefore have been built before that fallback
 * finds this transaction.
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
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PreAuthComplete extends BaseCpManager {
    public PreAuthComplete(Context context, CpPaymentMsg paymentMsg, TradeType tradeType, CpCallback callback) {
        super(context, paymentMsg, tradeType, callback);
    }

    /**
     * Fills the request body from two card sources: the cardInfo parameter for number, expiry,
     * sequence and tracks, and the inherited this.cardInfo field for device and encryption
     * details. buildConsumeRequest passes that same field, so both are one object in practice.
     * Amount and account number both go through RsaUtils2.encryptByPrivateKey.
     */
    private ReqCPPreAuthCompleteMsg buildReqMsg(CardInfo cardInfo, CPPreAuthCompleteMsg paymentMsg) {
        ReqCPPreAuthCompleteMsg msgBody = new ReqCPPreAuthCompleteMsg();

        msgBody.orderId = paymentMsg.orderId;
        msgBody.parentOrderId = paymentMsg.parentOrderId;
        msgBody.terminalOperId = paymentMsg.terminalOperId;
        msgBody.merchName = paymentMsg.merchName;
        msgBody.amt = RsaUtils2.encryptByPrivateKey(paymentMsg.amt);
        msgBody.cur = "CNY";
        msgBody.payerIp = PayUtils.getLocalIpAddress();
        // With no card the account field is still set, by encrypting an empty card number, instead
        // of being left null.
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
        // Only the completion body carries authCode; the void body in PreAuthVoid sets no such
        // field.
        msgBody.authCode = paymentMsg.authCode;
        // The PIN block comes from the inherited pinInfo. A null or empty result is sent as an
        // empty pin and also selects the no-PIN read mode in the switch below.
        String pin = encodePinBlock(pinInfo);
        msgBody.pin = !TextUtils.isEmpty(pin) ? pin : "";
        msgBody.pwFreeFlag = PinFreeType.NO_FREE.getCode();
        msgBody.pinMode = KeyboardType.POS.getCode();
        if (deviceInfo != null) msgBody.devSn = deviceInfo.deviceSN;
        msgBody.termBatchNo = TerminalUtils.getBatchNo(context);
        msgBody.termTraceNo = TerminalUtils.nextTraceNo(context);
        // Kept so that buildQueryMsg can look this transaction up by order id and trace number
        // when no usable reply arrived.
        lastTraceNo = msgBody.termTraceNo;
        msgBody.termInvoiceNo = TerminalUtils.nextInvoiceNo(context);
        msgBody.txnEntryMode = "1";
        // These four values are read from the field, not the parameter, and stay unset when the
        // field is null.
        if (this.cardInfo != null) {
            msgBody.deviceType = this.cardInfo.deviceType;
            msgBody.encryFactor = this.cardInfo.encryFactor;
            msgBody.encrySN = this.cardInfo.encrySN;
            msgBody.appVersion = this.cardInfo.appVersion;
        }

        // Without a card or a card type, the body goes out with no serviceEntryMode, icCondCode,
        // termReadCapability or icTransData.
        if (cardInfo == null || cardInfo.cardType == null) return msgBody;

        // Each case picks its read mode by whether a PIN was produced. For example, an IC card
        // with a non-empty pin gives CardReadMode.IC_PWD, and with no pin it gives
        // CardReadMode.IC. A card type not listed here leaves the same fields unset as the early
        // return does.
        switch (cardInfo.cardType) {
            case MAGNETIC_CARD:
                msgBody.serviceEntryMode = (TextUtils.isEmpty(pin) ? CardReadMode.MAGNETIC : CardReadMode.MAGNETIC_PWD).getCode();
                break;
            case RF_CARD:
                msgBody.serviceEntryMode = (TextUtils.isEmpty(pin) ? CardReadMode.RF : CardReadMode.RF_PWD).getCode();
                msgBody.icCondCode = "0";
                msgBody.termReadCapability = "6";
                byte[] rf55Data = cardInfo.icTag55Data;
                // A null icTag55Data is replaced by a zero-length byte array, so toHex is never
                // handed null.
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
        // The ids come from whichever reply type response.data holds, the direct completion reply
        // or a query reply. A null response or any other data leaves both ids empty, so they are
        // left out. When paymentMsg is null an empty object is returned.
        JSONObject bizObject = new JSONObject();
        if (paymentMsg == null) return bizObject;
        String idTxn = "";
        String idTxnCtrl = "";
        if (response != null && response.data instanceof ResCPPreAuthCompleteMsg) {
            ResCPPreAuthCompleteMsg ret = (ResCPPreAuthCompleteMsg) response.data;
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
            // paymentMsg must be a CPPreAuthCompleteMsg here, as in buildConsumeRequest, or the
            // cast throws ClassCastException.
            bizObject.put("originalIdTxn", ((CPPreAuthCompleteMsg) paymentMsg).originalIdTxn);
            bizObject.put("amt", paymentMsg.amt);

            // Operator, idTxn and idTxnCtrl are added only when non-empty, while the five keys
            // above are put every time.
            if (!TextUtils.isEmpty(paymentMsg.terminalOperId))
                bizObject.put("terminalOperId", paymentMsg.terminalOperId);
            if (!TextUtils.isEmpty(idTxn)) bizObject.put("idTxn", idTxn);
            if (!TextUtils.isEmpty(idTxnCtrl)) bizObject.put("idTxnCtrl", idTxnCtrl);

        } catch (JSONException e) {
            // The exception is only printed, so the returned object may hold just the keys put
            // before the failure.
            e.printStackTrace();
        }
        return bizObject;
    }

    @Override
    public ReqCPQueryMsg buildQueryMsg(BLResponse response) {
        // The lookup key is chosen in order of preference: idTxnCtrl from the reply, then idTxn,
        // then the reply's own orderId and termTraceNo. For example, a reply with empty idTxnCtrl
        // and a set idTxn gives a query carrying idTxn, devSn and txnTypeCode T00400.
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
            // Without a ResCPBasicMsg reply, the query uses this order's id and the trace number
            // stored by the last buildReqMsg call.
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            msgBody.orderId = paymentMsg.orderId;
            msgBody.termTraceNo = lastTraceNo;
        }
        // This is reached only on the idTxn and order/trace paths; PreAuthVoid sets T00410 at the
        // same point.
        msgBody.txnTypeCode = TxnType.T00400.getCode();
        return msgBody;
    }

    /**
     * 返回交易失败信息
     */
    @Override
    public ResultCode getFailureInfo() {
        return ResultCode.SDK_CLIENT_1049;
    }

    /**
     * 查询交易失败信息
     */
    @Override
    public ResultCode getQueryErrorInfo() {
        return ResultCode.SDK_CLIENT_1045;
    }

    @Override
    public Class<? extends BaseModel> getResponseClass() {
        // buildResponseObject accepts either this type or ResCPQueryMsg as response.data.
        return ResCPPreAuthCompleteMsg.class;
    }

    @Override
    public BLRequest<? extends BaseModel> buildConsumeRequest() {
        // Wraps the body in a raw BLRequest under the CP_CONSUME business type, with the token
        // from PaymentConfig. paymentMsg must be a CPPreAuthCompleteMsg. Each call rebuilds the
        // body, asking TerminalUtils for new trace and invoice numbers and overwriting
        // lastTraceNo.
        BLRequest request = new BLRequest<>();
        request.version = BizType.CP_CONSUME.getTypeVersion();
        request.bizType = BizType.CP_CONSUME.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildReqMsg(cardInfo, (CPPreAuthCompleteMsg) paymentMsg);
        return request;
    }
}
