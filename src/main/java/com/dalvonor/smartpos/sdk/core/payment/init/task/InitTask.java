/*
 * Base for init tasks: requestInit wraps the subclass's buildInitMsg output in an INIT BLRequest,
 * sends it with BizRequest, and routes the result to the abstract onInitResponse or onInitError.
 * Subclasses decide when to call requestInit; DefaultInitTask calls it from start.
 */
package com.dalvonor.smartpos.sdk.core.payment.init.task;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.request.ReqInitMsg;
import com.dalvonor.smartpos.sdk.core.payment.init.model.http.response.ResInitMsg;
import com.dalvonor.smartpos.sdk.core.payment.init.model.params.InitModelHolder;

public abstract class InitTask extends PaymentHandler {

    public Context context;

    public InitModelHolder initModel;

    public InitTask(Context context, InitModelHolder initModel, BillPaymentCallback callback) {
        this.context = context;
        this.initModel = initModel;
        // callback is a field inherited from PaymentHandler, set here for subclasses.
        this.callback = callback;
    }

    /** 发送初始化请求. */
    public void requestInit() {
        // Logs the same event to both Cat and LogCat under this task's bizId.
        Cat.biz(bizId).t("CLIENT_BIZ").d("initHttpRequest");
        LogCat.biz(bizId).t("CLIENT_BIZ").d("initHttpRequest");
        // Calls the subclass's buildInitMsg synchronously before the request is sent.
        BLRequest<ReqInitMsg> request = buildRequest();
        new BizRequest<>(context, request, ResInitMsg.class, bizId, new BaseRequest.Callback<ResInitMsg>() {

            @Override
            public void onResponse(BLResponse<ResInitMsg> response) {
                Cat.biz(InitTask.this.bizId).t("CLIENT_BIZ").d("initPayment onTaskSuccess");
                LogCat.biz(InitTask.this.bizId).t("CLIENT_BIZ").d("initPayment onTaskSuccess");
                // Hands the response to the subclass; logging uses InitTask.this.bizId from the
                // outer task.
                onInitResponse(response);
            }

            @Override
            public void onFailure(String responseCode, BLResponse response) {
                Cat.biz(InitTask.this.bizId).t("CLIENT_BIZ").d("initPayment onTaskError");
                LogCat.biz(InitTask.this.bizId).t("CLIENT_BIZ").d("initPayment onTaskError");
                // Failures go to onInitError with the raw response code and response.
                onInitError(responseCode, response);
            }
        }).execute();
    }

    /** 初始化请求响应. */
    public abstract void onInitResponse(BLResponse<ResInitMsg> response);

    /** 初始化请求失败. */
    public abstract void onInitError(String responseCode, BLResponse response);

    /** 开始执行初始化. */
    public abstract void start(); // 入口

    /** 生成 {@link ReqInitMsg}. */
    public abstract ReqInitMsg buildInitMsg(); // 产生初始化请求参数

    /** 生成 {@link BLRequest}. */
    private BLRequest<ReqInitMsg> buildRequest() {
        BLRequest<ReqInitMsg> request = new BLRequest<>();
        BizType bizType = BizType.INIT;
        // Version and bizType both come from BizType.INIT.
        request.version = bizType.getTypeVersion();
        request.bizType = bizType.getValue();
        // Sign and token are sent as empty strings for this request.
        request.sign = "";
        request.token = "";
        // Request data is produced by the subclass hook.
        request.data = buildInitMsg();
        return request;
    }


}
