/*
 * Drives a customer-scans-merchant (C扫B) payment. It turns a ScanCsbConsumeModel into a
 * SCAN_CONSUME request, sends it through a tagged BizRequest kept in requestTask, and hands the
 * result to abstract hooks. The inherited order query is keyed by the model's orderId, and its
 * success, result and countdown hooks are overridden here only to log. buildResponseData merges
 * the model's order fields with transaction ids from the inherited response into a JSONObject.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * C扫B交易
 */

public abstract class CsbConsumeController extends ScanQueryController {

    /**
     * Final and set once in the constructor; it feeds the consume message, the query and the
     * response JSON.
     */
    private final ScanCsbConsumeModel consumeInfo;
    /**
     * This tag is attached to every consume request, so it can be told apart by tag within the
     * request layer.
     */
    public static final String REQ_CONSUME_TAG = "req_consume";
    /**
     * Holds the last consume request sent; each call to sendConsumeRequest replaces it.
     */
    public BaseRequest<ResScanConsumeMsg> requestTask;
    public boolean finished = false;

    private String pendingId;

    /**
     * The callback is taken from PaymentCallbackCache by id when the controller is built, so the
     * id must be registered beforehand.
     */
    public CsbConsumeController(Activity activity, ScanCsbConsumeModel consumeInfo, long callbackId) {
        this.consumeInfo = consumeInfo;
        this.activity = activity;
        this.callbackId = callbackId;
        callback = PaymentCallbackCache.get(callbackId);
    }

    @Override
    public void onQuerySuccess(BLResponse response) {
        Cat.biz(bizId).t("SDK_DEVICE").d("CsbConsumeController onQuerySuccess");
    }

    @Override
    public void onQueryResult(BLResponse response) {
        Cat.biz(bizId).t("SDK_DEVICE").d("CsbConsumeController onQueryError");
    }

    @Override
    public void onCountdownFinish() {
        Cat.biz(bizId).t("SDK_DEVICE").d("CsbConsumeController onQueryTimeout");
    }

    public void sendConsumeRequest() {
        // The outcome arrives through onConsumeSuccess or onConsumeError.
        Cat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController obtainQRCode");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController obtainQRCode");

        // 获取消费交易请求参数
        BLRequest<ReqScanConsumeMsg> request = buildConsumeRequest();
        // The request is stored in the field before it runs, so the tag can be set on it first and
        // it can be reached later.
        requestTask = new BizRequest<>(activity, request, ResScanConsumeMsg.class, bizId,
                new BaseRequest.Callback<ResScanConsumeMsg>() {
                    @Override
                    public void onResponse(BLResponse<ResScanConsumeMsg> resScanConsumeMsg) {
                        // Each outcome is logged under the bizId tag and then handed unchanged to
                        // the matching abstract hook.
                        Cat.biz(getTagForSuccessCat(CsbConsumeController.this)).t("SDK_DEVICE").d("CsbConsumeController consumeRequest onTaskSuccess");
                        LogCat.biz(getTagForSuccessLogCat(CsbConsumeController.this)).t("SDK_DEVICE").d("CsbConsumeController consumeRequest onTaskSuccess");
                        onConsumeSuccess(resScanConsumeMsg);
                    }

                    @Override
                    public void onFailure(String errorCode, BLResponse resErrorMsg) {
                        Cat.biz(getTagForErrorCat(CsbConsumeController.this)).t("SDK_DEVICE").d("CsbConsumeController consumeRequest onTaskError");
                        LogCat.biz(getTagForErrorLogCat(CsbConsumeController.this)).t("SDK_DEVICE").d("CsbConsumeController consumeRequest onTaskError");
                        onConsumeError(errorCode, resErrorMsg);
                    }
                });
        requestTask.setRequestTag(REQ_CONSUME_TAG);
        // 执行消费交易命令
        requestTask.execute();
    }


    public abstract void onConsumeSuccess(BLResponse<ResScanConsumeMsg> resScanConsumeMsg);

    public abstract void onConsumeError(String errorCode, BLResponse response);

    public abstract void onPaymentResult();

    /**
     * C扫B消费请求参数
     */
    private BLRequest<ReqScanConsumeMsg> buildConsumeRequest() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getConsumeRequestParam");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getConsumeRequestParam");
        // Same version and bizType pairing as the B扫C consume, both from BizType.SCAN_CONSUME; the
        // token is read fresh from PaymentConfig.
        BLRequest request = new BLRequest();
        request.version = BizType.SCAN_CONSUME.getTypeVersion();
        request.bizType = BizType.SCAN_CONSUME.getValue();
        request.token = PaymentConfig.getToken(activity);
        request.data = buildConsumeMsg(consumeInfo);
        return request;
    }

    /**
     * 获取消费交易报文
     *
     * @param consumeInfo C扫B交易请求信息
     * @return ReqScanConsumeMsg
     */
    private ReqScanConsumeMsg buildConsumeMsg(ScanCsbConsumeModel consumeInfo) {
        Cat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getCsbConsumeMsgBody");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getCsbConsumeMsgBody");
        ReqScanConsumeMsg consumeMsg = new ReqScanConsumeMsg();
        consumeMsg.orderId = consumeInfo.orderId;
        consumeMsg.parentOrderId = consumeInfo.parentOrderId;
        // An empty settlement merchant id is left unset rather than sent as "".
        if (!TextUtils.isEmpty(consumeInfo.settleMerchantId)) {
            consumeMsg.settleMerchantId = consumeInfo.settleMerchantId;
        }
        consumeMsg.cur = consumeInfo.cur;
        consumeMsg.payType = consumeInfo.payType;
        // The amount goes out RSA-encrypted, while buildResponseData reports it in plain form from
        // the model.
        consumeMsg.amt = RsaUtils2.encryptByPrivateKey(consumeInfo.amt);
        consumeMsg.authCode = consumeInfo.authCode;
        consumeMsg.merchName = consumeInfo.merchName;
        // A new invoice number is drawn on each build and also saved in the inherited
        // termInvoiceNo field.
        consumeMsg.termInvoiceNo = termInvoiceNo = TerminalUtils.nextInvoiceNo(activity);
        consumeMsg.terminalOperId = consumeInfo.terminalOperId;

        // The encrypted ID number is Base64-encoded, and the line breaks that Base64.DEFAULT
        // inserts are removed so it travels as one line.
        if (!TextUtils.isEmpty(consumeInfo.idCardNo)) {
            consumeMsg.idCardNo = new String(Base64.encode(RsaUtils2.encryptBytes(consumeInfo.idCardNo), Base64.DEFAULT))
                    .replace("\r\n", "").replace("\n", "").replace("\r", "");
        }
        if (!TextUtils.isEmpty(consumeInfo.termSettleDays)) {
            consumeMsg.termSettleDays = consumeInfo.termSettleDays;
        }
        // Unlike the B扫C message, this one sets no authData, isNeedAuthentication, mosOrders or
        // ffanTradeInfo.
        return consumeMsg;
    }

    public abstract void onPaymentFailed();

    @Override
    public ReqScanQueryMsg buildQueryMsg() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getQueryMsgBody");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController getQueryMsgBody");
        ReqScanQueryMsg msg = new ReqScanQueryMsg();
        msg.orderId = consumeInfo.orderId;
        return msg;
    }

    public String getOrderId() {
        // Gives "" instead of null when no model is present; getTransactionName does the same with
        // parentOrderId.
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
        // A missing model yields an empty object, not null.
        if (consumeInfo == null) {
            return jsonObject;
        }
        String orderId = getOrderId();
        String parentOrderId = getTransactionName();
        String idTxn = "";
        String idTxnCtrl = "";

        // Transaction ids come only from a response whose data is a ResScanConsumeMsg; in every
        // other case they stay "" and their keys are omitted.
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
            // A key is written only for a non-empty value, so readers must allow terminalOperId,
            // idTxn and idTxnCtrl to be missing.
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
            // A JSONException is printed and ignored, so the object may hold only the keys put
            // before the failure.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Each of the four tag helpers returns bizId, so every consume log line carries the same tag.
     */
    public static String getTagForSuccessCat(CsbConsumeController controller){
        return controller.bizId;
    }

    public static String getTagForSuccessLogCat(CsbConsumeController controller){
        return controller.bizId;
    }
    public static String getTagForErrorCat(CsbConsumeController controller){
        return controller.bizId;
    }

    public static String getTagForErrorLogCat(CsbConsumeController controller){
        return controller.bizId;
    }
}
