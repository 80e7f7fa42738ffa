/*
 * Runs a card-present payment from signature encoding through consume request, result querying and
 * final callback. start stores the card, PIN and device inputs. When a signature bitmap is given,
 * EsignTask hex-encodes it on a background thread before the consume request is sent; otherwise
 * the request goes out at once with an empty elecSign. Consume and query outcomes become JSON
 * strings posted through a Handler to the CpCallback. Timeouts, need-query codes, pending flag "P"
 * and unknown network errors start a round of at most three queries built from lastResponse.
 * Subclasses supply the consume request, response class, query message and result codes.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.CardInfo;
import com.dalvonor.mpos.porting.CardType;
import com.dalvonor.mpos.porting.PinInfo;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.util.ByteArrayUtils;
import com.dalvonor.smartpos.sdk.basic.util.CardNumberUtils;
import com.dalvonor.smartpos.sdk.basic.util.ToastUtils;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponseCode;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CpPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqBaseCPMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPBasicMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResCPQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.QueryCardStatusActivity;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransFeedBackTask;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * Description: CP交易共通逻辑
 */
public abstract class BaseCpManager {

	/**
	 * Log format whose single %s is filled with the name of the current step.
	 */
	public static final String LOG_FORMAT = "BaseCpManager--------%s";

    /**
     * Only stores collaborators; deviceInfo, cardInfo and pinInfo stay null until start runs, so
     * subclass request builders can rely on them only after start.
     */
    public BaseCpManager(final Context context, final CpPaymentMsg cpPaymentMsg, final TradeType tradeType,
            final CpCallback callback) {
        this.callback = callback;
        this.paymentMsg = cpPaymentMsg;
        this.tradeType = tradeType;
        this.context = context;
    }

    /**
     * cp支付回调
     */
    private final CpCallback callback;
    /**
     * 上下文，用于界面提示及发起请求
     */
    public Context context;
    /**
     * 支付主要参数
     */
    public CpPaymentMsg paymentMsg;
    /**
     * 设备信息
     */
    public DeviceInfoData deviceInfo;
    /**
     * 记录最后一条交易后台返回数据，用于超时等异常情况下的查询
     *
     * @see #buildQueryMsg(BLResponse)
     */
    public BLResponse lastResponse;
    /**
     * Trace number of the last request sent, which buildQueryMsg falls back to
     */
    public String lastTraceNo;
    /**
     * 卡信息
     */
    public CardInfo cardInfo;
    /**
     * 密码信息
     */
    public PinInfo pinInfo;
    /**
     * 交易类型
     */
    public TradeType tradeType;

    /**
     * Handler消息：成功/失败
     */
    private static final int MSG_SUCCESS = 200;
    private static final int MSG_FAILURE = 201;
    /**
     * Bound to the looper current at construction, so CpCallback methods run on the thread that
     * created this manager.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Both message codes carry the result JSON string in msg.obj; any other code is
            // ignored.
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (callback != null) {
                        callback.onSuccess((String) msg.obj);
                    }
                    break;
                case MSG_FAILURE:
                    if (callback != null) {
                        callback.onFailure((String) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static final String QUERY_TAG = "TAG_CP_REQ_QUERY";
    /**
     * retryCount is incremented before each query is sent, so after resetAndQuery sets it to 0 the
     * queries go out with counts 1, 2 and 3; after the third, canRetry sees 3 < 3 as false and the
     * round ends in failure.
     */
    private static final int MAX_QUERY_RETRY = 3;

    /**
     * Kept so onQueryTimerFinish can cancel the in-flight query by QUERY_TAG.
     */
    private BizRequest<ResCPQueryMsg> queryTask = null;
    /**
     * Chosen per start call and read by ConsumeCallback.onFailure to pick between the
     * validElements path and the auth-error path.
     */
    private boolean finalAuth = false;
    private int retryCount = 0;

    /**
     * 交易入口
     *
     * @see #buildConsumeRequest()
     * @see #getResponseClass()
     */
    public void start(final DeviceInfoData deviceInfo, final CardInfo cardInfo, final PinInfo pinInfo,
            final boolean finalAuth, final byte[] signatureBitmap) {
        // Inputs are saved before anything is sent because the callbacks and query building read
        // these fields later.
        this.deviceInfo = deviceInfo;
        this.cardInfo = cardInfo;
        this.pinInfo = pinInfo;
        this.signatureBitmap = signatureBitmap;
        this.finalAuth = finalAuth;
        if (signatureBitmap != null) {
            requestESign(signatureBitmap);
        } else {
            submitESign("");
        }
    }

    /**
     * 交易入口，不需要最终授权时使用
     *
     * @see #buildConsumeRequest()
     * @see #getResponseClass()
     */
    public void start(final DeviceInfoData deviceInfo, final CardInfo cardInfo, final PinInfo pinInfo,
            final byte[] signatureBitmap) {
        // Delegates with finalAuth false, so consume failures carrying validElements go to
        // handleConsumeResponse.
        start(deviceInfo, cardInfo, pinInfo, false, signatureBitmap);
    }

    /**
     * Returns the PIN block as hex, or "" when there is no PinInfo, the PIN length is 0 or the
     * block is null; callers cannot tell these empty cases apart.
     */
    public String encodePinBlock(final PinInfo pinInfo) {
        if (pinInfo == null) {
            return "";
        }
        // 密码长度为0时不上送密码块
        if (pinInfo.pinLength == 0) {
            return "";
        }
        if (pinInfo.pinBlock != null) {
            return ByteArrayUtils.toHex(pinInfo.pinBlock);
        }
        return "";
    }

    private String toResponseJson(final BLResponse response) {
        return ResponseJson.convertResponseStrict(response);
    }

    /**
     * 返回CP交易是否支持QPASS<br/>
     * 当前卡是射频卡、当前系统支持QPASS快速交易以及当前交易金额小于QPASS交易限额时才能走QPASS流程<br/>
     *
     * @see PaymentConfig#isQpassFastTradeOn()
     * @see PaymentConfig#isBelowQpassLimit(String)
     */
    public boolean isRfCardAllowed(CardInfo cardInfo, String strOrderAmount) {
        // Dereferences cardInfo before anything else, so a null card throws; for non-RF cards the
        // PaymentConfig checks are skipped by short-circuit evaluation.
        return cardInfo.cardType == CardType.RF_CARD && PaymentConfig.isQpassFastTradeOn()
                && PaymentConfig.isBelowQpassLimit(strOrderAmount);
    }

    /**
     * 构建消费请求
     */
    public abstract BLRequest<? extends BaseModel> buildConsumeRequest();

    public abstract Class<? extends BaseModel> getResponseClass();

    /**
     * 构建CP交易查询请求
     *
     * 根据最后一次交易后台返回数据构造发送到后台的查询内容<br/>
     */
    public abstract ReqCPQueryMsg buildQueryMsg(BLResponse lastResponse);

    /**
     * 查询结果为交易失败时返回给调用方的错误码
     */
    public abstract ResultCode getFailureInfo();

    /**
     * 查询失败时返回给调用方的错误码
     */
    public abstract ResultCode getQueryErrorInfo();

    /**
     * 构建返回信息给调用方
     */
    public abstract JSONObject buildResponseObject(BLResponse lastResponse);

    /**
     * Held for the whole trade so the card status screen can receive it as an intent extra.
     */
    private byte[] signatureBitmap;

    // 发起消费
    private void submitESign(final String eSign) {
        final ConsumeCallback consumeCallback = new ConsumeCallback();
        final BLRequest<? extends BaseModel> request = buildConsumeRequest();
        ((ReqBaseCPMsg) request.data).elecSign = eSign;
        // The response is parsed into getResponseClass() and then routed to ConsumeCallback.
        new BizRequest(context, request, getResponseClass(), consumeCallback).execute();
    }

    // 获取电子签名
    private void requestESign(final byte[] bitmap) {
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "getESignAsync");
        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "getESignAsync");
        // doInBackground reads only the first vararg, so the two nulls have no effect.
        new EsignTask(this).execute(bitmap, null, null);
    }

    public static class EsignTask extends AsyncTask<byte[], Void, String> {

        /**
         * The SoftReference lets the manager be reclaimed while encoding runs; if it has been, the
         * encoded result is dropped and no consume request is sent.
         */
        private final SoftReference<BaseCpManager> managerRef;

        public EsignTask(BaseCpManager manager) {
            this.managerRef = new SoftReference<BaseCpManager>(manager);
        }

        @Override
        public String doInBackground(byte[]... params) {
            return encodeSignature(params[0]);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            BaseCpManager manager = managerRef != null ? managerRef.get() : null;
            if (manager != null) {
                // onPostExecute runs on the main thread, so the consume request is started from
                // there.
                manager.submitESign(result);
            }
        }
    }

    private static String encodeSignature(byte[] bitmap) {
        return bitmap == null ? "" : ByteArrayUtils.toHex(bitmap);
    }

    // 消费结果回调
    public class ConsumeCallback implements BaseRequest.Callback {

        @Override
        public void onResponse(final BLResponse response) {
            // Success is queued to the handler first; transaction feedback is then started only
            // when the body is a ResCPBasicMsg.
            final Message message = handler.obtainMessage(MSG_SUCCESS);
            message.obj = toResponseJson(response);
            handler.sendMessage(message);

            // 反馈本次交易
            BaseModel baseData = response.data;
            if (baseData instanceof ResCPBasicMsg) {
                ResCPBasicMsg data = (ResCPBasicMsg) baseData;
                // Sends the transaction id, order id and control id together with the trade type
                // key; the remaining parameters are null.
                TransFeedBackTask.startFromFields(context, "1", data.idTxn, data.orderId, null, tradeType.getEnumKey(),
                        null, data.idTxnCtrl);
            }
        }

        @Override
        public void onFailure(final String failType, final BLResponse response) {
            // The checks run in order and the first two return without notifying the callback:
            // validElements without final auth goes to the card-status handling, then an auth
            // error under final auth opens the card status screen.
            if (hasValidElements(response) && !finalAuth) {
                handleConsumeResponse(response);
                return;
            }

            if (isAuthError(response) && context != null && finalAuth) {
                // The screen opens only when a message is present to toast; an auth error without
                // a message falls through to the retry-or-fail decision.
                if (CardNumberUtils.isNotEmpty(response.responseMsg)) {
                    ToastUtils.showToast(context, response.responseMsg);
                    startQueryCardActivity();
                    return;
                }
            }

            if (needsRetry(response)) {
                // Stored so buildQueryMsg can derive the query fields from the failed consume
                // response.
                lastResponse = response;
                resetAndQuery();
            } else {
                final Message message = handler.obtainMessage(MSG_FAILURE);
                message.obj = toResponseJson(response);
                handler.sendMessage(message);
            }
        }
    }

    private void resetAndQuery() {
        // Resets the count so each new query round gets all three attempts.
        retryCount = 0;
        queryTrans();// 发起查询
    }

    private boolean needsRetry(final BLResponse response) {
        // A null response never triggers a query.
        return response != null && (BLResponseCode.isServerTimeout(response.responseCode)
                || BLResponseCode.isNeedQuery(response.responseCode)
                || isPendingResponse(response) || BLResponseCode.isNetworkUnknownError(response.responseCode));
    }

    private boolean hasValidElements(BLResponse response) {
        if (response == null) {
            return false;
        }
        BaseModel baseData = response.data;
        // True only when the body is a ResCPConsumeMsg with non-empty validElements; other body
        // types count as having none.
        if (baseData instanceof ResCPConsumeMsg) {
            ResCPConsumeMsg data = (ResCPConsumeMsg) baseData;
            return CardNumberUtils.isNotEmpty(data.validElements);
        }
        return false;
    }

    private void handleConsumeResponse(BLResponse response) {
        if (response == null) {
            return;
        }
        BaseModel baseData = response.data;
        if (baseData instanceof ResCPConsumeMsg) {
            ResCPConsumeMsg data = (ResCPConsumeMsg) baseData;
            // validElements 第5位为"1"时进入卡状态查询页面
            if (CardNumberUtils.isNotEmpty(data.validElements) && data.validElements.length() > 4) {
                // Index 4 is the fifth character: with "00001" it is '1' and the screen opens,
                // while "0000" fails the length > 4 check and only the toast below runs.
                String b5 = String.valueOf(data.validElements.charAt(4));
                if ("1".equals(b5) && context != null) {
                    Intent intent = new Intent(context, QueryCardStatusActivity.class);
                    // A card number returned in bankAcctId wins over the one read locally from the
                    // card.
                    if (CardNumberUtils.isNotEmpty(data.bankAcctId)) {
                        intent.putExtra("INTENT_CARD_NO", data.bankAcctId);
                    } else if (cardInfo != null && CardNumberUtils.isNotEmpty(cardInfo.cardNo)) {
                        intent.putExtra("INTENT_CARD_NO", cardInfo.cardNo);
                    }
                    // Tells the card status screen to run in final-auth mode.
                    intent.putExtra("INTENT_FINAL_AUTH", true);
                    if (this.signatureBitmap != null) {
                        intent.putExtra("INTENT_SIGNATURE_BITMAP", this.signatureBitmap);
                    }

                    // Only an Activity can start for a result; returning here skips the toast,
                    // while a non-Activity context falls through to the toast.
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 36);
                        return;
                    }
                }
            }
        }
        if (context != null && CardNumberUtils.isNotEmpty(response.responseMsg)) {
            ToastUtils.showToast(context, response.responseMsg);
        }
    }

    /**
     * Like the branch in handleConsumeResponse but uses only the locally read card number; with a
     * non-Activity context nothing is started.
     */
    private void startQueryCardActivity() {
        Intent intent = new Intent(context, QueryCardStatusActivity.class);
        if (cardInfo != null && CardNumberUtils.isNotEmpty(cardInfo.cardNo)) {
            intent.putExtra("INTENT_CARD_NO", cardInfo.cardNo);
        }
        intent.putExtra("INTENT_FINAL_AUTH", true);
        if (this.signatureBitmap != null) {
            intent.putExtra("INTENT_SIGNATURE_BITMAP", this.signatureBitmap);
        }

        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 36);
        }
    }

    private boolean isPendingResponse(BLResponse response) {
        // Called only after needsRetry has checked response for null.
        BaseModel responseData = response.data;
        if (responseData instanceof ResCPBasicMsg) {
            ResCPBasicMsg data = (ResCPBasicMsg) responseData;
            return "P".equals(data.txnFlg);
        }
        return false;
    }

    private boolean isAuthError(BLResponse response) {
        return response != null && BLResponseCode.isAuthError(response.responseCode);
    }

    private void queryTrans() {
        // Counts the attempt before sending so canRetry sees it when this query's result arrives.
        retryCount++;
        BLRequest<ReqCPQueryMsg> req = buildQueryRequest();
        queryTask = new BizRequest(context, req, ResCPQueryMsg.class, new QueryCallback());
        queryTask.setRequestTag(QUERY_TAG);
        queryTask.execute();
    }

    /**
     * Builds the query from lastResponse, so that field must be set first; the consume failure
     * path and every query retry store it before calling queryTrans.
     */
    public BLRequest<ReqCPQueryMsg> buildQueryRequest() {
        BLRequest<ReqCPQueryMsg> blRequest = new BLRequest();

        //服务器请求基本参数
        blRequest.version = BizType.CP_QUERY.getTypeVersion();
        blRequest.bizType = BizType.CP_QUERY.getValue();
        blRequest.token = PaymentConfig.getToken(context);
        blRequest.data = buildQueryMsg(lastResponse);

        return blRequest;
    }

    /**
     * Timer-driven end of querying: cancels any tagged query and reports a query error built from
     * the last stored response.
     */
    public void onQueryTimerFinish() {
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "onQueryTimerFinish");
        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "onQueryTimerFinish");
        if (queryTask != null) {
            queryTask.cancelByTag(QUERY_TAG);
        }
        notifyFailure(lastResponse);
    }

    // 查询结果回调
    public class QueryCallback implements BaseRequest.Callback<ResCPQueryMsg> {

        private QueryCallback() {
        }

        @Override
        public void onResponse(BLResponse<ResCPQueryMsg> response) {
            Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "queryTrans onTaskSuccess");
            LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "queryTrans onTaskSuccess");
            handleQueryResult(response);
        }

        @Override
        public void onFailure(String failType, BLResponse response) {
            Cat.t("CLIENT_BIZ").d("BaseCpManager--------%s--------%s--------%s", "queryTrans onTaskError ",
                    response.responseCode, response.responseMsg);
            LogCat.t("CLIENT_BIZ").d("BaseCpManager--------%s--------%s--------%s", "queryTrans onTaskError ",
                    response.responseCode, response.responseMsg);
            onQueryError(response);
        }
    }

    /**
     * "S" or "D" means success plus feedback, "F" means failure under getFailureInfo, and "P"
     * means query again while attempts remain; any other flag sends no message.
     */
    private void handleQueryResult(BLResponse<ResCPQueryMsg> response) {
        ResCPQueryMsg data = response.data;
        if ("S".equals(data.txnFlg) || "D".equals(data.txnFlg)) {
            Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_SUCCESS");
            LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_SUCCESS");

            Message msg = handler.obtainMessage(MSG_SUCCESS);
            msg.obj = toResponseJson(response);
            handler.sendMessage(msg);

            // 反馈本次交易
            BaseModel baseData = response.data;
            if (baseData != null) {
                ResCPBasicMsg data1 = (ResCPBasicMsg) baseData;
                TransFeedBackTask
                        .startFromFields(context, "1", data1.idTxn, data1.orderId, null, tradeType.getEnumKey(),
                                null, data1.idTxnCtrl);
            }
        } else if ("F".equals(data.txnFlg)) {
            Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_FAIL");
            LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_FAIL");
            // Failure payload holds the response data keyed with this payment's orderId, under the
            // subclass failure code.
            JSONObject respJsonObj = ResponseHelper.extractResponseData(response, paymentMsg.orderId);
            Message msg = handler.obtainMessage(MSG_FAILURE);
            msg.obj = ResponseJson
                    .buildCodeMsgData(getFailureInfo().getCode(), getFailureInfo().getMessage(), respJsonObj);
            handler.sendMessage(msg);
        } else if ("P".equals(data.txnFlg)) {
            Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_PROCESSING");
            LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "TXN_FLG_VALUE_PROCESSING");
            if (canRetry()) {
                // The pending query response becomes the basis of the next query message.
                this.lastResponse = response;
                queryTrans();
                return;
            }
            notifyFailure(response);
        }
    }

    //查询失败
    private void onQueryError(BLResponse response) {
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "onQueryError");
        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "onQueryError");
        // Both conditions must hold: attempts left and a retryable response; otherwise the round
        // ends in a query error.
        if (canRetry() && needsRetry(response)) {
            this.lastResponse = response;
            queryTrans();
            return;
        }
        notifyFailure(response);
    }

    /**
     * Every query-side failure uses getQueryErrorInfo and the subclass response object, whereas a
     * consume failure that is not queried forwards the raw response JSON.
     */
    private void notifyFailure(BLResponse response) {
        Message msg = handler.obtainMessage(MSG_FAILURE);
        msg.obj = ResponseJson.buildCodeMsgData(getQueryErrorInfo().getCode(), getQueryErrorInfo().getMessage(),
                buildResponseObject(response));
        handler.sendMessage(msg);
    }

    private boolean canRetry() {
        return retryCount < MAX_QUERY_RETRY;
    }
}
