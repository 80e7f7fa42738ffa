/*
 * Queries the details of one transaction, given order, transaction and terminal fields, and
 * reports them through methods inherited from PaymentHandler. execute logs and calls sendRequest,
 * which builds a QUERY_TRANS_DETAILS BLRequest and runs it with BizRequest. On a response,
 * convertResponse serializes the BLResponse with Gson, re-reads it with org.json, takes the data
 * object and wraps it with formatResultJson under SDK_00. The resulting string goes to the
 * inherited respondConverted. On failure, a network-unknown response code is reported as
 * SDK_CLIENT_1043 through deliverResult; any other failure is serialized and sent through
 * deliverError.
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
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqQueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResQueryTransDetailsMsg;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易详情查询任务
 *
 */

public class TransDetailsQueryTask extends PaymentHandler {

    private final Context context;
    private final QueryTransDetailsMsg queryMsg;

    public TransDetailsQueryTask(Context context, QueryTransDetailsMsg queryTransDetailsMsg, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.queryMsg = queryTransDetailsMsg;
        this.callback = mBillPaymentCallback;
    }

    //将响应中data字段转换为返回数据
    public static String parseResponse(TransDetailsQueryTask mTask, BLResponse mResponse) {
        // Static bridge for the anonymous callback; the raw BLResponse is passed unchecked to the
        // typed convertResponse.
        return mTask.convertResponse(mResponse);
    }

    /**
     * The result stays an empty string when the response is null or JSON parsing fails. onResponse
     * delivers that empty string as a failure.
     */
    private String convertResponse(BLResponse<ResQueryTransDetailsMsg> response) {
        String formatResponse = "";
        if (response != null) {
            try {
                Gson gson = new Gson();
                // Gson writes the typed response back to JSON so org.json can pick out data
                // without knowing the fields of ResQueryTransDetailsMsg.
                String src = gson.toJson(response, BLResponse.class);
                JSONObject jsonObject = new JSONObject(src);
                // optJSONObject returns null when data is missing or not an object, so no
                // exception is thrown here and formatResultJson may receive null.
                JSONObject data = jsonObject.optJSONObject("data");
                // The result code is always SDK_00 on this path, whatever code the server response
                // carried.
                ResultCode resultCode = ResultCode.SDK_00;
                formatResponse = ResponseJson.formatResultJson(resultCode.getCode(), resultCode.getMessage(), data);
                Cat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
                LogCat.t("SDK_RESPONSE").d("SDK前置服务器返回： \n" + formatResponse);
            } catch (JSONException ex) {
                // Only JSONException is caught; any other runtime exception from conversion
                // propagates out of convertResponse and onResponse.
                ex.printStackTrace();
            }
        }
        return formatResponse;
    }


    //处理返回数据
    public static void deliverSuccess(TransDetailsQueryTask mTask, String data) {
        mTask.respondSuccess(data);
    }

    public static void deliverError(TransDetailsQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqQueryTransDetailsMsg> request = buildRequest();
        new BizRequest<ResQueryTransDetailsMsg>(context, request, ResQueryTransDetailsMsg.class, new BaseRequest.Callback<ResQueryTransDetailsMsg>() {

            @Override
            public void onResponse(BLResponse<ResQueryTransDetailsMsg> response) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
                TransDetailsQueryTask.this.respondConverted(parseResponse(TransDetailsQueryTask.this, response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
                LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
                // This check runs first and returns, so a network-unknown failure is reported
                // once, as SDK_CLIENT_1043 with no data, instead of as the serialized response.
                if (BLResponseCode.isNetworkUnknownError(reponse.responseCode)) {
                    deliverResult(ResultCode.SDK_CLIENT_1043);
                    return;
                }
                // Every other failure ignores errorCode and serializes the raw response as the
                // error.
                deliverError(TransDetailsQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
        LogCat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
        sendRequest();
    }

    private BLRequest<ReqQueryTransDetailsMsg> buildRequest() {
        BLRequest<ReqQueryTransDetailsMsg> request = new BLRequest<>();
        BizType queryType = BizType.QUERY_TRANS_DETAILS;
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();
        return request;
    }

    private ReqQueryTransDetailsMsg buildQueryMsg() {
        ReqQueryTransDetailsMsg reqQueryTransDetailsMsg = new ReqQueryTransDetailsMsg();

        // Fields are copied unchanged; the first group holds order and transaction fields, the
        // second the terminal trace number, merchant and terminal.
        reqQueryTransDetailsMsg.orderType = queryMsg.orderType;
        reqQueryTransDetailsMsg.idTxn = queryMsg.idTxn;
        // The caller's refId is sent under the request's idTxnCtrl name.
        reqQueryTransDetailsMsg.idTxnCtrl = queryMsg.refId;
        reqQueryTransDetailsMsg.orderId = queryMsg.orderId;
        reqQueryTransDetailsMsg.txnTypeCode = queryMsg.txnTypeCode;

        reqQueryTransDetailsMsg.termTraceNo = queryMsg.termTraceNo;
        reqQueryTransDetailsMsg.merchantId = queryMsg.merchantId;
        reqQueryTransDetailsMsg.terminalId = queryMsg.terminalId;

        return reqQueryTransDetailsMsg;
    }

    /**
     * A null code returns at once without delivering anything; otherwise failWithData receives the
     * code, its message and null data.
     */
    public void deliverResult(ResultCode resultCode) {
        if (resultCode == null) {
            return;
        }
        failWithData(resultCode.getCode(), resultCode.getMessage(), null);
    }
}
