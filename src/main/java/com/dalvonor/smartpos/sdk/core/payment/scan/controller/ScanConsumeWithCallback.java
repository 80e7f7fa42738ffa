/*
 * Runs a scan-code consume payment and reports its outcome through a BillPaymentCallback.
 * onPaymentResult sends the consume request. On consume success, the caller gets a JSON summary
 * with the auth code and the wait timeout, and the countdown and polling query restart. A query
 * success starts a transaction feedback task and responds success; a query result, a consume error
 * or the countdown running out ends in failure. onPaymentFailed sets the shared finished flag, so
 * a consume success that arrives later is ignored.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.basic.util.JsonUtils;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransFeedBackTask;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCsbConsumeWithAuthCodeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

/**
 * 扫码交易支付，使用callback反馈交易状态
 */
public class ScanConsumeWithCallback extends CsbConsumeController {

    /**
     * May be null; onConsumeSuccess then skips the JSON summary but still restarts the timers.
     */
    private final BillPaymentCallback callback;
    public ScanConsumeWithCallback(Activity activity, ScanCsbConsumeModel consumeModel,BillPaymentCallback callback,long callbackId) {
        super(activity, consumeModel, callbackId);
        this.callback =callback;
    }

    /**
     * Feedback only starts when the data is a ResScanBasicMsg, passing its ids together with the
     * T20200 type code; any other data just writes a debug log line.
     */
    private void logFeedback(BLResponse queryRes) {
        if(queryRes.data instanceof ResScanBasicMsg){
            final ResScanBasicMsg resScanBasicMsg = (ResScanBasicMsg) queryRes.data;
            TransFeedBackTask.startFromFields(activity,"2",resScanBasicMsg.idTxn,
                    resScanBasicMsg.orderId, TxnType.T20200.getCode(),null,
                    resScanBasicMsg.mosTxnBatchId,resScanBasicMsg.idTxnCtrl);

        }else{
            Cat.t("CLIENT_BIZ").d(
                    "transFeedback,but response data is not instance of resScanBasicMsg");
        }
    }

    /**
     * Ends the transaction with the consume response turned into JSON with the order id.
     */
    @Override
    public void onConsumeError(String errorCode, BLResponse consumeResponse) {
        //交易结束回调
        respondFail(ResponseHelper.toResponseJson(consumeResponse, getOrderId()));
    }

    @Override
    public void onQueryResult(BLResponse queryResponse) {
        // The base handling runs before the failure is reported to the caller.
        super.onQueryResult(queryResponse);
        //交易结束回调
        respondFail(ResponseHelper.toResponseJson(queryResponse, getOrderId()));
    }

    @Override
    public void onQuerySuccess(BLResponse queryResponse) {
        super.onQuerySuccess(queryResponse);
        // Feedback is started before respondSuccess, using the same query response.
        logFeedback(queryResponse);
        // Stored in the inherited field so the success JSON and any later reader see the final
        // query response.
        response = queryResponse;
        respondSuccess(ResponseHelper.toResponseJson(queryResponse, getOrderId()));
    }

    @Override
    public void onConsumeSuccess(BLResponse<ResScanConsumeMsg> response) {
        // Set by onPaymentFailed, so a consume success that arrives after cancellation sends
        // nothing and does not restart the timers.
        if (finished) {
            return;
        }
        if (response.data != null) {
            ResScanConsumeMsg msg = response.data;
            if (callback != null) {
                ResScanCsbConsumeWithAuthCodeMsg consumeWithAuthCodeMsg = new ResScanCsbConsumeWithAuthCodeMsg();
                consumeWithAuthCodeMsg.amt = msg.amt;
                consumeWithAuthCodeMsg.authCode = msg.authCode;
                consumeWithAuthCodeMsg.orderId = msg.orderId;
                consumeWithAuthCodeMsg.payType = msg.payType;
                // The same timeout value given to startCountDown below, sent as a string so the
                // caller knows how long polling will wait.
                consumeWithAuthCodeMsg.queryTime = String.valueOf(PaymentConfig.csbWaitTimeout);
                consumeWithAuthCodeMsg.txnTime = msg.txnTime;
                String responseJson = JsonUtils.toJson(consumeWithAuthCodeMsg, ResScanCsbConsumeWithAuthCodeMsg.class);
                callback.onSuccess(responseJson);
            }
        }
        // Timers are reset even when the response has no data, so the countdown and the polling
        // query always restart after a consume success.
        cancelQueryTimers();
        startCountDown(PaymentConfig.csbWaitTimeout);
        startQuery();
    }

    @Override
    public void onCountdownFinish() {
        super.onCountdownFinish();
        // An unpaid wait that runs out ends with SDK_CLIENT_1033, after the base countdown
        // handling.
        failWithErrorCode(ResultCode.SDK_CLIENT_1033);
    }

    @Override
    public void onPaymentResult() {
        // Unlike the listener variant, nothing is checked before the consume request is sent.
        sendConsumeRequest();
    }

    @Override
    public void onPaymentFailed() {
        // 中断发送轮询请求
        finished = true;
        // Null when no request task exists yet, in which case only the timers are cancelled.
        if (requestTask != null) {
            requestTask.cancelByTag("req_consume");
        }
        cancelQueryTimers();
    }
}
