/*
 * Sends a scan cancel request of type "03" behind a loading dialog and reports the result.
 * onCancelStart shows the dialog and starts the request. Success stores the response and responds
 * with its JSON. Error dismisses the dialog, then maps server timeout, client timeout, need-query
 * or network-unknown codes to SDK_CLIENT_1034 and sends any other code to respondFail with the
 * response JSON. The flow matches the type "01" class except for the error code it ends with.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

import android.app.Activity;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.basic.widget.LoadingDialog;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.http.response.ResScanCancelMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBaseModel;

/**
 * 扫码撤销请求（类型03），超时或网络未知错误时以SDK_CLIENT_1034结束
 */
public class ScanPollingWithRetry extends ScanCancelController {


    /**
     * Built on the first showLoading and reused for later calls.
     */
    private LoadingDialog dialog;

    public ScanPollingWithRetry(Activity activity, ScanBaseModel model, long callbackId) {
        super(activity, model, callbackId);
    }

    /**
     * A later call updates the message on the existing dialog instead of building a new one.
     */
    private void showLoading(int msg) {
        //显示loading
        if (dialog == null) {
            dialog = new LoadingDialog.Builder()
                    .context(activity)
                    .message(msg)
                    .build();
        } else {
            dialog.updateMessage(msg);
        }
        dialog.show();
    }

    /**
     * Does nothing when no dialog has been built.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancelSuccess(BLResponse<ResScanCancelMsg> response) {
        // Kept in the inherited field, which the success JSON reads.
        this.response = response;
        dismissDialog();
        respondSuccess(ResponseHelper.toResponseJson(this.response, getOrderId()));
    }

    @Override
    public void onCancelError(String msg, BLResponse response) {
        dismissDialog();

        //客户端超时/服务端超时/需要重新查询/网络未知错误
        if (BLResponseCode.isServerTimeout(response.responseCode) || BLResponseCode.isClientTimeout(response.responseCode) || BLResponseCode.isNeedQuery(response.responseCode) ||
                BLResponseCode.isNetworkUnknownError(response.responseCode)) {
            // SDK_CLIENT_1034 here, where the type "01" class uses SDK_CLIENT_1035 for the same
            // four codes.
            failWithErrorCode(ResultCode.SDK_CLIENT_1034);
        } else {
            respondFail(ResponseHelper.toResponseJson(response, getOrderId()));
        }
    }

    @Override
    public String getCancelType() {
        return "03";
    }

    @Override
    public void onCancelStart() {
        // The dialog is shown before the request starts, so both callbacks can dismiss it.
        showLoading(R.string.bill99_dialog_text_loading);
        startCancelRequest();
    }
}
