/*
 * Runs one receipt query against the backend. execute logs and calls sendRequest, which builds a
 * BLRequest stamped with the RECEIPT_QUERY version and type, the token read through PaymentConfig,
 * and a body holding only the transaction control id from the given ReceiptQueryMsg. The
 * BizRequest callback turns the reply into a JSON string and hands it to the inherited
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
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ReceiptQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqReceiptQuery;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResReceiptQuery;

/**
 * 小票查询流程
 */
public class ReceiptQueryTask extends PaymentHandler {
    private final Context context;
    private final ReceiptQueryMsg receiptQueryMsg;

    public ReceiptQueryTask(Context context, ReceiptQueryMsg receiptQueryMsg, BillPaymentCallback callback) {
        this.context = context;
        this.receiptQueryMsg = receiptQueryMsg;
        // This sets the callback field inherited from PaymentHandler; nothing else in this class
        // assigns it before execute.
        this.callback = callback;
    }

    private void sendRequest() {
        BLRequest<ReqReceiptQuery> blRequest = buildRequest();
        BizRequest<ResReceiptQuery> bizRequest = new BizRequest<>(context, blRequest, ResReceiptQuery.class, new BaseRequest.Callback<ResReceiptQuery>() {
            @Override
            public void onResponse(BLResponse<ResReceiptQuery> response) {
                Cat.t("CLIENT_BIZ").d("receipt Query Request onTaskSuccess");
				LogCat.t("CLIENT_BIZ").d("receipt Query Request onTaskSuccess");
                // The typed response is flattened to a JSON string by
                // ResponseJson.convertResponse, so the caller receives text rather than a
                // ResReceiptQuery.
                String convertResponse = ResponseJson.convertResponse(response);
                respondSuccess(convertResponse);
            }

            @Override
            public void onFailure(String bizId, BLResponse response) {
                Cat.t("CLIENT_BIZ").d("receipt Query Request onTaskError");
				LogCat.t("CLIENT_BIZ").d("receipt Query Request onTaskError");
                // The failure path converts the raw, untyped response with responseToJson instead
                // of convertResponse; the bizId argument is not used.
                respondFail(ResponseJson.responseToJson(response));
            }
        });
        // execute returns nothing; the outcome arrives only through onResponse or onFailure above.
        bizRequest.execute();
    }

    private BLRequest<ReqReceiptQuery> buildRequest() {
        BLRequest<ReqReceiptQuery> blRequest = new BLRequest<>();
        blRequest.version = BizType.RECEIPT_QUERY.getTypeVersion();
        blRequest.bizType = BizType.RECEIPT_QUERY.getValue();
        // The token is read when the request is built, not cached in the task.
        blRequest.token = PaymentConfig.getToken(context);
        blRequest.data = buildQuery();
        return blRequest;
    }

    private ReqReceiptQuery buildQuery() {
        ReqReceiptQuery openTransMsg = new ReqReceiptQuery();
        // Only idTxnCtrl is copied, so no other ReceiptQueryMsg field reaches the server.
        openTransMsg.idTxnCtrl = receiptQueryMsg.idTxnCtrl;
        return openTransMsg;
    }

    public void execute() {
        Cat.t("CLIENT_BIZ").d("Receipt Query start execute ...");
		LogCat.t("CLIENT_BIZ").d("Receipt Query start execute ...");
        sendRequest();
    }
}
