/*
 * Closes the current terminal batch. execute sends a SUMMARY_SETTLEMENT request carrying the batch
 * number from TerminalUtils. On success it increments the stored batch number and resets the trace
 * number before reporting the converted response; on failure it only reports, leaving both
 * counters unchanged. resetAndNotify applies the same counter changes without any request and
 * reports SDK_00. All logging is tagged with the bizId inherited from PaymentHandler.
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
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqSettlementTransMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResSettlementTransMsg;

/**
 * 结算流程
 */
public class SettlementTask extends PaymentHandler {
    private final Context context;

    public SettlementTask(Context context, BillPaymentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    private void executeRequest() {
        BLRequest<ReqSettlementTransMsg> blRequest = buildRequest();
        // This task passes the inherited bizId to BizRequest as well as using it for its own logs.
        BizRequest<ResSettlementTransMsg> bizRequest = new BizRequest<>(context, blRequest, ResSettlementTransMsg.class, this.bizId,
                new BaseRequest.Callback<ResSettlementTransMsg>() {
                    @Override
                    public void onResponse(BLResponse<ResSettlementTransMsg> response) {
                        Cat.biz(bizId).t("CLIENT_BIZ").d("Settlement transaction onTaskSuccess");
						LogCat.biz(bizId).t("CLIENT_BIZ").d("Settlement transaction onTaskSuccess");
                        // The counters change before respondSuccess, so code reacting to success
                        // already sees the incremented batch number and the reset trace number.
                        // For example, if the request carried batch 5, the stored batch is
                        // incremented only after the server accepts it.
                        TerminalUtils.incrementBatchNo(context);
                        TerminalUtils.resetTraceNo(context);
                        String convertResponse = ResponseJson.convertResponse(response);
                        respondSuccess(convertResponse);
                    }

                    @Override
                    public void onFailure(String bizId, BLResponse response) {
                        // Inside onFailure the parameter bizId shadows the field, so the field is
                        // named explicitly; onResponse has no such parameter and reads the field
                        // directly.
                        Cat.biz(SettlementTask.this.bizId).t("CLIENT_BIZ").d("Settlement transaction onTaskError");
						LogCat.biz(SettlementTask.this.bizId).t("CLIENT_BIZ").d("Settlement transaction onTaskError");
                        respondFail(ResponseJson.responseToJson(response));
                    }
                });
        bizRequest.execute();
    }

    private BLRequest<ReqSettlementTransMsg> buildRequest() {
        BLRequest<ReqSettlementTransMsg> blRequest = new BLRequest<>();
        blRequest.version = BizType.SUMMARY_SETTLEMENT.getTypeVersion();
        blRequest.bizType = BizType.SUMMARY_SETTLEMENT.getValue();
        blRequest.token = PaymentConfig.getToken(context);
        blRequest.data = buildMessage();
        return blRequest;
    }

    private ReqSettlementTransMsg buildMessage() {
        ReqSettlementTransMsg reqSettlementTransMsg = new ReqSettlementTransMsg();
        // Read when the request is built, so the settlement covers the batch current at execute
        // time, before the success handler increments it.
        reqSettlementTransMsg.termBatchNo = TerminalUtils.getBatchNo(context);
        return reqSettlementTransMsg;
    }

    public void execute() {
        Cat.biz(bizId).t("CLIENT_BIZ").d("Settlement transaction start execute ...");
		LogCat.biz(bizId).t("CLIENT_BIZ").d("Settlement transaction start execute ...");
        executeRequest();
    }

    /**
     * 无需结算直接重置batchNo 和 traceNo
     */
    public void resetAndNotify() {
        // Same counter update as a successful settlement, for when no settlement is needed. No
        // server request is made, and the success result carries null data.
        TerminalUtils.incrementBatchNo(context);
        TerminalUtils.resetTraceNo(context);
        respondSuccess(ResponseJson.formatResultJson(ResultCode.SDK_00.getCode(), ResultCode.SDK_00.getMessage(), null));
    }
}
