/*
 * Queries the electronic signature recorded for one order and reports the server's answer through
 * methods inherited from PaymentHandler. execute logs and calls sendRequest, which builds an
 * AUTOGRAPH_QUERY BLRequest through buildRequest and buildQueryMsg and runs it with BizRequest.
 * The anonymous BaseRequest.Callback sends a response to deliverSuccess and a failure to
 * deliverError, which pass a JSON string on to the inherited respondSuccess or respondFail. The
 * inherited callback field is set in the constructor, so it is in place before execute can run.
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
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.AutographQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqAutographQuery;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResAutographQuery;

/**
 * 电子签名查询任务
 *
 */

public class AutographQueryTask extends PaymentHandler {

    private final Context context;
    /**
     * Caller's query input; only orderId is read, and only when buildQueryMsg runs inside execute,
     * so the value at that moment is what gets sent.
     */
    private final AutographQueryMsg queryMsg;

    public AutographQueryTask(Context context, AutographQueryMsg autographQueryMsg, BillPaymentCallback mBillPaymentCallback) {
        this.context = context;
        this.queryMsg = autographQueryMsg;
        this.callback = mBillPaymentCallback;
    }

    //处理返回数据
    public static void deliverSuccess(AutographQueryTask mTask, String data) {
        // Static bridge that lets the anonymous request callback pass the formatted JSON to this
        // task's inherited respondSuccess.
        mTask.respondSuccess(data);
    }

    public static void deliverError(AutographQueryTask mTask, String error) {
        mTask.respondFail(error);
    }

    private void sendRequest() {
        BLRequest<ReqAutographQuery> request = buildRequest();
        new BizRequest<ResAutographQuery>(context, request, ResAutographQuery.class, new BaseRequest.Callback<ResAutographQuery>() {

            @Override
            public void onResponse(BLResponse<ResAutographQuery> response) {
                Cat.t("CLIENT_BIZ").d("receipt Query Request onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("receipt Query Request onTaskSuccess");
                // ResponseJson.convertResponse turns the whole typed response, not only its data
                // field, into the result string.
                deliverSuccess(AutographQueryTask.this, ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorCode, BLResponse reponse) {
                Cat.t("CLIENT_BIZ").d("receipt Query Request onTaskError");
                LogCat.t("CLIENT_BIZ").d("receipt Query Request onTaskError");
                // The errorCode argument is not used; the raw response object is serialized with
                // responseToJson and delivered as the failure message.
                deliverError(AutographQueryTask.this, ResponseJson.responseToJson(reponse));
            }
        }).execute();
    }

    private BLRequest<ReqAutographQuery> buildRequest() {
        BLRequest<ReqAutographQuery> request = new BLRequest<>();
        BizType queryType = BizType.AUTOGRAPH_QUERY;
        // Version and bizType both come from the one BizType constant, and the token is read from
        // PaymentConfig each time a request is built.
        request.version = queryType.getTypeVersion();
        request.bizType = queryType.getValue();
        request.token = PaymentConfig.getToken(context);
        request.data = buildQueryMsg();

        return request;
    }

    private ReqAutographQuery buildQueryMsg() {
        ReqAutographQuery autographQueryMsg = new ReqAutographQuery();
        autographQueryMsg.orderId = queryMsg.orderId;
        return autographQueryMsg;
    }

    @Override
    public void execute() {
        Cat.t("CLIENT_BIZ").d("Autograph Query start execute ...");
        LogCat.t("CLIENT_BIZ").d("Autograph Query start execute ...");
        sendRequest();
    }
}
