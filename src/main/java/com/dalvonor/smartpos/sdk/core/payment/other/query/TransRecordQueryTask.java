/*
 * Queries a page of transaction records, filtered by time range and by order, transaction and type
 * fields, and reports the page through methods inherited from PaymentHandler. execute logs and
 * calls sendRequest, which builds a QUERY_TRANS_RECORD BLRequest through buildRequest and
 * buildQueryMsg and runs it with BizRequest. A response passes through parseResponse and
 * convertResponse, which serialize it with Gson, re-read it with org.json, take the data object
 * and wrap it with formatResultJson under SDK_00. That string goes to the inherited
 * respondConverted. A failure is serialized with responseToJson and goes to deliverError, with no
 * special case for network errors.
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
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqQueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResQueryTransRecordMsg;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询交易记录任务
 *
 */

public class TransRecordQueryTask extends PaymentHandler {

    private final Context context;
    /**
     * Caller's filter and paging input; every field listed in buildQueryMsg is read when execute
     * runs.
     */
    private final QueryTransRecordMsg queryMsg;

    public TransRecordQueryTask(Context context, QueryTransRecordMsg queryTransRecordMsg, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.queryMsg = queryTransRecordMsg;
        this.callback = mBillPaymentCallback;
    }

    //将响应中data字段转换为返回数据
    public static String parseResponse(TransRecordQueryTask mTask, BLResponse mResponse) {
        // Static bridge for the anonymous callback; the raw BLResponse is passed unchecked to the
        // typed convertResponse.
        return mTask.convertResponse(mResponse);
    }

    /**
     * The result stays an empty string when the response is null or JSON parsing fails. onResponse
     * delivers that empty string as a failure.
     */
    private String convertResponse(BLResponse<ResQueryTransRecordMsg> response) {
        String formatResponse = "";
        if (response != null) {
            try {
                Gson gson = new Gson();
                String src = gson.toJson(response, BLResponse.class);
                JSONObject jsonObject = new JSONObject(src);
                // optJSONObject gives null when data is missing or not an object, so
                // formatResultJson may be called with null rather than an exception being thrown.
                JSONObject data = jsonObject.optJSONObject("data");
                // SDK_00 is used whatever result code the server response carried.
                ResultCode resultCode = ResultCode.SDK_00;
                formatResponse = ResponseJson.formatResultJson(resultCode.getCode(), resultCode.getMessage(), data);
                Cat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
                LogCat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
            } catch (JSONException ex) {
                // Only JSONException is caught; other runtime exceptions propagate out of
                // convertResponse and onResponse.
                ex.printStackTrace();
            }
        }
        return formatResponse;
    }


    //处理返回数据
    public static void deliverSuccess(TransRecordQueryTask mTask, String data) {
        mTask.respondSuccess(data);
    }

    public static void deliverError(TransRecordQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqQueryTransRecordMsg> request = buildRequest();
        new BizRequest<ResQueryTransRecordMsg>(context, request, ResQueryTransRecordMsg.class, new BaseRequest.Callback<ResQueryTransRecordMsg>() {

            @Override
            public void onResponse(BLResponse<ResQueryTransRecordMsg> response) {
                Cat.t("CLIENT_BIZ").d("Query transaction record onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Query transaction record onTaskSuccess");
                TransRecordQueryTask.this.respondConverted(parseResponse(TransRecordQueryTask.this, response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("Query transaction record onTaskError");
                LogCat.t("CLIENT_BIZ").d("Query transaction record onTaskError");
                // The errorCode argument is unused; the raw response is serialized as the error
                // message.
                deliverError(TransRecordQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    private BLRequest<ReqQueryTransRecordMsg> buildRequest() {
        BLRequest<ReqQueryTransRecordMsg> request = new BLRequest<>();
        BizType queryType = BizType.QUERY_TRANS_RECORD;
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();
        return request;
    }

    private ReqQueryTransRecordMsg buildQueryMsg() {
        ReqQueryTransRecordMsg reqQueryTransRecordMsg = new ReqQueryTransRecordMsg();
        reqQueryTransRecordMsg.startTime = queryMsg.startTime;
        reqQueryTransRecordMsg.endTime = queryMsg.endTime;
        // Page index and size are copied without a range check, so whatever the caller set is
        // sent.
        reqQueryTransRecordMsg.pageIndex = queryMsg.pageIndex;
        reqQueryTransRecordMsg.pageSize = queryMsg.pageSize;
        reqQueryTransRecordMsg.orderId = queryMsg.orderId;
        reqQueryTransRecordMsg.idTxn = queryMsg.idTxn;
        // Unlike the details query, which maps refId, this copies idTxnCtrl under the same name.
        reqQueryTransRecordMsg.idTxnCtrl = queryMsg.idTxnCtrl;
        reqQueryTransRecordMsg.txnType = queryMsg.txnType;
        return reqQueryTransRecordMsg;
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("Query transaction record start execute ...");
        LogCat.t("CLIENT_BIZ").d("Query transaction record start execute ...");
        sendRequest();
    }
}
