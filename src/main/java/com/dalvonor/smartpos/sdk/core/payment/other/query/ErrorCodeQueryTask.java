/*
 * Downloads the server's error-code map, stores it in PaymentConfig and then reports success
 * through methods inherited from PaymentHandler. execute logs and calls sendRequest, which builds
 * a RES_CODE BLRequest whose body holds only a fixed class code, and runs it with BizRequest. On a
 * response the codeMap is saved through PaymentConfig.setExtraParams before deliverSuccess passes
 * the converted JSON to the inherited respondSuccess. On failure the raw response is serialized
 * with responseToJson and handed to respondFail through deliverError.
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
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqErrorCodeMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResErrorCodeMsg;

import java.util.Map;

/**
 * 错误码查询任务
 *
 */

public class ErrorCodeQueryTask extends PaymentHandler {

    private final Context context;

    /**
     * No query message is taken, because the request body is built entirely from a constant.
     */
    public ErrorCodeQueryTask(Context context, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.callback = mBillPaymentCallback;
    }

    //处理返回数据
    public static void deliverSuccess(ErrorCodeQueryTask mTask, String data) {
        mTask.respondSuccess(data);
    }

    public static void deliverError(ErrorCodeQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqErrorCodeMsg> request = buildRequest();
        new BizRequest<ResErrorCodeMsg>(context, request, ResErrorCodeMsg.class, new BaseRequest.Callback<ResErrorCodeMsg>() {

            @Override
            public void onResponse(BLResponse<ResErrorCodeMsg> response) {
                Cat.t("CLIENT_BIZ").d("GET ERROR CODE onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("GET ERROR CODE onTaskSuccess");
                // Saving comes before delivery, so anything the success callback triggers already
                // reads the new map from PaymentConfig.
                PaymentConfig.setExtraParams((Map<String, String>) response.data.codeMap);
                deliverSuccess(ErrorCodeQueryTask.this, ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("GET ERROR CODE onTaskError");
                LogCat.t("CLIENT_BIZ").d("GET ERROR CODE onTaskError");
                // The errorCode argument is not used, and PaymentConfig is left unchanged on this
                // path.
                deliverError(ErrorCodeQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    private BLRequest<ReqErrorCodeMsg> buildRequest() {
        BLRequest<ReqErrorCodeMsg> request = new BLRequest<>();
        BizType queryType = BizType.RES_CODE;
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();
        return request;
    }

    private ReqErrorCodeMsg buildQueryMsg() {
        ReqErrorCodeMsg errorCodeMsg = new ReqErrorCodeMsg();
        // Every run of this task sends this same class code, the only field set in the body.
        errorCodeMsg.classCode = "cpd.sdk.error.msg.convert.map.android";
        return errorCodeMsg;
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("GET ERROR CODE start execute ...");
        LogCat.t("CLIENT_BIZ").d("GET ERROR CODE start execute ...");
        sendRequest();
    }
}
