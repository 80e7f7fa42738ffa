/*
 * Requests updated payment parameters from the server and, on success, applies them to
 * PaymentConfig before reporting the reply through the callback held by PaymentHandler. start logs
 * and calls sendRequest, which builds a BLRequest tagged UPDATE_PARAMS with the stored token and
 * an empty ReqUpdateParamsMsg body. It then hands that request to a BizRequest. The anonymous
 * callback routes each outcome through the static deliverSuccess or deliverError helper to
 * respondSuccess or respondFail.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqUpdateParamsMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResUpdateParamsMsg;

/**
 * 更新支付参数的任务
 */
public class UpdateParamsTask extends PaymentHandler {
    /**
     * Needed to build the BizRequest and to read the token when the request is created.
     */
    private final Context context;

    public UpdateParamsTask(Context context, BillPaymentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Static bridge so the anonymous HTTP callback can reach respondSuccess on this task.
     */
    public static void deliverSuccess(UpdateParamsTask task, String message) {
        task.respondSuccess(message);
    }

    public static void deliverError(UpdateParamsTask task, String message) {
        task.respondFail(message);
    }

    public void start() {
        Cat.t("CLIENT_BIZ").d("Update payment params start execute ...");
        LogCat.t("CLIENT_BIZ").d("Update payment params start execute ...");
        sendRequest();
    }

    private void sendRequest() {
        BizRequest<ResUpdateParamsMsg> req = new BizRequest<>(context, createRequest(), ResUpdateParamsMsg.class, bizId, new BaseRequest.Callback<ResUpdateParamsMsg>() {
            @Override
            public void onResponse(BLResponse<ResUpdateParamsMsg> response) {
                Cat.t("CLIENT_BIZ").d("Update payment params onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Update payment params onTaskSuccess");
                // data and its sPosParams are used without null checks. A reply missing either
                // throws here, before deliverSuccess runs.
                ResUpdateParamsMsg data = response.data;
                // applyInitParams runs before packerResponseParams, so PaymentConfig gets the
                // params as they arrived. Logs A and B show the same object before and after
                // packing.
                PaymentConfig.applyInitParams(data.sPosParams);
                Cat.t("CLIENT_BIZ").d("A posParam: %s", data.sPosParams.toString());
                data.sPosParams.packerResponseParams();
                Cat.t("CLIENT_BIZ").d("B posParam: %s", data.sPosParams.toString());
                // response.data is the same object as data, so log C shows the packed state as
                // well.
                Cat.t("CLIENT_BIZ").d("C posParam: %s", response.data.sPosParams.toString());
                // A successful reply is reported through deliverSuccess, which calls
                // respondSuccess. Failures go through deliverError, which calls
                // respondFail.
                deliverSuccess(UpdateParamsTask.this, ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorMsg, BLResponse response) {
                Cat.t("CLIENT_BIZ").d("Update payment params onTaskError");
                LogCat.t("CLIENT_BIZ").d("Update payment params onTaskError");
                deliverError(UpdateParamsTask.this, ResponseJson.responseToJson(response));
            }
        });
        req.execute();
    }

    /**
     * Version and bizType both come from BizType.UPDATE_PARAMS. The token is read at send time.
     */
    private BLRequest<ReqUpdateParamsMsg> createRequest() {
        BLRequest<ReqUpdateParamsMsg> request = new BLRequest<ReqUpdateParamsMsg>();
        request.version = BizType.UPDATE_PARAMS.getTypeVersion();
        request.bizType = BizType.UPDATE_PARAMS.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = newRequestData();

        return request;
    }

    /**
     * The body is a fresh ReqUpdateParamsMsg with nothing set here. What the request asks for
     * rests on the envelope fields that createRequest sets.
     */
    private ReqUpdateParamsMsg newRequestData() {
        return new ReqUpdateParamsMsg();
    }
}
