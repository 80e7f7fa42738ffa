/*
 * Runs the same scan-code consume flow as the callback variant, but reports stages through a
 * ScanListener set with setListener. onPaymentResult refuses to start until a listener is set. A
 * consume success passes the auth code to onAuthCode and then restarts the countdown and polling
 * query. A query success gives onPending and a success response; a consume error, a query result
 * or the countdown running out give onFinished and a failure response. onPaymentFailed sets the
 * shared finished flag and cancels the pending request and the timers.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransFeedBackTask;
import com.dalvonor.smartpos.sdk.core.payment.scan.InvalidScanArgumentException;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;

/**
 * 扫码交易扫描二维码进行支付，需要设置响应监听
 */
public class ScanConsumeWithListener extends CsbConsumeController {

    /*交易阶段回调*/
    private ScanListener listener;

    public ScanConsumeWithListener(Activity activity, ScanCsbConsumeModel model, long callbackId) {
        super(activity, model, callbackId);
    }

    /**
     * Starts transaction feedback only for ResScanBasicMsg data; any other data only writes a
     * debug log line.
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
     * Must be called before onPaymentResult, which throws when no listener is set.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConsumeError(String errorCode, BLResponse consumeResponse) {
        // onFinished comes before the failure response, so the listener can update its UI first.
        if (listener != null) {
            listener.onFinished();
        }
        respondFail(ResponseHelper.toResponseJson(consumeResponse, getOrderId()));
    }

    @Override
    public void onQueryResult(BLResponse queryResponse) {
        super.onQueryResult(queryResponse);
        if (listener != null) {
            listener.onFinished();
        }
        //交易结束回调
        respondFail(ResponseHelper.toResponseJson(queryResponse, getOrderId()));
    }

    @Override
    public void onQuerySuccess(BLResponse queryResponse) {
        // Base handling, then feedback, then the stored response, then onPending, and only then
        // the success JSON built from that stored response.
        super.onQuerySuccess(queryResponse);
        logFeedback(queryResponse);
        response = queryResponse;
        if (listener != null) {
            listener.onPending();
        }
        respondSuccess(ResponseHelper.toResponseJson(response, getOrderId()));
    }

    @Override
    public void onConsumeSuccess(BLResponse<ResScanConsumeMsg> response) {
        // A late consume success after onPaymentFailed is dropped without calling onAuthCode or
        // restarting the timers.
        if (finished) {
            return;
        }
        // onAuthCode is skipped when the response has no data, but the timers below still restart.
        if (listener != null && response.data != null) {
            ResScanConsumeMsg msg = response.data;
            listener.onAuthCode(msg.authCode);
        }
        // Existing timers are cancelled first, then the wait countdown and the polling query
        // start. When the countdown ends unpaid, onCountdownFinish fails with SDK_CLIENT_1033.
        cancelQueryTimers();
        startCountDown(PaymentConfig.csbWaitTimeout);
        startQuery();
    }

    @Override
    public void onCountdownFinish() {
        // onFinished is called before failing with SDK_CLIENT_1033.
        super.onCountdownFinish();
        if (listener != null) {
            listener.onFinished();
        }
        failWithErrorCode(ResultCode.SDK_CLIENT_1033);
    }

    @Override
    public void onPaymentResult() {
        // The check sits here so that no consume request is sent without somewhere to report the
        // stages.
        if (listener == null) {
            throw new InvalidScanArgumentException("\u8bf7\u5148\u8c03\u7528setResponseListener\u8bbe\u7f6e\u652f\u4ed8\u56de\u8c03\u51fd\u6570");
        }
        sendConsumeRequest();
    }

    @Override
    public void onPaymentFailed() {
        // 中断发送轮询请求
        finished = true;
        if (requestTask != null) {
            // Cancels only the request tagged "req_consume"; requestTask is null before any
            // request exists.
            requestTask.cancelByTag("req_consume");
        }
        cancelQueryTimers();
    }
}
