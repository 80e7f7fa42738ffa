/*
 * Runs a scan consumption: it gets a payment auth code, taken from consumeInfo or read with the
 * device scanner, then sends the consume request while a countdown dialog is shown. Results come
 * back through overridden hooks. A consume success is reported at once, and timeout-like errors
 * switch to query polling under a new countdown. When that countdown runs out a cancel is sent,
 * and cancel and query outcomes end as failure responses. One lazily created timerDialog is shared
 * by all these paths, and each final outcome dismisses it. Successful consume and query results
 * are also passed to TransFeedBackTask through recordConsumeResult.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.widget.TimerDialog;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanPaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransFeedBackTask;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanConsumeController extends BscConsumeController {

    // 扫码超时时间1分钟
    private static final int SCAN_TIMEOUT_MS = 60 * 1000;

    /**
     * Scan type values for ScanPaymentHandler.startServiceScan; startDeviceScan passes
     * SCAN_TYPE_SECONDARY.
     */
    private static final int SCAN_TYPE_PRIMARY = 1;
    private static final int SCAN_TYPE_SECONDARY = 2;
    /**
     * Null until showCountdownDialog first runs, so every update and dismissal checks for null.
     */
    private TimerDialog timerDialog;

    public ScanConsumeController(Activity activity, ScanBscConsumeModel consumeInfo, long callbackId) {
        super(activity, consumeInfo, callbackId);
    }

    /**
     * Does nothing before the dialog exists. resid selects the message text, and the second
     * argument is the countdown value shown.
     */
    private void updateTimerMsg(int resid, int countDownMilSecond) {
        if (timerDialog != null) {
            timerDialog.updateMsg(resid, countDownMilSecond);
        }
    }

    private static void proceedIfReady(ScanConsumeController ctrl) {
        ctrl.startConsume();
    }

    /**
     * Scan errors and scan cancellations both end as respondFail, with the message from the
     * scanner.
     */
    private static void onScanFailed(ScanConsumeController ctrl, String message) {
        ctrl.respondFail(message);
    }

    private static void onScanCancelled(ScanConsumeController ctrl, String message) {
        ctrl.respondFail(message);
    }

    private static TimerDialog getTimerDialog(ScanConsumeController controller) {
        return controller.timerDialog;
    }

    /**
     * Only data of type ResScanBasicMsg is forwarded: its transaction id, order id, batch id and
     * control id go to TransFeedBackTask, with the T20200 code. Other data is only logged.
     */
    private void recordConsumeResult(BLResponse response) {
        if (response.data instanceof ResScanBasicMsg) {
            ResScanBasicMsg basicMsg = (ResScanBasicMsg) response.data;
            TransFeedBackTask.startFromFields(activity, "2", basicMsg.idTxn, basicMsg.orderId,
                    TxnType.T20200.getCode(), null, basicMsg.mosTxnBatchId, basicMsg.idTxnCtrl);
        } else {
            Cat.t("CLIENT_BIZ").d("transFeedback,but response data is not instance of resScanBasicMsg");
        }
    }

    static String parseAuthCode(String response) {
        return parseAuthCodeJson(response);
    }

    /**
     * The scanner reply is expected to look like {"data":{"authCode":"123"}}, which yields "123".
     * If "data" is missing, optJSONObject returns null, and the resulting NullPointerException is
     * caught by the second catch, which returns "". A missing authCode gives "" through optString.
     */
    private static String parseAuthCodeJson(String response) {
        try {
            JSONObject object = new JSONObject(response);
            return object.optJSONObject("data").optString("authCode");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 建立消费请求
     */
    private void startConsume() {
        // Checks the network first. Without a connection the call fails with SDK_CLIENT_1042, and
        // no request is sent and no dialog shown.
        if (TerminalUtils.isNetworkAvailable(activity)) {
            sendConsumeRequest();
            showCountdownDialog();
        } else {
            ResultCode networkUnavailable = ResultCode.SDK_CLIENT_1042;
            failWithError(networkUnavailable.getCode(), networkUnavailable.getMessage());
        }
    }

    /**
     * 启动设备扫码获取付款码
     */
    private void startDeviceScan() {
        Cat.t("CLIENT_BIZ").d("BscConsumeController startDeviceScan");
        LogCat.t("CLIENT_BIZ").d("BscConsumeController startDeviceScan");
        // A new handler is created for each scan attempt.
        ScanPaymentHandler paymentHandler = new ScanPaymentHandler();

        ResultCallback scanResultCallback = new ResultCallback() {
            @Override
            public void notifySuccess(String response) {
                Cat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onSuccess");
                LogCat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onSuccess");
                //解析扫码报文中的authcode
                consumeInfo.authCode = ScanConsumeController.parseAuthCode(response);
                proceedIfReady(ScanConsumeController.this);
            }

            @Override
            public void notifyError(String msg) {
                Cat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onError" + msg);
                LogCat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onError" + msg);
                onScanFailed(ScanConsumeController.this, msg);
            }

            @Override
            public void notifyCancel(String msg) {
                Cat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onCancel");
                LogCat.t("SDK_DEVICE").d("BscConsumeController startDeviceScan onCancel");
                onScanCancelled(ScanConsumeController.this, msg);
            }
        };

        // The scan times out after 60 seconds, i.e. 60 * 1000 ms.
        paymentHandler.startServiceScan(activity, SCAN_TIMEOUT_MS, SCAN_TYPE_SECONDARY, scanResultCallback);
    }

    private void showCountdownDialog() {
        // The dialog is built once and reused on later calls. Only show() is repeated.
        if (timerDialog == null) {
            // The countdown value is SdkConfig.timeout / 1000; for example, a timeout of 60000
            // gives 60.
            timerDialog = new TimerDialog.Builder().context(activity)
                    .msg(R.string.bill99_countdown_dialog_text)
                    .countDownMilSecond(SdkConfig.timeout / 1000)
                    .timerListener(new TimerDialog.TimerListener() {
                        @Override
                        public void onConsumeTimerFinish() {
                            Cat.t("CLIENT_BIZ").d("onConsumeTimerFinish()");
                            // When the consume countdown ends, the dialog switches to the query
                            // text with bscWaitTimeout / 1000 as its new countdown.
                            if (getTimerDialog(ScanConsumeController.this) != null) {
                                getTimerDialog(ScanConsumeController.this).updateMsg(R.string.bill99_countdown_query_dialog_text, PaymentConfig.bscWaitTimeout / 1000);
                            }
                        }

                        @Override
                        public void onQueryTimerFinish() {
                        }
                    })
                    .build();
        }
        timerDialog.show();
    }

    private void dismissCountdownDialog() {
        if (timerDialog != null) {
            timerDialog.dismiss();
        }
    }

    @Override
    public void onConsumeSuccess(BLResponse<ResScanConsumeMsg> response) {
        // Records feedback, stores the response, dismisses the dialog, then replies with JSON
        // built from the stored response and the order id.
        recordConsumeResult(response);
        this.response = response;
        dismissCountdownDialog();
        respondSuccess(ResponseHelper.toResponseJson(this.response, getOrderId()));
    }

    @Override
    public void onConsumeError(String msg, BLResponse response) {
        // These codes leave the payment outcome uncertain, so instead of failing, a countdown of
        // bscWaitTimeout starts, the dialog switches to the query text and polling begins. Any
        // other code dismisses the dialog and fails. response must be non-null because its code is
        // read.
        if (BLResponseCode.isClientTimeout(response.responseCode) ||
                BLResponseCode.isServerTimeout(response.responseCode) ||
                BLResponseCode.isNeedQuery(response.responseCode) ||
                BLResponseCode.isNetworkUnknownError(response.responseCode)) {
            startCountDown(PaymentConfig.bscWaitTimeout);
            updateTimerMsg(R.string.bill99_countdown_query_dialog_text, PaymentConfig.bscWaitTimeout / 1000);
            startQuery();
        } else {
            dismissCountdownDialog();
            respondFail(ResponseHelper.toResponseJson(response, getOrderId()));
        }
    }

    @Override
    public void onCancelSuccess(BLResponse<ResScanCancelMsg> response) {
        dismissCountdownDialog();
        // Even a successful cancel ends the transaction as a failure, with SDK_CLIENT_1033.
        failWithErrorCode(ResultCode.SDK_CLIENT_1033);
    }

    @Override
    public void onQueryResult(BLResponse response) {
        dismissCountdownDialog();
        this.response = response;
        // Query results that reach this hook are treated as failures. The invoice number is
        // attached first when the data is a ResScanQueryMsg.
        if (this.response.data instanceof ResScanQueryMsg) {
            // 回填本次交易的终端流水号
            ((ResScanQueryMsg) this.response.data).termInvoiceNo = termInvoiceNo;
        }
        respondFail(ResponseHelper.toResponseJson(response, getOrderId()));
    }

    @Override
    public void onCancelError(String msg, BLResponse response) {
        dismissCountdownDialog();
        // 应答码为C0时返回带交易数据的失败结果
        if (response.responseCode.equalsIgnoreCase("C0")) {
            this.response = response;
            if (this.response.data instanceof ResScanCancelMsg) {
                ((ResScanCancelMsg) this.response.data).termInvoiceNo = termInvoiceNo;
            }

            JSONObject responseJson = ResponseHelper.extractResponseData(response, getOrderId());
            ResultCode paymentFailure = ResultCode.SDK_CLIENT_1037;
            failWithData(paymentFailure.getCode(), paymentFailure.getMessage(), responseJson);

        } else {
            failWithErrorCode(ResultCode.SDK_CLIENT_1033);
        }
    }

    @Override
    public void onQuerySuccess(BLResponse response) {
        Cat.t("CLIENT_BIZ").d("queryTrans onTaskSuccess");
        LogCat.t("CLIENT_BIZ").d("queryTrans onTaskSuccess");
        // Handled like onConsumeSuccess, except that the invoice number is copied onto query data
        // before the JSON is built.
        recordConsumeResult(response);
        this.response = response;
        dismissCountdownDialog();
        if (this.response.data instanceof ResScanQueryMsg) {
            // 回填本次交易的终端流水号
            ((ResScanQueryMsg) this.response.data).termInvoiceNo = termInvoiceNo;
        }
        respondSuccess(ResponseHelper.toResponseJson(this.response, getOrderId()));
    }

    /**
     * 查询倒计时结束后发起撤销
     */
    @Override
    public void onCountdownFinish() {
        // The dialog is reset to SdkConfig.timeout / 1000 before the cancel request is sent.
        updateTimerMsg(R.string.bill99_countdown_query_dialog_text, SdkConfig.timeout / 1000);
        sendCancelRequest();
    }

    @Override
    public void onPaymentResult() {
        // A null or empty auth code triggers a device scan first. Otherwise the stored code is
        // used directly.
        if (TextUtils.isEmpty(consumeInfo.authCode)) {
            // 没有付款码时先启动设备扫码
            startDeviceScan();
        } else {
            // 已有付款码，直接消费
            startConsume();
        }
    }

}
