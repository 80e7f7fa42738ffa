/*
 * Builds the request to void a card pre-authorization and reports its result by filling in the
 * hooks of BaseCpManager. buildConsumeRequest wraps the output of buildPreAuthVoidRequest in a
 * BLRequest with the CP_CANCEL business type and the stored token. The builder fills the same
 * card, PIN, device and terminal-number fields as the pre-authorization request, adds
 * originalIdTxn, and always sets the free-PIN flag to NO_FREE. buildQueryMsg shapes a follow-up
 * query with the T00310 type code, and buildResponseObject reports the order data, originalIdTxn
 * and any returned ids as JSON. The methods share the inherited paymentMsg, cardInfo, pinInfo,
 * deviceInfo and lastTraceNo, and the fallback query relies on the lastTraceNo set while building
 * the request.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.preauth;

import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.basic.util.ByteArrayUtils;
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
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预授权撤销
 */
public class PreAuthVoidPayment extends BaseCpManager {


    public PreAuthVoidPayment(Context context, CpPaymentMsg paymentMsg, TradeType tradeType, CpCallback callback) {
        super(context, paymentMsg, tradeType, callback);
    }

    /**
     * Fixed result code for a failed void; the pre-authorization flow returns a different code.
     */
    @Override
    public ResultCode getFailureInfo() {
        return ResultCode.SDK_CLIENT_1050;
    }

    /**
     * Fixed result code for a failed follow-up query of this void.
     */
    @Override
    public ResultCode getQueryErrorInfo() {
        return ResultCode.SDK_CLIENT_1046;
    }

    /**
     * Picks one way to identify the transaction, in the order idTxnCtrl, then idTxn, then orderId
     * with trace number. Example: data with an empty idTxnCtrl and idTxn "B2" gives a query with
     * idTxn "B2" and the T00310 type code. The device serial is added on every path whenever
     * deviceInfo is present.
     */
    @Override
    public ReqCPQueryMsg buildQueryMsg(BLResponse response) {
        ReqCPQueryMsg msg = new ReqCPQueryMsg();
        if (deviceInfo != null)
            msg.devSn = deviceInfo.deviceSN;
        // A null response, or data of another type, means no ids came back, so the query falls
        // back to this payment's orderId and the trace number saved by buildPreAuthVoidRequest.
        if (response == null || !(response.data instanceof ResCPBasicMsg)) {
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", "getQueryMsgBody");
            msg.orderId = paymentMsg.orderId;
            msg.termTraceNo = lastTraceNo;
            //在没有查询成功的情况下查询用orderId
        } else {
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s", response.data.toString());
            ResCPBasicMsg res = (ResCPBasicMsg) response.data;
            //优先使用idTxnCtrl查询，其次使用idTxn查询
            String idTxnCtrl = res.idTxnCtrl, idTxn = res.idTxn;
            if (!TextUtils.isEmpty(idTxnCtrl)) {
                msg.idTxnCtrl = idTxnCtrl;
                // This path returns before txnTypeCode is assigned, so a query by idTxnCtrl
                // carries no type code.
                return msg;
            } else if (!TextUtils.isEmpty(idTxn)) {
                msg.idTxn = res.idTxn;
            } else {
                // With neither id set, the response's own orderId and trace number are used
                // instead of the local ones.
                msg.orderId = res.orderId;
                msg.termTraceNo = res.termTraceNo;
            }
        }
        msg.txnTypeCode = TxnType.T00310.getCode();
        return msg;
    }

    /**
     * Class used to decode the void reply; buildResponseObject also accepts ResCPQueryMsg data
     * from a query.
     */
    @Override
    public Class<? extends BaseModel> getResponseClass() {
        return ResCPPreAuthVoidMsg.class;
    }

    /**
     * paymentMsg must be a CPPreAuthVoidMsg, or the cast throws ClassCastException. Each call
     * builds a fresh request and calls TerminalUtils.nextTraceNo and nextInvoiceNo again.
     */
    @Override
    public BLRequest<? extends BaseModel> buildConsumeRequest() {
        BLRequest blRequest = new BLRequest();
        blRequest.version = BizType.CP_CANCEL.getTypeVersion();
        blRequest.bizType = BizType.CP_CANCEL.getValue();
        blRequest.token = PaymentConfig.getToken(context);
        blRequest.data = buildPreAuthVoidRequest(cardInfo, (CPPreAuthVoidMsg) paymentMsg);
        return blRequest;
    }

    /**
     * Returns an empty object when paymentMsg is null. Ids are taken from either a void reply or a
     * query reply; any other response leaves them empty, so the idTxn and idTxnCtrl keys are left
     * out.
     */
    @Override
    public JSONObject buildResponseObject(BLResponse response) {
        JSONObject messageObj = new JSONObject();
        if (paymentMsg == null)
            return messageObj;
        String idTxn = "", idTxnCtry = "";
        if (response != null && response.data instanceof ResCPPreAuthVoidMsg) {
            ResCPPreAuthVoidMsg res = (ResCPPreAuthVoidMsg) response.data;
            idTxn = res.idTxn;
            idTxnCtry = res.idTxnCtrl;//获得返回流水及结算流水
        } else if (response != null && response.data instanceof ResCPQueryMsg) {
            ResCPQueryMsg res = (ResCPQueryMsg) response.data;
            idTxn = res.idTxn;
            idTxnCtry = res.idTxnCtrl;
        }
        try {
            messageObj.put("parentOrderId", paymentMsg.parentOrderId);
            messageObj.put("orderId", paymentMsg.orderId);
            messageObj.put("merchName", paymentMsg.merchName);
            // The cast requires a CPPreAuthVoidMsg here too; with org.json a null value removes
            // the key, so a missing originalIdTxn is simply absent.
            messageObj.put("originalIdTxn", ((CPPreAuthVoidMsg) paymentMsg).originalIdTxn);
            messageObj.put("amt", paymentMsg.amt);
            if (!TextUtils.isEmpty(paymentMsg.terminalOperId)) {
                messageObj.put("terminalOperId", paymentMsg.terminalOperId);
            }
            //idTxn和idTxnCtry不为空才放入map
            if (!TextUtils.isEmpty(idTxn)) {
                messageObj.put("idTxn", idTxn);
            }
            if (!TextUtils.isEmpty(idTxnCtry)) {
                messageObj.put("idTxnCtrl", idTxnCtry);
            }
        } catch (JSONException e) {
            // A JSONException is only printed; the caller still gets the keys that were put before
            // it.
            e.printStackTrace();
        }
        return messageObj;
    }


    /**
     * candInfo may be null. In that case the card fields and the entry mode stay unset, and an
     * empty string is encrypted as the card number. deviceType, encryFactor, encrySN and
     * appVersion are read from the cardInfo field and stay unset when that field is null.
     */
    private ReqCPPreAuthVoidMsg buildPreAuthVoidRequest(CardInfo candInfo, CPPreAuthVoidMsg dataMsg) {
        ReqCPPreAuthVoidMsg request = new ReqCPPreAuthVoidMsg();
        request.orderId = dataMsg.orderId;
        request.parentOrderId = dataMsg.parentOrderId;
        request.terminalOperId = dataMsg.terminalOperId;
        request.merchName = dataMsg.merchName;
        // Amount and card number are sent encrypted through RsaUtils2.encryptByPrivateKey, while
        // expiry, sequence number and track data below are copied as read.
        request.amt = RsaUtils2.encryptByPrivateKey(dataMsg.amt);
        request.cur = "CNY";
        request.payerIp = PayUtils.getLocalIpAddress();
        request.bankAcctId = RsaUtils2
                .encryptByPrivateKey(candInfo != null ? candInfo.cardNo : "");
        request.extTxnType = ExtTxnTypeProvider.getExtTxnType();
        if (candInfo != null) {
            request.expiredDate = candInfo.cardExpDate;
            request.seriNo = candInfo.icCardSeqNumber;
            request.track2 = candInfo.track2Data;
            request.track3 = candInfo.track3Data;
        }
        // 固定值14
        request.serviceConditionCode = "14";
        // originalIdTxn is copied unchanged from the business message and is the only field this
        // request adds over the pre-authorization one.
        request.originalIdTxn = dataMsg.originalIdTxn;
        // A null or empty encoded PIN block is sent as an empty string, and the same emptiness
        // test picks the no-PIN entry mode in the switch below.
        String pinData = encodePinBlock(pinInfo);
        request.pin = TextUtils.isEmpty(pinData) ? "" : pinData;
        // Unlike the pre-authorization, the free-PIN flag does not depend on the card or amount
        // and is set even when candInfo is null.
        request.pwFreeFlag = PinFreeType.NO_FREE.getCode();
        request.pinMode = KeyboardType.POS.getCode();
        if (deviceInfo != null)
            request.devSn = deviceInfo.deviceSN;
        // The batch number is only read, while trace and invoice numbers come from TerminalUtils
        // per request; building again overwrites lastTraceNo with the newer trace number.
        request.termBatchNo = TerminalUtils.getBatchNo(context);
        // The trace number is also stored in lastTraceNo. A later query without a usable response
        // can then find this attempt by orderId and trace number.
        request.termTraceNo = lastTraceNo = TerminalUtils.nextTraceNo(context);
        request.termInvoiceNo = TerminalUtils.nextInvoiceNo(context);
        request.txnEntryMode = "1";
        // When called from buildConsumeRequest, candInfo is this same cardInfo field, so both null
        // checks agree on that path.
        if (cardInfo != null) {
            request.deviceType = cardInfo.deviceType;
            request.encryFactor = cardInfo.encryFactor;
            request.encrySN = cardInfo.encrySN;
            request.appVersion = cardInfo.appVersion;
        }

        // The entry mode code depends on card type and on whether a PIN block exists; for example
        // a magnetic card without a PIN gets MAGNETIC and with one MAGNETIC_PWD. A null card type
        // or any other type leaves serviceEntryMode unset.
        if (candInfo != null && candInfo.cardType != null)
            switch (candInfo.cardType) {
                case MAGNETIC_CARD:
                    request.serviceEntryMode = (TextUtils.isEmpty(pinData) ? CardReadMode.MAGNETIC
                            : CardReadMode.MAGNETIC_PWD).getCode();
                    break;
                case IC_CARD:
                    request.serviceEntryMode = (TextUtils.isEmpty(pinData) ? CardReadMode.IC
                            : CardReadMode.IC_PWD).getCode();
                    // Chip reads also send icCondCode "0", termReadCapability "6" and the tag 55
                    // data as hex; missing tag 55 data is sent as the hex of an empty byte array.
                    request.icCondCode = "0";
                    request.termReadCapability = "6";
                    request.icTransData = ByteArrayUtils
                            .toHex(candInfo.icTag55Data == null ? "".getBytes() : candInfo.icTag55Data);
                    break;
                case RF_CARD:
                    request.serviceEntryMode = (TextUtils.isEmpty(pinData) ? CardReadMode.RF
                            : CardReadMode.RF_PWD).getCode();
                    // Same chip fields as the IC case; only the entry mode codes differ.
                    request.icCondCode = "0";
                    request.termReadCapability = "6";
                    request.icTransData = ByteArrayUtils
                            .toHex(candInfo.icTag55Data == null ? "".getBytes() : candInfo.icTag55Data);
                    break;
            }
        return request;
    }
}
