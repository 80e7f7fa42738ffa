/*
 * Sends one scan settlement confirmation request and reports the reply. execute logs and calls
 * sendRequest, which builds a BLRequest tagged with the SCAN_SETTLE_CONFIRM version and type, the
 * token from PaymentConfig, and a body carrying only idTxnCtrl from the given
 * ScanSettleConfirmMsg. A typed success reply becomes a JSON string for respondSuccess, and a
 * failure reply is converted with responseToJson for respondFail.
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
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ScanSettleConfirmMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqScanSettleConfirmMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResScanSettleConfirmMsg;

/**
 * 扫码结算确认流程
 */
public class ScanSettleConfirmTask extends PaymentHandler {
    private final Context context;
    private final ScanSettleConfirmMsg scanSettleMsg;

    public ScanSettleConfirmTask(Context context, ScanSettleConfirmMsg scanSettleMsg, BillPaymentCallback callback) {
        this.context = context;
        this.scanSettleMsg = scanSettleMsg;
        // This sets the callback field inherited from PaymentHandler; nothing else in this class
        // assigns it before execute.
        this.callback = callback;
    }

    private void sendRequest() {
        BLRequest<ReqScanSettleConfirmMsg> blRequest = buildRequest();
        BizRequest<ResScanSettleConfirmMsg> bizRequest = new BizRequest<>(context, blRequest, ResScanSettleConfirmMsg.class, new BaseRequest.Callback<ResScanSettleConfirmMsg>() {
            @Override
            public void onResponse(BLResponse<ResScanSettleConfirmMsg> response) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
				LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskSuccess");
                // convertResponse turns the typed BLResponse into the string passed to
                // respondSuccess.
                String convertResponse = ResponseJson.convertResponse(response);
                respondSuccess(convertResponse);
            }

            @Override
            public void onFailure(String bizId, BLResponse response) {
                Cat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
				LogCat.t("CLIENT_BIZ").d("Query transaction details onTaskError");
                // The bizId argument is not used; the failure text comes only from the response.
                respondFail(ResponseJson.responseToJson(response));
            }
        });
        // No value is returned; the outcome is delivered only through the two callbacks above.
        bizRequest.execute();
    }

    private BLRequest<ReqScanSettleConfirmMsg> buildRequest() {
        BLRequest<ReqScanSettleConfirmMsg> blRequest = new BLRequest<>();
        blRequest.version = BizType.SCAN_SETTLE_CONFIRM.getTypeVersion();
        blRequest.bizType = BizType.SCAN_SETTLE_CONFIRM.getValue();
        // The token is read from PaymentConfig each time a request is built.
        blRequest.token = PaymentConfig.getToken(context);
        blRequest.data = buildMessage();
        return blRequest;
    }

    private ReqScanSettleConfirmMsg buildMessage() {
        ReqScanSettleConfirmMsg transMsg = new ReqScanSettleConfirmMsg();
        // Only the transaction control id is forwarded to the server.
        transMsg.idTxnCtrl = scanSettleMsg.idTxnCtrl;
        return transMsg;
    }

    public void execute() {
        Cat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
		LogCat.t("CLIENT_BIZ").d("Query transaction details start execute ...");
        sendRequest();
    }
}
