/*
 * Drives a merchant-scans-customer (B扫C) payment. It turns a ScanBscConsumeModel into a
 * SCAN_CONSUME request, sends it through BizRequest, and reports the outcome to abstract hooks
 * that a subclass implements. A cancel request can later reverse the same order by reusing the
 * invoice number that the consume step stored in the inherited termInvoiceNo field, so
 * sendConsumeRequest should run first. The inherited order query is keyed by the model's orderId.
 * buildResponseData packs order details, plus transaction ids from the inherited response, into
 * JSON.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.JsonUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.http.FFanTradeInfo;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bill99付款
 */
public abstract class BscConsumeController extends ScanQueryController {
    /**
     * The input model for consume, cancel, query and the response JSON; the null checks below make
     * those getters return empty results when it is null.
     */
    public ScanBscConsumeModel consumeInfo;

    /**
     * The fields set here are inherited; the callback is looked up once, by id, from
     * PaymentCallbackCache, so the id must already be registered there.
     */
    public BscConsumeController(Activity activity, ScanBscConsumeModel info, long callbackId) {
        this.activity = activity;
        this.consumeInfo = info;
        this.callbackId = callbackId;
        this.callback = PaymentCallbackCache.get(callbackId);
    }

    public abstract void onConsumeSuccess(BLResponse<ResScanConsumeMsg> resScanConsumeMsg);

    public abstract void onConsumeError(String errorCode, BLResponse response);

    public abstract void onCancelSuccess(BLResponse<ResScanCancelMsg> resScanCancelMsg);

    public abstract void onCancelError(String errorCode, BLResponse response);

    public abstract void onPaymentResult();

    /**
     * B扫C消费交易
     */
    public void sendConsumeRequest() {
        // The outcome arrives through onConsumeSuccess or onConsumeError.
        Cat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController consumeRequest");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController consumeRequest");
        // 获取消费交易请求参数
        BLRequest<ReqScanConsumeMsg> request = buildConsumeRequest();
        // Each network callback first logs under the bizId tag, then passes the result straight to
        // the matching abstract hook, so subclasses decide what success and failure mean.
        BaseRequest<ResScanConsumeMsg> baseRequest = new BizRequest<>(activity, request, ResScanConsumeMsg.class, bizId,
                new BaseRequest.Callback<ResScanConsumeMsg>() {
                    @Override
                    public void onResponse(BLResponse<ResScanConsumeMsg> resScanConsumeMsg) {
                        Cat.biz(getTagForSuccessCat(BscConsumeController.this)).t("CLIENT_BIZ").d("BscConsumeController scanRequest onTaskSuccess");
                        LogCat.biz(getTagForSuccessLogCat(BscConsumeController.this)).t("CLIENT_BIZ").d("BscConsumeController scanRequest onTaskSuccess");
                        onConsumeSuccess(resScanConsumeMsg);
                    }

                    @Override
                    public void onFailure(String errorCode, BLResponse resErrorMsg) {
                        Cat.biz(getTagForErrorCat(BscConsumeController.this)).t("CLIENT_BIZ").d("BscConsumeController scanRequest onTaskError");
                        LogCat.biz(getTagForErrorLogCat(BscConsumeController.this)).t("CLIENT_BIZ").d("BscConsumeController scanRequest onTaskError");
                        onConsumeError(errorCode, resErrorMsg);
                    }
                });
        // 执行消费交易命令
        baseRequest.execute();
    }

    /**
     * Bill99付款消费请求参数
     */
    private BLRequest<ReqScanConsumeMsg> buildConsumeRequest() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getConsumeRequestParam");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getConsumeRequestParam");
        // The raw BLRequest is filled by field, so the version and bizType must both come from the
        // same BizType entry, SCAN_CONSUME, to stay consistent.
        BLRequest request = new BLRequest();
        request.version = BizType.SCAN_CONSUME.getTypeVersion();
        request.bizType = BizType.SCAN_CONSUME.getValue();
        // The session token is read from PaymentConfig on every build, not cached in the
        // controller.
        request.token = PaymentConfig.getToken(activity);
        request.data = buildConsumeMsg(consumeInfo);
        return request;
    }

    /**
     * 获取消费交易报文
     *
     * @param consumeInfo B扫C交易请求信息
     * @return ReqScanConsumeMsg
     */
    private ReqScanConsumeMsg buildConsumeMsg(ScanBscConsumeModel consumeInfo) {
        Cat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getBscConsumeMsgBody");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getBscConsumeMsgBody");
        ReqScanConsumeMsg consumeMsg = new ReqScanConsumeMsg();
        consumeMsg.orderId = consumeInfo.orderId;
        consumeMsg.parentOrderId = consumeInfo.parentOrderId;
        // Optional fields are copied only when non-empty, so an empty string is left out rather
        // than sent as "".
        if (!TextUtils.isEmpty(consumeInfo.settleMerchantId)) {
            consumeMsg.settleMerchantId = consumeInfo.settleMerchantId;
        }
        consumeMsg.cur = consumeInfo.cur;
        consumeMsg.payType = consumeInfo.payType;
        // The amount is sent RSA-encrypted through RsaUtils2; buildResponseData, by contrast,
        // reports the plain amount from the model.
        consumeMsg.amt = RsaUtils2.encryptByPrivateKey(consumeInfo.amt);
        consumeMsg.authCode = consumeInfo.authCode;
        consumeMsg.merchName = consumeInfo.merchName;
        // Each build takes a fresh invoice number and keeps it in the inherited field;
        // buildCancelMsg reads it back, so the cancel carries the consume's number.
        consumeMsg.termInvoiceNo = termInvoiceNo = TerminalUtils.nextInvoiceNo(activity);
        consumeMsg.terminalOperId = consumeInfo.terminalOperId;
        consumeMsg.authData = consumeInfo.authData;
        consumeMsg.isNeedAuthentication = consumeInfo.isNeedAuthentication;
        consumeMsg.mosOrders = consumeInfo.mosOrders;

        if (!TextUtils.isEmpty(consumeInfo.idCardNo)) {
            // Base64.DEFAULT wraps its output with line breaks, so every CR/LF form is stripped to
            // send the encrypted ID number as one line.
            consumeMsg.idCardNo = new String(Base64.encode(RsaUtils2.encryptBytes(consumeInfo.idCardNo), Base64.DEFAULT))
                    .replace("\r\n", "").replace("\n", "").replace("\r", "");
        }
        if (!TextUtils.isEmpty(consumeInfo.termSettleDays)) {
            consumeMsg.termSettleDays = consumeInfo.termSettleDays;
        }
        // The FFan trade info arrives as a JSON string; if it fails to parse, the stack trace is
        // printed and the field stays unset, and the consume still goes ahead.
        if (!TextUtils.isEmpty(consumeInfo.ffanTradeInfo)) {
            try {
                consumeMsg.ffanTradeInfo = JsonUtils.fromJson(consumeInfo.ffanTradeInfo, FFanTradeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return consumeMsg;
    }

    /**
     * Bill99付款撤销
     */
    public void sendCancelRequest() {
        // 获取撤销交易请求参数
        BLRequest<ReqScanCancelMsg> request = buildCancelRequest();
        // 执行撤销交易命令
        BaseRequest<ResScanCancelMsg> baseRequest = new BizRequest<>(activity, request, ResScanCancelMsg.class, bizId,
                new BaseRequest.Callback<ResScanCancelMsg>() {
                    @Override
                    public void onResponse(BLResponse<ResScanCancelMsg> resScanCancelMsg) {
                        onCancelSuccess(resScanCancelMsg);
                    }

                    @Override
                    public void onFailure(String errorCode, BLResponse resErrorMsg) {
                        onCancelError(errorCode, resErrorMsg);
                    }
                });
        // 发送请求
        baseRequest.execute();
    }

    /**
     * 获取撤销交易请求参数
     *
     * @return BLRequest<ReqScanCancelMsg>
     */
    private BLRequest<ReqScanCancelMsg> buildCancelRequest() {
        // Built like the consume request, but with the SCAN_CANCEL version and bizType.
        BLRequest request = new BLRequest();
        request.version = BizType.SCAN_CANCEL.getTypeVersion();
        request.bizType = BizType.SCAN_CANCEL.getValue();
        request.token = PaymentConfig.getToken(activity);
        request.data = buildCancelMsg();
        return request;
    }

    /**
     * 获取撤销交易报文
     *
     * @return ReqScanCancelMsg
     */
    private ReqScanCancelMsg buildCancelMsg() {
        ReqScanCancelMsg reqScanCancelMsg = new ReqScanCancelMsg();
        // The cancel re-encrypts the same amount as the consume, so the full order amount is
        // reversed.
        reqScanCancelMsg.amt = RsaUtils2.encryptByPrivateKey(consumeInfo.amt);
        reqScanCancelMsg.cancelType = "02";
        // The order being cancelled is the consume's orderId; the cancel itself gets a new
        // timestamp-based id on the next line.
        reqScanCancelMsg.originalOrderId = consumeInfo.orderId;
        reqScanCancelMsg.orderId = TerminalUtils.generateTimestampId();
        reqScanCancelMsg.terminalOperId = consumeInfo.terminalOperId;
        // This value is set only by buildConsumeMsg, so a cancel sent before any consume carries
        // whatever the inherited field held before.
        reqScanCancelMsg.termInvoiceNo = termInvoiceNo;
        return reqScanCancelMsg;
    }

    @Override
    public ReqScanQueryMsg buildQueryMsg() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getQueryMsgBody");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("BscConsumeController getQueryMsgBody");
        ReqScanQueryMsg msg = new ReqScanQueryMsg();
        msg.orderId = consumeInfo.orderId;
        return msg;
    }

    public String getOrderId() {
        // Returns "" rather than null when no model is held.
        String orderId = "";
        if (consumeInfo != null) {
            orderId = consumeInfo.orderId;
        }
        return orderId;
    }

    @Override
    public String getTransactionName() {
        String transName = "";
        if (consumeInfo != null) {
            transName = consumeInfo.parentOrderId;
        }
        return transName;
    }

    @Override
    public JSONObject buildResponseData() {
        JSONObject jsonObject = new JSONObject();
        // With no model, the caller gets an empty object rather than null.
        if (consumeInfo == null) {
            return jsonObject;
        }
        String orderId = consumeInfo.orderId;
        String parentOrderId = getTransactionName();
        String idTxn = "";
        String idTxnCtrl = "";

        // Transaction ids are added only when the inherited response holds a ResScanConsumeMsg;
        // for example, after a failure with other data they stay "" and their keys are left out.
        if (response != null && response.data instanceof ResScanConsumeMsg) {
            ResScanConsumeMsg consumeMsg = (ResScanConsumeMsg) response.data;
            idTxn = consumeMsg.idTxn;
            idTxnCtrl = consumeMsg.idTxnCtrl;
        }

        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("parentOrderId", parentOrderId);
            jsonObject.put("merchName", consumeInfo.merchName);
            jsonObject.put("amt", consumeInfo.amt);
            // Optional keys are added only when non-empty, so the consumer must treat the
            // terminalOperId, idTxn and idTxnCtrl keys as possibly absent.
            if (!TextUtils.isEmpty(consumeInfo.terminalOperId)) {
                jsonObject.put("terminalOperId", consumeInfo.terminalOperId);
            }
            if (!TextUtils.isEmpty(idTxn)) {
                jsonObject.put("idTxn", idTxn);

            }
            if (!TextUtils.isEmpty(idTxnCtrl)) {
                jsonObject.put("idTxnCtrl", idTxnCtrl);
            }
        } catch (JSONException e) {
            // A JSONException is printed and swallowed, so the returned object may be only partly
            // filled.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * All four tag helpers return the controller's bizId, so success and error logs share one tag.
     */
    public static String getTagForSuccessCat(BscConsumeController controller) {
        return controller.bizId;
    }

    public static String getTagForSuccessLogCat(BscConsumeController controller){
        return controller.bizId;
    }
    public static String getTagForErrorCat(BscConsumeController controller){
        return controller.bizId;
    }

    public static String getTagForErrorLogCat(BscConsumeController controller){
        return controller.bizId;
    }
}
