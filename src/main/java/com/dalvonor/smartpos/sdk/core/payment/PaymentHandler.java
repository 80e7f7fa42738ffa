/*
 * Base for SDK tasks that report one result to a BillPaymentCallback. Each helper builds a JSON
 * string with ResponseJson and passes it, tagged SUCCESS, FAIL or CANCEL, to dispatchResult, which
 * logs it, calls the matching callback method, removes callbackId from PaymentCallbackCache and
 * drops the callback.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;

import org.json.JSONObject;

public abstract class PaymentHandler {

    public enum ResultType {
        SUCCESS, FAIL, CANCEL
    }

    public String bizId;
    public long callbackId;
    public BillPaymentCallback callback;

    public String getBizId() {
        return this.bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * Delivers at most one result: the callback is set to null after use, so any later call only
     * logs "responseCallBack... null". The cache removal runs after the callback returns, so an
     * exception thrown by the callback skips it.
     */
    public void dispatchResult(String response, ResultType resultType) {
        if (this.callback != null) {
            Cat.biz(this.bizId).t("SDK_RESPONSE").d("SDK返回： \n" + response);
            LogCat.biz(this.bizId).t("SDK_RESPONSE").d("SDK返回： \n" + response);
            switch (resultType) {
                case CANCEL:
                    this.callback.onCancel(response);
                    break;
                case FAIL:
                    this.callback.onFailed(response);
                    break;
                case SUCCESS:
                    this.callback.onSuccess(response);
                    break;
            }
            PaymentCallbackCache.remove(callbackId);
            this.callback = null;
        } else {
            Cat.t("CLIENT_BIZ").d("responseCallBack... null");
            LogCat.t("CLIENT_BIZ").d("responseCallBack... null");
        }
    }

    /**
     * Starts the request of a task; tasks that send one override it.
     */
    public void execute() {
    }

    public void respondFail(String response) {
        this.dispatchResult(response, ResultType.FAIL);
    }

    public void failWithData(String code, String msg, JSONObject data) {
        this.respondFail(ResponseJson.buildCodeMsgData(code, msg, data));
    }

    public void failWithError(String errorCode, String errorMsg) {
        this.respondFail(ResponseJson.buildCodeMsg(errorCode, errorMsg));
    }

    public void cancelWithError(String errorCode, String errorMsg) {
        this.respondCancel(ResponseJson.buildCodeMsg(errorCode, errorMsg));
    }

    public void respondCancel(String response) {
        this.dispatchResult(response, ResultType.CANCEL);
    }

    public void successWithData(String errorCode, String errorMsg, JSONObject data) {
        this.respondSuccess(ResponseJson.logAndBuildJson(errorCode, errorMsg, data));
    }

    public void respondSuccess(String response) {
        this.dispatchResult(response, ResultType.SUCCESS);
    }

    /**
     * Delivers a converted server reply: an empty one, which the conversion could not build,
     * fails with SDK_CLIENT_1011.
     */
    public void respondConverted(String response) {
        // response must be non-null; a null reply throws NullPointerException here instead of
        // failing through the callback.
        if (response.isEmpty()) {
            respondFail(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1011));
        } else {
            respondSuccess(response);
        }
    }
}
