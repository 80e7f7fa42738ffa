/*
 * Requests an exchange-rate result for a currency and a foreign amount and reports the server's
 * answer through methods inherited from PaymentHandler. execute logs and calls sendRequest, which
 * assembles an EXCHANGE_RATE_QUERY BLRequest through buildRequest and buildQueryMsg and runs it
 * with BizRequest. The anonymous callback routes a response through ResponseJson.convertResponse
 * to deliverSuccess, and a failure through ResponseJson.responseToJson to deliverError. Both
 * static helpers only forward the string to the inherited respond methods. Nothing is cached, so
 * each execute builds and sends a new request.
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
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResExchangeRateQueryMsg;

/**
 * 查询汇率任务
 *
 */

public class ExchangeRateQueryTask extends PaymentHandler {

    private final Context context;
    /**
     * Only cur and foreignAmt are read from it, when buildQueryMsg runs during execute.
     */
    private final ExchangeRateQueryMsg queryMsg;

    public ExchangeRateQueryTask(Context context, ExchangeRateQueryMsg exchangeRateQueryMsg, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.queryMsg = exchangeRateQueryMsg;
        this.callback = mBillPaymentCallback;
    }

    //处理返回数据
    public static void deliverSuccess(ExchangeRateQueryTask mTask, String data) {
        // Static bridge so the anonymous request callback can reach this task's inherited
        // respondSuccess.
        mTask.respondSuccess(data);
    }

    public static void deliverError(ExchangeRateQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqExchangeRateQueryMsg> request = buildRequest();
        new BizRequest<ResExchangeRateQueryMsg>(context, request, ResExchangeRateQueryMsg.class, new BaseRequest.Callback<ResExchangeRateQueryMsg>() {

            @Override
            public void onResponse(BLResponse<ResExchangeRateQueryMsg> response) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
                deliverSuccess(ExchangeRateQueryTask.this, ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
                LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
                // The errorCode argument is ignored; the untyped failure response is what gets
                // serialized for the caller.
                deliverError(ExchangeRateQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    private BLRequest<ReqExchangeRateQueryMsg> buildRequest() {
        BLRequest<ReqExchangeRateQueryMsg> request = new BLRequest<>();
        BizType queryType = BizType.EXCHANGE_RATE_QUERY;
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        // The token is looked up in PaymentConfig on every build, together with the version and
        // bizType of EXCHANGE_RATE_QUERY.
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();
        return request;
    }

    private ReqExchangeRateQueryMsg buildQueryMsg() {
        ReqExchangeRateQueryMsg exchangeRateQueryMsg = new ReqExchangeRateQueryMsg();
        // Currency and amount are copied unchanged; no validation or conversion happens here.
        exchangeRateQueryMsg.cur = queryMsg.cur;
        exchangeRateQueryMsg.foreignAmt = queryMsg.foreignAmt;
        return exchangeRateQueryMsg;
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
        LogCat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
        sendRequest();
    }
}
