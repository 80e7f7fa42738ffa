/*
 * Builds and sends a scan-payment cancellation (撤销) request and passes its outcome to subclass
 * hooks. The constructor stores the activity and order data, and looks up the result callback by
 * id. startCancelRequest has buildCancelRequest wrap the message from buildCancelMsg in a
 * BLRequest, then runs a BizRequest whose success and failure paths call onCancelSuccess and
 * onCancelError. The subclass's getCancelType decides whether the original order id or the
 * original transaction id identifies the order being cancelled. buildResponseData and
 * getTransactionName read orderInfo and the stored response to report this request as JSON.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.JsonUtils;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.http.FFanTradeInfo;
import com.dalvonor.smartpos.sdk.core.base.model.response.FeedbackHandler;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentTask;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBaseModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码撤销
 *
 */
public abstract class ScanCancelController extends PaymentTask {
    public final TxnType productCode = null;
    /**
     * 撤销时需要的上下文
     */
    public Activity activity;
    /**
     * 撤销请求的订单基本信息
     */
    public ScanBaseModel orderInfo;
    /**
     * Stored by setCallback.
     */
    public FeedbackHandler feedbackHandler;
    /**
     * 扫码支付 撤销 交易的 流水号
     */
    public String termInvoiceNo;

    /**
     * 初始化
     *
     * @param activity 上下文
     * @param orderInfo 撤销请求的订单基本信息
     * @param callbackId SDK处理结果回调类的Id
     */
    public ScanCancelController(Activity activity, ScanBaseModel orderInfo, long callbackId) {
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.callbackId = callbackId;
        // The callback is looked up from PaymentCallbackCache once, here, so it has to be
        // registered under callbackId before this controller is created.
        this.callback = PaymentCallbackCache.get(callbackId);
    }

    /**
     * 生成撤销请求报文
     *
     * @param orderInfo 撤销请求基础信息
     * @return 撤销请求报文
     */
    private ReqScanCancelMsg buildCancelMsg(ScanBaseModel orderInfo) {
        Cat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController getScanCancelRequestParamBody");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController getScanCancelRequestParamBody");
        ReqScanCancelMsg cancelMsg = new ReqScanCancelMsg();
        // getCancelType must not return null, because equalsIgnoreCase is called on its result.
        String cancelType = getCancelType();
        // Only one original identifier is sent. Type "02" (in any case) sends originalOrderId; any
        // other value sends originalIdTxn instead.
        if (cancelType.equalsIgnoreCase("02")) {
            cancelMsg.originalOrderId = orderInfo.originalOrderId;
        } else {
            cancelMsg.originalIdTxn = orderInfo.originalIdTxn;
        }
        // Only the outgoing copy of the amount is encrypted with RsaUtils2's private-key routine.
        // orderInfo.amt stays plain, and buildResponseData reports that plain value.
        cancelMsg.amt = RsaUtils2.encryptByPrivateKey(orderInfo.amt);
        cancelMsg.cancelType = cancelType;
        cancelMsg.orderId = orderInfo.orderId;
        cancelMsg.parentOrderId = orderInfo.parentOrderId;
        // Each build asks TerminalUtils for the next invoice number, so building the message again
        // draws another one.
        cancelMsg.termInvoiceNo = TerminalUtils.nextInvoiceNo(activity);
        cancelMsg.terminalOperId = orderInfo.terminalOperId;
        // Keeps the invoice number on the controller so that result handlers can copy it back onto
        // responses after the request returns.
        termInvoiceNo = cancelMsg.termInvoiceNo;

        ArrayList<String> mosOrders = orderInfo.mosOrders;
        // The order list is copied only when it has entries, so an empty list leaves the message
        // field at its default.
        if ((mosOrders != null) && (mosOrders.size() > 0)) {
            cancelMsg.mosOrders = orderInfo.mosOrders;
        }

        if (!TextUtils.isEmpty(orderInfo.originalPayType)) {
            cancelMsg.originalPayType = orderInfo.originalPayType;
        }

        // ffanTradeInfo arrives as a JSON string and is parsed into FFanTradeInfo. If parsing
        // fails, the stack trace is printed, the field stays unset and the request is still sent.
        if (!TextUtils.isEmpty(orderInfo.ffanTradeInfo)) {
            try {
                cancelMsg.ffanTradeInfo = JsonUtils.fromJson(orderInfo.ffanTradeInfo, FFanTradeInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cancelMsg;
    }

    /**
     * 构造撤销请求实例
     *
     * @return 撤销请求实例
     */
    private BLRequest<ReqScanCancelMsg> buildCancelRequest() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController getScanCancelRequestParam");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController getScanCancelRequestParam");

        BLRequest<ReqScanCancelMsg> request = new BLRequest<ReqScanCancelMsg>();
        // The version and business type both come from BizType.SCAN_CANCEL, and the token comes
        // from PaymentConfig for this activity.
        request.version = BizType.SCAN_CANCEL.getTypeVersion();
        request.bizType = BizType.SCAN_CANCEL.getValue();
        request.token = PaymentConfig.getToken(activity);

        // Building the data here is what draws the invoice number and sets termInvoiceNo.
        request.data = buildCancelMsg(orderInfo);
        return request;
    }

    /**
     * 设置撤销后SDK响应内调用方的回调接口
     *
     * @param callback 响应回调接口
     */
    public void setCallback(FeedbackHandler callback) {
        this.feedbackHandler = callback;
    }

    public abstract void onCancelStart();

    /**
     * Called from the BizRequest callback when the cancel request gets a response.
     */
    public abstract void onCancelSuccess(BLResponse<ResScanCancelMsg> response);

    /**
     * Called from the BizRequest failure callback with the message and the response, whose
     * response code the handlers inspect.
     */
    public abstract void onCancelError(String msg, BLResponse response);

    /**
     * 生成本次撤销请求全量信息{@link PaymentTask#response}，格式为json
     *
     */
    @Override
    public JSONObject buildResponseData() {
        JSONObject jsonObject = new JSONObject();
        // With no order info the result is an empty JSON object, not null.
        if (orderInfo == null) {
            return jsonObject;
        }
        BLResponse response = this.response;
        String idTxn = "";
        String idTxnCtrl = "";
        // idTxn and idTxnCtrl are filled only when the stored data is a ResScanConsumeMsg. For any
        // other data, or no response at all, both stay empty and are left out of the JSON.
        if (response != null) {
            BaseModel data = response.data;
            if (data instanceof ResScanConsumeMsg) {
                idTxn = ((ResScanConsumeMsg) data).idTxn;
                idTxnCtrl = ((ResScanConsumeMsg) data).idTxnCtrl;
            }
        }
        try {
            jsonObject.put("orderId", getOrderId());
            // The parentOrderId key takes its value from getTransactionName, which returns
            // orderInfo.parentOrderId.
            jsonObject.put("parentOrderId", getTransactionName());
            jsonObject.put("merchName", orderInfo.merchName);
            jsonObject.put("amt", orderInfo.amt);
            // Optional keys are written only when non-empty. For example, idTxn "" is omitted,
            // while idTxn "T1" is written.
            if (!TextUtils.isEmpty(orderInfo.terminalOperId)) {
                jsonObject.put("terminalOperId", orderInfo.terminalOperId);
            }
            if (!TextUtils.isEmpty(idTxn)) {
                jsonObject.put("idTxn", idTxn);
            }
            if (!TextUtils.isEmpty(idTxnCtrl)) {
                jsonObject.put("idTxnCtrl", idTxnCtrl);
            }
        } catch (JSONException e) {
            // On a JSON error the object filled so far is still returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 交易名称，本次撤销请求的订单的父订单号
     *
     * @return 交易名称，本次撤销请求的订单的父订单号
     */
    @Override
    public String getTransactionName() {
        String transName = "";
        // Returns "" when there is no order info, and otherwise the order's parentOrderId, which
        // may itself be null.
        if (orderInfo != null) {
            transName = orderInfo.parentOrderId;
        }
        return transName;
    }

    /**
     * 发起扫码撤销请求
     */
    public void startCancelRequest() {
        // The request, including its invoice number, is built at once, before the asynchronous
        // call is queued.
        BLRequest<ReqScanCancelMsg> request = buildCancelRequest();
        new BizRequest<ResScanCancelMsg>(activity, request, ResScanCancelMsg.class, bizId, new BaseRequest.Callback<ResScanCancelMsg>() {
            @Override
            public void onResponse(BLResponse<ResScanCancelMsg> response) {
                Cat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController startScanCancelHttpRequest onTaskSuccess");
                LogCat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController startScanCancelHttpRequest onTaskSuccess");
                // Logs, then leaves success handling to the subclass.
                onCancelSuccess(response); // 细节由子类实现
            }

            @Override
            public void onFailure(String msg, BLResponse response) {
                Cat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController startScanCancelHttpRequest onTaskError");
                LogCat.biz(bizId).t("CLIENT_BIZ").d("ScanCancelController startScanCancelHttpRequest onTaskError");
                // Logs, then leaves failure handling to the subclass.
                onCancelError(msg, response); // 细节由子类实现
            }
        }).execute();
    }

    /**
     * 获取订单号，即本次撤销的订单号
     *
     * @return 本次撤销请求的订单号
     */
    public String getOrderId() {
        // Returns "" rather than null when no order info was given.
        if (orderInfo == null) {
            return "";
        }
        return orderInfo.orderId;
    }

    /**
     * 获取撤销类型
     *
     * @return 撤销类型，为02时按原订单号撤销，否则按原交易号撤销
     */
    public abstract String getCancelType();
}
