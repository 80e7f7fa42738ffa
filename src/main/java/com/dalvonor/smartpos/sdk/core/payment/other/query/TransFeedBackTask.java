/*
 * Sends a transaction-receipt feedback request for an earlier transaction and reports the server's
 * reply through the callback held by PaymentHandler. A task is built either from a
 * TransFeedBackMsg or from separate fields. The static start methods first check
 * isTransReceiptAllowed and only then call execute. execute gets a BLRequest from createRequest,
 * which picks the message-based or field-based builder depending on whether feedBackMsg is set. It
 * then hands that request to a BizRequest, whose anonymous callback routes results back through
 * the static deliver helpers.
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
import com.dalvonor.smartpos.sdk.core.base.model.response.TxnType;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.TerminalUtils;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.TransFeedBackMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.request.ReqTransFeedBackMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.http.response.ResTransFeedBackMsg;

public class TransFeedBackTask extends PaymentHandler {
    /**
     * Used to fetch the trace and batch numbers, to read the token and to build the BizRequest. It
     * is kept for the whole life of the task.
     */
    private final Context context;
    /**
     * Set only by the message constructor. When it is non-null, createRequest builds from it and
     * ignores the separate fields below.
     */
    private TransFeedBackMsg feedBackMsg;
    private String origTxnTypeCode;
    private String origTxnType;
    private String originalIdTxn;
    private String originalOrderId;
    private String orderType;
    private String mosTxnBatchId;
    private String idTxnCtrl;

    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "2";

    public TransFeedBackTask(Context context, TransFeedBackMsg message,  BillPaymentCallback callback) {
        this.context = context;
        this.feedBackMsg = message;
        this.callback = callback;
    }

    /**
     * This constructor leaves feedBackMsg null, so createRequest takes the field path. Unlike the
     * message constructor, it assigns no callback.
     */
    public TransFeedBackTask(Context context, String orderType, String originalIdTxn,
                             String originalOrderId, String origTxnTypeCode, String origTxnType,
                             String mosTxnBatchId, String idTxnCtrl) {
        this.context = context;
        this.origTxnTypeCode = origTxnTypeCode;
        this.origTxnType = origTxnType;
        this.originalIdTxn = originalIdTxn;
        this.originalOrderId = originalOrderId;
        this.orderType = orderType;
        this.mosTxnBatchId = mosTxnBatchId;
        this.idTxnCtrl = idTxnCtrl;
    }

    /**
     * The two builders fill different sets of fields. This one adds clientIp and terminalOperId,
     * while only buildRequestFromFields sets originalOrderId.
     */
    private ReqTransFeedBackMsg buildRequestFromMsg(TransFeedBackMsg message) {
        ReqTransFeedBackMsg req = new ReqTransFeedBackMsg();

        // Trace and batch numbers are taken when the request is built, not when the task is
        // constructed. They therefore reflect the terminal state at the moment execute runs.
        req.termTraceNo = TerminalUtils.nextTraceNo(context);
        req.termBatchNo = TerminalUtils.getBatchNo(context);
        req.orderType = message.orderType;
        req.origTxnTypeCode = message.origTxnTypeCode;
        req.clientIp = message.clientIp;
        req.originalIdTxn = message.originalIdTxn;
        req.origTxnType = message.origTxnType;
        req.terminalOperId = message.terminalOperId;
        req.mosTxnBatchId = message.mosTxnBatchId;
        req.idTxnCtrl = message.idTxnCtrl;
        return req;
    }

    private ReqTransFeedBackMsg buildRequestFromFields(String orderType, String originalIdTxn,
                                                       String originalOrderId,
                                                       String origTxnTypeCode, String origTxnType,
                                                       String mosTxnBatchId, String idTxnCtrl) {
        ReqTransFeedBackMsg mssage = new ReqTransFeedBackMsg();

        mssage.termTraceNo = TerminalUtils.nextTraceNo(context);
        mssage.termBatchNo = TerminalUtils.getBatchNo(context);
        mssage.orderType = orderType;
        mssage.origTxnType = origTxnType;
        mssage.originalIdTxn = originalIdTxn;
        mssage.originalOrderId = originalOrderId;
        mssage.origTxnTypeCode = origTxnTypeCode;
        mssage.mosTxnBatchId = mosTxnBatchId;
        mssage.idTxnCtrl = idTxnCtrl;
        return mssage;
    }

    /**
     * message must not be null, because its fields are read before any check and a null would
     * throw NullPointerException. When the receipt is not allowed, a task is still built so that
     * SDK_CLIENT_1052 reaches the caller's callback.
     */
    public static void startFromMsg(Context context, TransFeedBackMsg message, BillPaymentCallback callback) {
        if (isTransReceiptAllowed(message.origTxnTypeCode, message.origTxnType)) {
            Cat.t("CLIENT_BIZ").d("Trans receipt start execute ...");
            LogCat.t("CLIENT_BIZ").d("Trans receipt  start execute ...");
            new TransFeedBackTask(context, message, callback).execute();
        } else {
            new TransFeedBackTask(context, message, callback).notifyErrorCode(ResultCode.SDK_CLIENT_1052);
        }
    }

    /**
     * Unlike startFromMsg, a disallowed case here does nothing and reports nothing, and no
     * callback is supplied at all.
     */
    public static void startFromFields(Context context, String orderType, String originalIdTxn, String originalOrderId, String origTxnTypeCode, String origTxnType, String mosTxnBatchId, String idTxnCtrl) {
        if (isTransReceiptAllowed(origTxnTypeCode, origTxnType)) {
            Cat.t("CLIENT_BIZ").d("Trans receipt start execute ...");
            LogCat.t("CLIENT_BIZ").d("Trans receipt  start execute ...");
            new TransFeedBackTask(context, orderType, originalIdTxn, originalOrderId, origTxnTypeCode, origTxnType, mosTxnBatchId, idTxnCtrl).execute();
        }
    }

    /**
     * A null code is ignored silently. Otherwise the code and its message go to failWithData with
     * no data attached.
     */
    private void notifyErrorCode(ResultCode code) {
        if (code == null) {
            return;
        }
        failWithData(code.getCode(), code.getMessage(), null);
    }

    /**
     * createRequest runs first, so the trace number is drawn before sending. The outcome arrives
     * only through onResponse or onFailure below.
     */
    public void execute() {
        BLRequest<ReqTransFeedBackMsg> request = createRequest();
        BizRequest<ResTransFeedBackMsg> httpRequest = new BizRequest<>(context, request, ResTransFeedBackMsg.class, bizId, new BaseRequest.Callback<ResTransFeedBackMsg>() {
            @Override
            public void onResponse(BLResponse<ResTransFeedBackMsg> response) {
                Cat.t("CLIENT_BIZ").d("Trans feedBack onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d("Trans feedBack onTaskSuccess");
                // Every reply reaching onResponse is reported through deliverSuccess, which
                // calls respondSuccess.
                deliverSuccess(TransFeedBackTask.this, ResponseJson.convertResponse(response));
            }

            @Override
            public void onFailure(String errorMsg, BLResponse response) {
                Cat.t("CLIENT_BIZ").d("Trans feedBack onTaskError");
                LogCat.t("CLIENT_BIZ").d("Trans feedBack onTaskError");
                // Only an unknown network error maps to SDK_CLIENT_1043. Every other failure
                // passes the raw response as JSON through deliverError, which calls
                // respondFail.
                if (BLResponseCode.isNetworkUnknownError(response.responseCode)) {
                    notifyErrorCodeOf(TransFeedBackTask.this, ResultCode.SDK_CLIENT_1043);
                } else {
                    deliverError(TransFeedBackTask.this, ResponseJson.responseToJson(response));
                }
            }
        });
        httpRequest.execute();
    }

    /**
     * Version and bizType both come from BizType.TRANS_RECEIPT. The token is read from
     * PaymentConfig on every call, so a token that changes between construction and execute is
     * picked up.
     */
    private BLRequest<ReqTransFeedBackMsg> createRequest() {
        BLRequest<ReqTransFeedBackMsg> req = new BLRequest<>();
        req.version = BizType.TRANS_RECEIPT.getTypeVersion();
        req.bizType = BizType.TRANS_RECEIPT.getValue();
        req.token = PaymentConfig.getToken(context);
        // For example, a task made by startFromMsg has feedBackMsg set and uses
        // buildRequestFromMsg. A task made by startFromFields leaves it null and falls through to
        // buildRequestFromFields with the stored fields.
        req.data = (feedBackMsg != null ? buildRequestFromMsg(feedBackMsg) :
                buildRequestFromFields(orderType, originalIdTxn, originalOrderId,
                        origTxnTypeCode, origTxnType, mosTxnBatchId, idTxnCtrl));

        return req;
    }

    /**
     * These static helpers let the anonymous HTTP callback route results to the task.
     */
    public static void notifyErrorCodeOf(TransFeedBackTask task, ResultCode code) {
        task.notifyErrorCode(code);
    }

    public static void deliverSuccess(TransFeedBackTask task, String message) {
        task.respondSuccess(message);
    }

    /**
     * Needs the feedback-confirm switch in PaymentConfig to be on. It also needs either
     * origTxnType to match the PUR, PRE, CFM or INP key, or origTxnTypeCode to equal T20200.
     * Example: switch on, origTxnType null, code T20200 gives true, while switch off gives false
     * whatever the types are. The enum key is the receiver of equals, so a null argument compares
     * false.
     */
    private static boolean isTransReceiptAllowed(String origTxnTypeCode, String origTxnType) {
        return PaymentConfig.isTransFeedbackConfirm() &&
                (TradeType.PUR.getEnumKey().equals(origTxnType) ||
                TradeType.PRE.getEnumKey().equals(origTxnType) ||
                TradeType.CFM.getEnumKey().equals(origTxnType) ||
                TradeType.INP.getEnumKey().equals(origTxnType) ||
                TxnType.T20200.getCode().equals(origTxnTypeCode));
    }


    /**
     * Static counterpart of deliverSuccess for the failure path, letting the anonymous callback
     * reach respondFail.
     */
    public static void deliverError(TransFeedBackTask task, String message) {
        task.respondFail(message);
    }
}
