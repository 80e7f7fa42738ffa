/*
 * Polls for the result of a scan transaction within a countdown window. startCountDown runs a
 * CountDownTimer that updates remainingSeconds every second, and when it finishes, stops all query
 * activity and calls onCountdownFinish. startQuery sends a query built from the subclass's
 * buildQueryMsg. A response goes to onQuerySuccess. A timeout-like failure is retried, at once or
 * after PaymentConfig.scanPollingInterval through QueryHandler, while time remains, and any other
 * failure goes to onQueryResult. cancelQueryTimers is the shared stop: it cancels the timer, the
 * tagged request and pending retry messages. remainingSeconds starts at 0, so a retryable failure
 * before any countdown tick ends polling at once.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.MainThreadHandler;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.FeedbackHandler;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentTask;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request.ReqScanQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanQueryMsg;

import java.lang.ref.SoftReference;

/**
 * 扫码查询
 *
 */
public abstract class ScanQueryController extends PaymentTask {
    /**
     * 重试查询的消息
     */
    private static final int WHAT_QUERY = 100;
    /**
     * 查询请求tag
     */
    private static final String REQUEST_TAG = "req_query";
    public final TxnType productCode = TxnType.T20200;
    /**
     * 查询时需要的上下文
     */
    public Activity activity;
    public FeedbackHandler feedbackHandler;
    /**
     * 扫码支付 查询  交易的 流水号
     */
    public String termInvoiceNo;
    private CountDownTimer countDownTimer;
    /**
     * Whole seconds left in the countdown. It is written by onTick, set to 0 by onFinish, and read
     * by the query failure path to decide whether to retry.
     */
    private long remainingSeconds;
    /**
     * Holds the latest query request so that cancelQueryTimers can cancel it by tag.
     */
    private BaseRequest<ResScanQueryMsg> queryTask;
    /**
     * Delivers delayed retry messages on the looper returned by
     * MainThreadHandler.getMainLooperFrom, and holds this controller only through a SoftReference.
     */
    private final QueryHandler handler = new QueryHandler(MainThreadHandler.getMainLooperFrom(activity), this);

    public ScanQueryController() {
    }

    /**
     * timeout is in milliseconds, with a tick every 1000 ms. For example, 30000 gives about thirty
     * ticks before onFinish runs.
     */
    public void startCountDown(int timeout) {
        //创建CountDownTimer对象
        countDownTimer = new CountDownTimer(timeout, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 4500 ms left is stored as 4.
                remainingSeconds = millisUntilFinished / 1000;
                Cat.biz(bizId).t("CLIENT_BIZ").d("Query count down: %s ", remainingSeconds);
            }

            public void onFinish() {
                remainingSeconds = 0;
                // Cancels any pending request or retry before the subclass reacts, so that polling
                // stops when the window closes.
                cancelQueryTimers();
                onCountdownFinish();
            }
        };
        //调用 CountDownTimer 对象的 start() 方法开始倒计时
        countDownTimer.start();
    }

    /**
     * 构造查询请求
     *
     * @return 查询请求实例
     */
    private BLRequest<ReqScanQueryMsg> buildQueryRequest() {
        BLRequest<ReqScanQueryMsg> request = new BLRequest<ReqScanQueryMsg>();
        request.version = BizType.SCAN_QUERY.getTypeVersion();
        request.bizType = BizType.SCAN_QUERY.getValue();
        request.token = PaymentConfig.getToken(activity);

        request.data = buildQueryMsg();
        return request;
    }

    /**
     * 构建请求信息
     */
    public abstract ReqScanQueryMsg buildQueryMsg();

    /**
     * 扫码 轮询请求成功
     *
     * @param response 查询响应
     */
    public abstract void onQuerySuccess(BLResponse response);

    public void setCallback(FeedbackHandler callback) {
        this.feedbackHandler = callback;
    }

    public void startQuery() {
        BLRequest<ReqScanQueryMsg> request = buildQueryRequest();

        queryTask = new BizRequest<ResScanQueryMsg>(activity, request, ResScanQueryMsg.class, bizId, new BaseRequest.Callback<ResScanQueryMsg>() {
            @Override
            public void onResponse(BLResponse<ResScanQueryMsg> response) {
                // Stops the timer and retries before passing the response on, so no further query
                // is started after a result arrives.
                cancelQueryTimers();
                onQuerySuccess(response);
            }

            @Override
            public void onFailure(String msg, BLResponse response) {
                Cat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController queryTrans onTaskError");
                LogCat.biz(bizId).t("CLIENT_BIZ").d("CsbConsumeController queryTrans onTaskError");
                // Only these four codes are retried. Any other failure stops polling and goes to
                // onQueryResult.
                if (BLResponseCode.isClientTimeout(response.responseCode) ||
                        BLResponseCode.isServerTimeout(response.responseCode) ||
                        BLResponseCode.isNeedQuery(response.responseCode) ||
                        BLResponseCode.isNetworkUnknownError(response.responseCode)) {
                    // With no time left, a retryable failure is treated as the countdown ending.
                    if (remainingSeconds <= 0) {
                        cancelQueryTimers();
                        onCountdownFinish();
                    } else {
                        // Timeouts are retried at once. "Need query" and unknown network errors
                        // wait scanPollingInterval through the handler.
                        if (BLResponseCode.isClientTimeout(response.responseCode) ||
                                BLResponseCode.isServerTimeout(response.responseCode)) {
                            startQuery();
                        } else {
                            // 间隔PaymentConfig.scanPollingInterval重试查询
                            handler.sendEmptyMessageDelayed(WHAT_QUERY, PaymentConfig.scanPollingInterval);
                        }
                    }
                } else {
                    cancelQueryTimers();
                    onQueryResult(response);
                }
            }
        });
        // The tag is what cancelByTag in cancelQueryTimers matches.
        queryTask.setRequestTag(REQUEST_TAG);
        // Each poll uses PaymentConfig.pollingTimeout as its network timeout.
        queryTask.setNetworkTimeout(PaymentConfig.pollingTimeout);
        queryTask.execute();
    }

    /**
     * 查询失败结果处理
     *
     * @param response 失败的原因
     */
    public abstract void onQueryResult(BLResponse response);

    /**
     * 当倒计时结束后调用
     */
    public abstract void onCountdownFinish();

    /**
     * Each part is null-checked, so this can be called before any timer or query has been started.
     */
    public void cancelQueryTimers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (queryTask != null) {
            queryTask.cancelByTag(REQUEST_TAG);
        }
        if (handler != null) {
            handler.removeMessages(WHAT_QUERY);
        }
    }

    /**
     * 以软引用持有查询控制器，收到重试消息时重新查询
     */
    public static class QueryHandler extends Handler {
        /**
         * The controller is held softly so that this handler does not keep it strongly reachable.
         * If it has been cleared, the retry is dropped.
         */
        private final SoftReference<ScanQueryController> queryRef;

        public QueryHandler(Looper looper, ScanQueryController controller) {
            super(looper);
            queryRef = new SoftReference<ScanQueryController>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            ScanQueryController queryController = null;
            if (queryRef != null) {
                queryController = queryRef.get();
            }
            this.obtainMessage();
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_QUERY:
                    // A retry message only starts a new query when the controller is still
                    // reachable.
                    if (queryController != null) {
                        queryController.startQuery();
                    }
                    break;
                default:
                    break;
            }
        }


    }

}
