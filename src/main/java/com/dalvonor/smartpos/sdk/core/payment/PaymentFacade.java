/*
 * Implements one public entry object for card and QR-code payments, queries, initialization,
 * sign-up and settlement, built on top of PaymentSdk. Interactive flows register the caller's
 * callback in PaymentCallbackCache and hand the returned long id to a screen, controller or
 * polling object. Most query methods validate the message, convert it with BizMsgConverter and run
 * a task that holds the callback directly. Shared state lives in PaymentConfig: sdkReady gates
 * sign-up, card reading, PIN input and settlement; isFlagAt3Off and isFlagAt2Off make card and
 * scan flows fail; and a non-empty tokenCache overwrites terminalOperId. startReadCard and
 * startInputPin only act on a CpSignUpToTradeActivity held in SessionStore, the screen that
 * startSignUp opens.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLAutographQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPSignUpToTradeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.api.model.BLOQSOrderQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.api.model.BLReceiptQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanSettleConfirmMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanTimeOutVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLTransFeedBackMsg;
import com.dalvonor.smartpos.sdk.basic.util.RsaUtils2;
import com.dalvonor.smartpos.sdk.config.SdkConfig.Environment;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.MsgConverter;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPPreAuthActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPPreAuthCompleteActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPPreAuthCompleteVoidActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPPreAuthVoidActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPRefundActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CPVoidActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CpConsumeActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CpSignUpToTradeActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.QueryDeviceViewViewInfoActivity;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.SessionStore;
import com.dalvonor.smartpos.sdk.core.payment.init.model.params.InitModelHolder;
import com.dalvonor.smartpos.sdk.core.payment.init.model.params.InitParams2;
import com.dalvonor.smartpos.sdk.core.payment.init.task.DefaultInitTask;
import com.dalvonor.smartpos.sdk.core.payment.other.converter.BizMsgConverter;
import com.dalvonor.smartpos.sdk.core.payment.other.query.AutographQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ExchangeRateQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.OqsOrderQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ReceiptQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanPaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ScanSettleConfirmTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.SettlementTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransDetailsQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransFeedBackTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.TransRecordQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanConsumeController;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanConsumeWithCallback;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanPollingNoNetUnknown;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanPollingStrict;
import com.dalvonor.smartpos.sdk.core.payment.scan.controller.ScanPollingWithRetry;
import com.dalvonor.smartpos.sdk.core.payment.scan.barcode.ScanMessageMapper;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBaseModel;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel;
import com.dalvonor.smartpos.sdk.core.payment.scan.view.QRCodePaymentActivity;
import com.dalvonor.smartpos.sdk.core.payment.scan.view.ScanViewManager;

/**
 * Payment entrance
 */
public class PaymentFacade extends PaymentSdk {

    /**
     * Eagerly created when the class loads, so every getInstance call returns this same object and
     * all callers share its inherited state.
     */
    private static final PaymentFacade INSTANCE = new PaymentFacade();

    /**
     * Has no lazy creation or locking; the static field is already set before the first call.
     */
    public static PaymentFacade getInstance() {
        return INSTANCE;
    }

    /**
     * SDK version
     *
     * @return String
     */
    public static String getSdkVersion() {
        // Hard-coded, and getVersionName returns the same literal. The two values stay equal only
        // if both places are edited together.
        return "1.0.0.2";
    }

    /**
     * Overrides the PaymentSdk hook with the fixed channel name "sdk".
     */
    @Override
    public String getChannelType() {
        return "sdk";
    }

    /**
     * The parameter order is segment then amount, but the handler takes amount then segment, so
     * the two are swapped on the way in. A new handler is made for each call, and the callback
     * goes to it directly rather than through PaymentCallbackCache.
     */
    public void startScanCsbConsume(final Activity activity, final int segment, final long amount,
                                    final BillPaymentCallback callback) {
        ScanPaymentHandler handler = new ScanPaymentHandler();
        handler.startDefaultScan(activity, amount, segment, callback);
    }

    /**
     * QR code payment
     *
     * @param activity Currently active activity
     * @param segment  Amount segment
     * @param request  Payment request
     * @param callback Message callback
     */
    public void startScanConsume(final Activity activity, final int segment,
                                 final BLPaymentRequest<BLScanCSBConsumeMsg> request,
                                 final BillPaymentCallback callback) {
        // Unlike startPayment, this path checks neither isFlagAt2Off nor the cached token
        // before starting the scan view.
        if (validateRequest(request, callback)) {
            return;
        }
        // The callback is kept in the cache, and only the returned id travels to the fragment. The
        // fragment reaches the callback through that id.
        long uuid = PaymentCallbackCache.register(callback);
        BLScanCSBConsumeMsg msgIn = request.data;
        // When request.data is null, the method returns without starting a fragment and without
        // calling the callback.
        if (msgIn != null) {
            // Maps the public message to the internal scan model. terminalOperId is left as the
            // mapper set it, because tokenCache is not applied on this path.
            ScanCsbConsumeModel consumeModel = ScanMessageMapper.toCsbConsumeModel(msgIn);
            ScanViewManager.getInstance().startFragment(activity, segment, consumeModel, uuid);
        }
    }

    /**
     * Starts a plain scan with only the amount; there is no segment, and no callback id is
     * registered.
     */
    public void startQueryPreAuth(final Activity activity, final long amount,
                                  final BillPaymentCallback callback) {
        new ScanPaymentHandler().startSimpleScan(activity, amount, callback);
    }

    /**
     * Opens the device info query screen
     *
     * @param activity Currently active activity
     * @param callback Message callback
     */
    public void startQueryDeviceInfo(Activity activity,
                                     final BillPaymentCallback callback) {
        // Opens the screen straight away, with no request validation and no sdkReady or flag
        // checks. The screen receives only the callback id.
        long uuid = PaymentCallbackCache.register(callback);
        QueryDeviceViewViewInfoActivity.start(activity, uuid);
    }

    /**
     * Dispatches a card or scan payment request to its handler
     *
     * @param activity Incoming activity
     * @param request  Payment request
     * @param callback Message callback
     */
    public void startPayment(final Activity activity, final BLPaymentRequest request,
                             final BillPaymentCallback callback) {
        // With a null activity the method returns at once, and the callback is never called.
        if (null == activity) {
            return;
        }
        // A true result from validateRequest ends the call. Any failure reporting on that path
        // belongs to validateRequest.
        if (validateRequest(request, callback)) {
            return;
        }
        // Registration happens before the type dispatch, so each branch below passes the same id
        // to whatever it starts.
        long uuid = PaymentCallbackCache.register(callback);
        // request is a raw BLPaymentRequest, so data is typed only as BLPaymentMsg. The instanceof
        // chain picks the concrete message. A null data value matches no branch and ends in the
        // final else with 1014.
        BLPaymentMsg msgIn = request.data;
        // Disabled card payments fail with 1040, disabled scan payments with 1041
        ResultCode disabledCode = ResultCode.SDK_CLIENT_1040;
        if (msgIn instanceof BLCPConsumeMsg) {
            BLCPConsumeMsg msg = (BLCPConsumeMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPConsumeMsg temp = MsgConverter.toCPConsumeMsg(msg);
                // TextUtils.isEmpty is true for null and for a zero-length string. So the cached
                // token replaces terminalOperId only when it holds at least one character;
                // otherwise the converter's value stays.
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CpConsumeActivity.start(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPRefundMsg) {
            BLCPRefundMsg msg = (BLCPRefundMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPRefundMsg temp = MsgConverter.toCPRefundMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPRefundActivity.start(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPVoidMsg) {
            BLCPVoidMsg msg = (BLCPVoidMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPVoidMsg temp = MsgConverter.toCPVoidMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPVoidActivity.start(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPPreAuthMsg) {
            BLCPPreAuthMsg msg = (BLCPPreAuthMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPPreAuthMsg temp = MsgConverter.toCPPreAuthMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPPreAuthActivity.launch(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPPreAuthVoidMsg) {
            BLCPPreAuthVoidMsg msg = (BLCPPreAuthVoidMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPPreAuthVoidMsg temp = MsgConverter.toCPPreAuthVoidMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPPreAuthVoidActivity.start(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPPreAuthCompleteMsg) {
            BLCPPreAuthCompleteMsg msg = (BLCPPreAuthCompleteMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPPreAuthCompleteMsg temp = MsgConverter.toCPPreAuthCompleteMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPPreAuthCompleteActivity.launch(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLCPPreAuthCompleteVoidMsg) {
            BLCPPreAuthCompleteVoidMsg msg = (BLCPPreAuthCompleteVoidMsg) msgIn;
            if (!PaymentConfig.isFlagAt3Off()) {
                CPPreAuthCompleteVoidMsg temp = MsgConverter.toCPPreAuthCompleteVoidMsg(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                CPPreAuthCompleteVoidActivity.start(activity, temp, uuid);
                return;
            }
        } else if (msgIn instanceof BLScanCSBConsumeMsg) {
            BLScanCSBConsumeMsg msg = (BLScanCSBConsumeMsg) msgIn;
            // The scan branches are gated by isFlagAt2Off instead of isFlagAt3Off. Each one that
            // is blocked changes disabledCode before falling through.
            if (!PaymentConfig.isFlagAt2Off()) {
                ScanCsbConsumeModel temp = ScanMessageMapper.toCsbConsumeModel(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                QRCodePaymentActivity.start(activity, temp, uuid);
                return;
            }
            disabledCode = ResultCode.SDK_CLIENT_1041;
        } else if (msgIn instanceof BLScanBSCConsumeMsg) {
            BLScanBSCConsumeMsg msg = (BLScanBSCConsumeMsg) msgIn;
            if (!PaymentConfig.isFlagAt2Off()) {
                ScanBscConsumeModel temp = ScanMessageMapper.toBscConsumeModel(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                // Merchant-scanned consume has no screen of its own. A controller is built with
                // the activity, model and id, and onPaymentResult is called on it at once.
                ScanConsumeController scanConsume = new ScanConsumeController(activity, temp, uuid);
                scanConsume.onPaymentResult();
                return;
            }
            disabledCode = ResultCode.SDK_CLIENT_1041;
        } else if (msgIn instanceof BLScanRefundMsg) {
            BLScanRefundMsg msg = (BLScanRefundMsg) msgIn;
            if (!PaymentConfig.isFlagAt2Off()) {
                ScanBaseModel temp = ScanMessageMapper.toRefundModel(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                // Refund, void and timeout void each use a different polling class: with-retry,
                // strict and no-net-unknown. Each is started through onCancelStart with the same
                // three arguments.
                new ScanPollingWithRetry(activity, temp, uuid).onCancelStart();
                return;
            }
            disabledCode = ResultCode.SDK_CLIENT_1041;
        } else if (msgIn instanceof BLScanVoidMsg) {
            BLScanVoidMsg msg = (BLScanVoidMsg) msgIn;
            if (!PaymentConfig.isFlagAt2Off()) {
                ScanBaseModel temp = ScanMessageMapper.toVoidModel(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                new ScanPollingStrict(activity, temp, uuid).onCancelStart();
                return;
            }
            disabledCode = ResultCode.SDK_CLIENT_1041;
        } else if (msgIn instanceof BLScanTimeOutVoidMsg) {
            BLScanTimeOutVoidMsg msg = (BLScanTimeOutVoidMsg) msgIn;
            if (!PaymentConfig.isFlagAt2Off()) {
                ScanBaseModel temp = ScanMessageMapper.toTimeOutVoidModel(msg);
                if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                    temp.terminalOperId = PaymentConfig.tokenCache;
                }
                new ScanPollingNoNetUnknown(activity, temp, uuid).onCancelStart();
                return;
            }
            disabledCode = ResultCode.SDK_CLIENT_1041;
        } else {
            callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1014));
            return;
        }
        // Reached only when a recognised branch was blocked by its flag. The code is 1040 for the
        // card types and 1041 for the scan types that reassigned it.
        callback.onFailed(ResponseJson.buildResultJson(disabledCode));
    }

    /**
     * Customer-scanned QR code consume that reports through the given callbacks
     *
     * @param activity       Currently alive activity
     * @param request        BLScanCSBConsumeMsg
     * @param oqsCallback    Callback handed to the consume task
     * @param mobileCallback Callback for the result
     */
    public void startScanCsbConsumeWithCallback(final Activity activity, final BLScanCSBConsumeMsg request,
                                                final BillPaymentCallback oqsCallback,
                                                final BillPaymentCallback mobileCallback) {
        // A null request is reported as 1014, but only when mobileCallback is non-null; otherwise
        // the method returns silently.
        if (null == request) {
            if (null != mobileCallback) {
                mobileCallback.onFailed(
                        ResponseJson.buildJson(ResultCode.SDK_CLIENT_1014.getCode(),
                                ResultCode.SDK_CLIENT_1014.getMessage()));
            }
            return;
        }
        // Validation reports through mobileCallback. oqsCallback is not used for failures anywhere
        // in this method.
        if (validateData(request, mobileCallback)) {
            return;
        }
        // The scan flag is checked before the callback is registered, so a blocked call leaves no
        // entry in PaymentCallbackCache. Unlike the null-request path, mobileCallback is called
        // here without a null check.
        if (PaymentConfig.isFlagAt2Off()) {
            mobileCallback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1041.getCode(),
                    ResultCode.SDK_CLIENT_1041.getMessage()));
            return;
        }
        // Only mobileCallback is cached under the id. oqsCallback is passed to
        // ScanConsumeWithCallback as an object, so the two callbacks reach the consume task by
        // different routes.
        long uuid = PaymentCallbackCache.register(mobileCallback);

        // The same tokenCache override as in startPayment is applied to the mapped model before
        // the consume task is built.
        ScanCsbConsumeModel data = ScanMessageMapper.toCsbConsumeModel(request);
        if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
            data.terminalOperId = PaymentConfig.tokenCache;
        }
        ScanConsumeWithCallback consume = new ScanConsumeWithCallback(activity, data, oqsCallback, uuid);
        consume.onPaymentResult();
    }

    /**
     * Initializes the SDK for an environment and checks the trade properties
     *
     * @param context Context
     * @param env     Current runtime environment
     */
    @Override
    public void initSdkWithEnvironment(final Context context, final Environment env) {
        // The superclass setup runs first, and checkTradeProperties runs after it with the same
        // context.
        super.initSdkWithEnvironment(context, env);
        DeviceControllerService.checkTradeProperties(context);
    }

    /**
     * A shorter form of the PaymentSdk method for callers who only have a context and a callback.
     */
    public void queryErrorCodes(final Context context, final BillPaymentCallback callback) {
        // The bizId argument is always null.
        super.queryErrorCodes(context, null, callback);
    }

    /**
     * Autograph query
     *
     * @param context  Context
     * @param msgIn    Autograph query message
     * @param callback Message callback
     */
    public void queryAutograph(final Context context, final BLAutographQueryMsg msgIn,
                               final BillPaymentCallback callback) {
        // The same message goes to both Cat and LogCat under the SDK_REQUEST tag. The query
        // methods below repeat this pairing.
        Cat.t("SDK_REQUEST").d("autographQuery");
        LogCat.t("SDK_REQUEST").d("autographQuery");
        // A true result from validateData ends the call before any task exists. Each query method
        // below uses the same guard with its own message type.
        if (validateData(msgIn, callback)) {
            return;
        }
        // The public message is converted by BizMsgConverter, and the task holds the callback
        // itself, not a cached id. execute starts the request.
        AutographQueryTask task = new AutographQueryTask(context,
                BizMsgConverter.toAutographQuery(msgIn), callback);
        task.execute();
    }

    /**
     * Exchange rate query
     *
     * @param context  Current page
     * @param msgIn    Order data
     * @param callback Message callback
     */
    public void queryExchangeRate(final Context context, final BLExchangeRateQueryMsg msgIn,
                                  final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("exchangeRateQuery");
        LogCat.t("SDK_REQUEST").d("exchangeRateQuery");
        if (validateData(msgIn, callback)) {
            return;
        }
        ExchangeRateQueryTask task = new ExchangeRateQueryTask(context,
                BizMsgConverter.toExchangeRateQuery(msgIn), callback);
        task.execute();
    }

    /**
     * Initializes payment
     *
     * @param context  Context
     * @param msgIn    Initialization information
     * @param callback Message callback
     */
    public void initSdk(final Context context, final BLInitMsg msgIn,
                        final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Init payment");
        LogCat.t("SDK_REQUEST").d("Init payment");
        // validate is called on msgIn directly, so msgIn must be non-null. Unlike the query
        // methods, this path does not use validateData.
        ValidationResult result = msgIn.validate();
        if (!result.valid) {
            Cat.t("SDK_REQUEST").d(result.message);
            LogCat.t("SDK_REQUEST").d(result.message);
            // The validator's text is appended directly to the 1003 message with no separator. For
            // example, a result message of "x" yields the 1003 message followed immediately by
            // "x".
            callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1003.getCode(),
                    ResultCode.SDK_CLIENT_1003.getMessage() + result.message));
            return;
        }
        InitModelHolder msg = new InitModelHolder();
        // New keys are generated on each successful validation, before the init parameters are
        // built and before the task starts.
        RsaUtils2.generateKeys();
        // The init holder carries only the parameters converted from msgIn. That holder is what
        // DefaultInitTask receives.
        msg.params = InitParams2.fromInitMsg(msgIn);
        DefaultInitTask task = new DefaultInitTask(context, msg, callback);
        // The init task is started with start, where the query tasks use execute.
        task.start();
    }

    /**
     * OQS order query
     *
     * @param context  Context
     * @param msgIn    Order information
     * @param callback Message callback
     */
    public void queryOqsOrder(final Context context, final BLOQSOrderQueryMsg msgIn,
                              final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Query OQS order");
        LogCat.t("SDK_REQUEST").d("Query OQS order");
        if (validateData(msgIn, callback)) {
            return;
        }
        // OQS order queries follow the same validate, convert and execute sequence as the other
        // query methods.
        OqsOrderQueryTask task = new OqsOrderQueryTask(context,
                BizMsgConverter.toOqsOrderQuery(msgIn), callback);
        task.execute();
    }

    /**
     * Query transaction details
     *
     * @param context  Context
     * @param msgIn    Query for detailed information on trading
     * @param callback Message callback
     */
    public void queryTransDetails(final Context context, final BLQueryTransDetailsMsg msgIn,
                                  final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Query transaction details");
        LogCat.t("SDK_REQUEST").d("Query transaction details");
        if (validateData(msgIn, callback)) {
            return;
        }
        // The transaction-details task receives the message converted by toQueryTransDetails,
        // along with the caller's callback.
        TransDetailsQueryTask task = new TransDetailsQueryTask(context,
                BizMsgConverter.toQueryTransDetails(msgIn), callback);
        task.execute();
    }

    /**
     * Trading record Query
     *
     * @param context  Context
     * @param msgIn    Trading record query message
     * @param callback Message callback
     */
    public void queryTransRecord(final Context context, final BLQueryTransRecordMsg msgIn,
                                 final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Query transaction record");
        LogCat.t("SDK_REQUEST").d("Query transaction record");
        if (validateData(msgIn, callback)) {
            return;
        }
        // Record queries differ from detail queries only in the converter and the task class used.
        TransRecordQueryTask task = new TransRecordQueryTask(context,
                BizMsgConverter.toQueryTransRecord(msgIn), callback);
        task.execute();
    }

    /**
     * Receipt query
     *
     * @param context  Context
     * @param msgIn    Receipt query message
     * @param callback Message callback
     */
    public void queryReceipt(final Context context, final BLReceiptQueryMsg msgIn,
                             final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("receiptQuery");
        LogCat.t("SDK_REQUEST").d("receiptQuery");
        if (validateData(msgIn, callback)) {
            return;
        }
        // The receipt query is run the same way: the converted message and callback go to a new
        // task, which is executed at once.
        ReceiptQueryTask task = new ReceiptQueryTask(context,
                BizMsgConverter.toReceiptQuery(msgIn), callback);
        task.execute();
    }

    /**
     * Scan settlement verification
     *
     * @param context  Context
     * @param msgIn    Settlement message
     * @param callback Message callback
     */
    public void confirmScanSettle(final Context context, final BLScanSettleConfirmMsg msgIn,
                                  final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("scanSettleConfirm");
        LogCat.t("SDK_REQUEST").d("scanSettleConfirm");
        if (validateData(msgIn, callback)) {
            return;
        }
        // Scan settlement confirmation is handled like a query. No sdkReady or scan-flag check
        // runs here, unlike startSettlement.
        ScanSettleConfirmTask task = new ScanSettleConfirmTask(context,
                BizMsgConverter.toScanSettleConfirm(msgIn), callback);
        task.execute();
    }

    /**
     * Transaction receipt
     *
     * @param context  Context
     * @param msgIn    Feedback message
     * @param callback Message callback
     */
    public void sendTransFeedBack(final Context context, final BLTransFeedBackMsg msgIn,
                                  final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Trans receipt");
        LogCat.t("SDK_REQUEST").d("Trans receipt");
        if (validateData(msgIn, callback)) {
            return;
        }
        // This null check runs after validateData. When msgIn is null, only an error is logged,
        // and the callback is not called.
        if (null != msgIn) {
            // Feedback uses MsgConverter rather than BizMsgConverter, and a static starter rather
            // than creating and executing a task instance.
            TransFeedBackTask.startFromMsg(context, MsgConverter.toTransFeedBackMsg(msgIn), callback);
        } else {
            Cat.t("SDK_REQUEST").e("transFeedBack params Null");
            LogCat.t("SDK_REQUEST").e("transFeedBack params Null");
        }
    }

    /**
     * Get version name
     *
     * @return Version name
     */
    @Override
    public String getVersionName() {
        // Overrides the PaymentSdk version hook with the same literal that getSdkVersion returns.
        return "1.0.0.2";
    }

    /**
     * Signup service
     *
     * @param activity Active activity
     * @param callback Message callback
     */
    public void startSignUp(final Activity activity, final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("startSignUp");
        LogCat.t("SDK_REQUEST").d("startSignUp");
        // The callback is registered before the readiness checks. The failure paths below call the
        // callback directly instead of going through the id.
        long uuid = PaymentCallbackCache.register(callback);
        // The call fails with 1002 unless PaymentConfig.sdkReady is true. After that, a set
        // card flag fails it with 1040.
        if (!PaymentConfig.sdkReady) {
            callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1002));
            return;
        }
        if (!PaymentConfig.isFlagAt3Off()) {
            // Opens the sign-up screen with only the callback id and no message. Later card data
            // reaches that screen through startReadCard or startInputPin.
            CpSignUpToTradeActivity.start(activity, uuid);
            return;
        }
        // Reached only when sdkReady is true and isFlagAt3Off is set.
        callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1040));
    }

    /**
     * Passes null as the middle argument of the PaymentSdk version.
     */
    public void updatePaymentParams(final Context context, final BillPaymentCallback callback) {
        super.updatePaymentParams(context, null, callback);
    }

    /**
     * Start reading card
     *
     * @param request  BLPaymentRequest<BLCPSignUpToTradeMsg>
     * @param callback Message callback
     */
    public void startReadCard(final BLPaymentRequest<BLCPSignUpToTradeMsg> request,
                              final BillPaymentCallback callback) {
        // A null request is only logged, with no callback call. The callback has not yet been
        // registered at this point.
        if (null == request) {
            Cat.t("SDK_REQUEST").e("startReadCard params Null");
            LogCat.t("SDK_REQUEST").e("startReadCard params Null");
            return;
        }
        long uuid = PaymentCallbackCache.register(callback);
        BLCPSignUpToTradeMsg msgIn = request.data;
        if (null != msgIn) {
            // The read-card rules come from validateByReadCard; startInputPin uses
            // validateByInputPin on the same message type. Failures report 1003 followed by the
            // validator's text.
            ValidationResult result = msgIn.validateByReadCard();
            if (!result.valid) {
                Cat.t("SDK_REQUEST").d(result.message);
                LogCat.t("SDK_REQUEST").d(result.message);
                callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1003.getCode(),
                        ResultCode.SDK_CLIENT_1003.getMessage() + result.message));
                return;
            }
            // The call fails with 1002 unless PaymentConfig.sdkReady is true. Every readiness
            // check in this class tests the flag this way round.
            if (!PaymentConfig.sdkReady) {
                callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1002.getCode(),
                        ResultCode.SDK_CLIENT_1002.getMessage()));
                return;
            }
            // The checks run in a fixed order: message rules first, then readiness, then the card
            // flag. An invalid message on an unready SDK therefore reports 1003, not 1002.
            if (PaymentConfig.isFlagAt3Off()) {
                callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1040.getCode(),
                        ResultCode.SDK_CLIENT_1040.getMessage()));
                return;
            }
            // The sign-up message becomes a CPConsumeMsg, the same type startPayment builds for
            // card consume, with the same tokenCache override.
            CPConsumeMsg msg = MsgConverter.toCPConsumeMsg(msgIn);
            if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                msg.terminalOperId = PaymentConfig.tokenCache;
            }
            // The activity is looked up under a fixed key rather than taken from a parameter,
            // which is why this method has no activity argument.
            Activity currentActivity = SessionStore.getActivity("key_activity_cpsignup");
            // Only when the stored object is a CpSignUpToTradeActivity is startConsume called with
            // the message and id. If it is missing or of another type, an error is logged and the
            // callback is never called.
            if (currentActivity instanceof CpSignUpToTradeActivity) {
                ((CpSignUpToTradeActivity) currentActivity).startConsume(msg, uuid);
            } else {
                Cat.t("SDK_REQUEST")
                        .e("startReadCard activity is Null or not instanceof CpSignUpToTradeActivity");
                LogCat.t("SDK_REQUEST")
                        .e("startReadCard activity is Null or not instanceof CpSignUpToTradeActivity");
            }
        } else {
            // Reached when request is present but its data is null. It reports 1014 through the
            // callback that was registered above.
            callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1014.getCode(),
                    ResultCode.SDK_CLIENT_1014.getMessage()));
        }
    }

    /**
     * Delegates with a null middle argument. Unlike startSettlement, no sdkReady check runs here
     * before the call.
     */
    public void settle(final Context context, final BillPaymentCallback callback) {
        super.settle(context, null, callback);
    }

    /**
     * Start PIN input
     *
     * @param request  BLPaymentRequest<BLCPSignUpToTradeMsg>
     * @param callback Message callback
     */
    public void startInputPin(final BLPaymentRequest<BLCPSignUpToTradeMsg> request,
                              final BillPaymentCallback callback) {
        if (null == request) {
            Cat.t("SDK_REQUEST").e("startInputPin params Null");
            LogCat.t("SDK_REQUEST").e("startInputPin params Null");
            return;
        }
        long uuid = PaymentCallbackCache.register(callback);
        BLCPSignUpToTradeMsg msgIn = request.data;
        if (null != msgIn) {
            // The checks mirror startReadCard, except that the PIN-input validator decides which
            // fields must be present.
            ValidationResult result = msgIn.validateByInputPin();
            if (!result.valid) {
                Cat.t("SDK_REQUEST").d(result.message);
                LogCat.t("SDK_REQUEST").d(result.message);
                callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1003.getCode(),
                        ResultCode.SDK_CLIENT_1003.getMessage() + result.message));
                return;
            }
            if (!PaymentConfig.sdkReady) {
                callback.onFailed(ResponseJson.buildJson(ResultCode.SDK_CLIENT_1002.getCode(),
                        ResultCode.SDK_CLIENT_1002.getMessage()));
                return;
            }
            if (PaymentConfig.isFlagAt3Off()) {
                // Reports the same 1040 code as startReadCard, but builds the JSON with
                // buildResultJson instead of buildJson.
                callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1040));
                return;
            }
            CPConsumeMsg msg = MsgConverter.toCPConsumeMsg(msgIn);
            if (!TextUtils.isEmpty(PaymentConfig.tokenCache)) {
                msg.terminalOperId = PaymentConfig.tokenCache;
            }
            Activity currentActivity = SessionStore.getActivity("key_activity_cpsignup");
            // Instead of starting a consume, the converted message and id are handed to the screen
            // through setConsumeMsg. A missing or mismatched activity is only logged.
            if (currentActivity instanceof CpSignUpToTradeActivity) {
                ((CpSignUpToTradeActivity) currentActivity).setConsumeMsg(msg, uuid);
            } else {
                Cat.t("SDK_REQUEST")
                        .e("startInputPin activity is Null or not instanceof CpSignUpToTradeActivity");
                LogCat.t("SDK_REQUEST")
                        .e("startInputPin activity is Null or not instanceof CpSignUpToTradeActivity");
            }
        } else {
            // As in startReadCard, null data reports 1014.
            callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1014));
        }
    }

    /**
     * Settlement function
     *
     * @param context  Context
     * @param callback Message callbacks
     */
    public void startSettlement(final Context context, final BillPaymentCallback callback) {
        Cat.t("SDK_REQUEST").d("Settlement transaction");
        LogCat.t("SDK_REQUEST").d("Settlement transaction");
        // Settlement uses the same readiness rule: it fails with 1002 unless
        // PaymentConfig.sdkReady is true.
        if (!PaymentConfig.sdkReady) {
            callback.onFailed(ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1002));
            return;
        }
        // A new task is created for each call and receives the context and callback.
        // resetAndNotify is the only method called on it here.
        SettlementTask task = new SettlementTask(context, callback);
        task.resetAndNotify();
    }
}
