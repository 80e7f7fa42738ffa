/*
 * Looks up an order on the OQS by its id and this terminal's local IP, then re-wraps the server's
 * data object under the SDK success code before reporting it. execute logs and calls sendRequest,
 * which builds a QUERY_OQS_ORDER BLRequest through buildRequest and buildQueryMsg and runs it with
 * BizRequest. A response goes through parseResponse to convertResponse, which turns the typed
 * BLResponse back into a Gson tree, takes its data object and builds the result with
 * ResponseJson.buildLibJson. That string then goes to the inherited respondConverted. A failure
 * skips conversion and goes through responseToJson to deliverError.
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
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryOQSOrderMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqOQSOrderQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResOQSOrderQueryMsg;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * OQS上的订单查询任务
 *
 */

public class OqsOrderQueryTask extends PaymentHandler {

    private final Context context;
    private final QueryOQSOrderMsg queryMsg;

    public OqsOrderQueryTask(Context context, QueryOQSOrderMsg queryOQSOrderMsg, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.queryMsg = queryOQSOrderMsg;
        this.callback = mBillPaymentCallback;
    }

    //将响应中data字段转换为返回数据
    public static String parseResponse(OqsOrderQueryTask mTask, BLResponse mResponse) {
        // Static bridge used by the anonymous callback; the raw BLResponse is passed unchecked to
        // the typed convertResponse.
        return mTask.convertResponse(mResponse);
    }

    private String convertResponse(BLResponse<ResOQSOrderQueryMsg> response) {
        // The result stays an empty string when the response is null or any step throws.
        // onResponse delivers that empty string as a failure.
        String formatResponse = "";
        if (response != null) {
            try {
                Gson gson = new Gson();
                // Serializing to a JSON tree lets the data object be lifted out without reading
                // the fields of ResOQSOrderQueryMsg one by one.
                String src = gson.toJson(response, BLResponse.class);
                JsonObject jsonObject = JsonParser.parseString(src).getAsJsonObject();
                // Gson leaves out null fields by default, so a response with no data gives null
                // here; a data value that is not an object throws ClassCastException, which the
                // catch below absorbs.
                JsonObject data = jsonObject.getAsJsonObject("data");
                // The result code is always SDK_00 on this path, whatever code the server response
                // carried.
                ResultCode resultCode = ResultCode.SDK_00;
                formatResponse = ResponseJson.buildLibJson(resultCode.getCode(), resultCode.getMessage(), data);
                Cat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
                LogCat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
            } catch (Exception ex) {
                // Because Exception is caught rather than only a JSON exception, any error from
                // parsing, casting or buildLibJson leaves the empty result.
                ex.printStackTrace();
            }
        }

        return formatResponse;
    }


    //处理返回数据
    public static void deliverSuccess(OqsOrderQueryTask mTask, String data) {
        mTask.respondSuccess(data);
    }

    public static void deliverError(OqsOrderQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqOQSOrderQueryMsg> request = buildRequest();
        new BizRequest<ResOQSOrderQueryMsg>(context, request, ResOQSOrderQueryMsg.class, new BaseRequest.Callback<ResOQSOrderQueryMsg>() {

            @Override
            public void onResponse(BLResponse<ResOQSOrderQueryMsg> response) {
                Cat.t("CLIENT_BIZ").d("Query OQS order onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Query OQS order onTaskSuccess");
                // The response is converted first and then delivered; a conversion failure
                // reaches the caller as an error.
                OqsOrderQueryTask.this.respondConverted(parseResponse(OqsOrderQueryTask.this, response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("Query OQS order onTaskError");
                LogCat.t("CLIENT_BIZ").d("Query OQS order onTaskError");
                // Failures are not converted; the errorCode argument is unused and the raw
                // response is serialized as the error.
                deliverError(OqsOrderQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("Query OQS order start execute ...");
        LogCat.t("CLIENT_BIZ").d("Query OQS order start execute ...");
        sendRequest();
    }

    private BLRequest<ReqOQSOrderQueryMsg> buildRequest() {
        BLRequest<ReqOQSOrderQueryMsg> request = new BLRequest<>();
        BizType queryType = BizType.QUERY_OQS_ORDER;
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();
        return request;
    }

    private ReqOQSOrderQueryMsg buildQueryMsg() {
        ReqOQSOrderQueryMsg reqOQSOrderQueryMsg = new ReqOQSOrderQueryMsg();
        reqOQSOrderQueryMsg.orderId = queryMsg.orderId;
        // The local IP is read from TerminalUtils each time the request is built, so it is the
        // address at send time.
        reqOQSOrderQueryMsg.ip = TerminalUtils.getLocalIpAddress();
        return reqOQSOrderQueryMsg;
    }
}
