/*
 * Entry point that sets up the SDK and starts its background tasks. initSdk and initSdkWithEnvName
 * resolve an environment and pass it to initSdkWithEnvironment, which configures logging and
 * channel settings and schedules an error-code query half a second later. updatePaymentParams and
 * settle check PaymentConfig.sdkReady before creating a task, and validateRequest and validateData
 * check request data and readiness before a payment may go on, reporting failures through the
 * callback. successCallback and failCallback deliver results straight to a callback without
 * touching PaymentCallbackCache.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mob.core.log.LogMode;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.config.SdkConfig;
import com.dalvonor.smartpos.sdk.config.SdkSettings;
import com.dalvonor.smartpos.sdk.core.base.model.PaymentData;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequestHeader;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.other.query.ErrorCodeQueryTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.SettlementTask;
import com.dalvonor.smartpos.sdk.core.payment.other.query.UpdateParamsTask;

public class PaymentSdk {
    /**
     * Both return an empty string here, and initSdkWithEnvironment throws when either is empty, so
     * a subclass has to supply non-empty values before any init method can succeed.
     */
    public String getVersionName() {
        return "";
    }

    public String getChannelType() {
        return "";
    }

    /**
     * Runs UpdateParamsTask only when PaymentConfig.sdkReady is true. Otherwise it fails at
     * once with SDK_CLIENT_1002 and starts nothing. With a null callback that failure is silent.
     */
    public void updatePaymentParams(final Context context, String bizId, final BillPaymentCallback callback) {
        Cat.biz(bizId).t("SDK_REQUEST").d("Update payment params");
        LogCat.biz(bizId).t("SDK_REQUEST").d("Update payment params");
        if (!PaymentConfig.sdkReady) {
            ResultCode resultCode = ResultCode.SDK_CLIENT_1002;
            this.failCallback(callback, ResponseJson.buildCodeMsg(resultCode.getCode(), resultCode.getMessage()));
            return;
        }
        UpdateParamsTask task = new UpdateParamsTask(context, callback);
        task.setBizId(bizId);
        // This path calls start(), while settle and queryErrorCodes call execute().
        task.start();
    }

    /**
     * The environment is set before the log modes read SdkConfig.testMode and fileLogEnabled, and
     * the channel checks throw before SdkSettings is changed or the location service and delayed
     * query are started.
     */
    public void initSdkWithEnvironment(final Context context, SdkConfig.Environment env) {
        SdkConfig.setEnvironment(env);
        LogMode.setLogInMode(SdkConfig.testMode);
        LogMode.setLogOutMode(SdkConfig.fileLogEnabled);
        String channelType = this.getChannelType();
        String channelName = this.getVersionName();
        if (TextUtils.isEmpty(channelType)) {
            throw new RuntimeException("Please Input channelType");
        }
        if (TextUtils.isEmpty(channelName)) {
            throw new RuntimeException("Please Input versionName");
        }
        SdkSettings.channelName = channelName;
        SdkSettings.channelType = channelType;
        BLRequestHeader.getLocationService(context);
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. After 500 ms, queryErrorCodes runs with a null bizId and a null callback.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PaymentSdk.this.queryErrorCodes(context, null, null);
            }
        }, 500);
    }

    /**
     * A null from fromLabel throws here, before initSdkWithEnvironment changes any setting.
     */
    public void initSdkWithEnvName(Context context, String envName) {
        SdkConfig.Environment environment = SdkConfig.Environment.fromLabel(envName);
        if (environment == null) {
            throw new RuntimeException("初始化参数异常:environment设置错误");
        }
        this.initSdkWithEnvironment(context, environment);
    }

    public void initSdk(Context context) {
        this.initSdkWithEnvironment(context, SdkConfig.Environment.ENV_TYPE_PRODUCTION);
    }

    /**
     * bizId and callback may be null, as in the delayed call made by initSdkWithEnvironment.
     */
    public void queryErrorCodes(Context context, String bizId, BillPaymentCallback callback) {
        ErrorCodeQueryTask task = new ErrorCodeQueryTask(context, callback);
        task.setBizId(bizId);
        task.execute();
    }

    /**
     * true means the request must not go on. A null request returns true after logging, without
     * calling the callback; otherwise request.data is cast to PaymentData, so data of another type
     * throws ClassCastException.
     */
    public boolean validateRequest(BLPaymentRequest paymentRequest, BillPaymentCallback callback) {
        if (paymentRequest == null) {
            Cat.t("SDK_REQUEST").e("checkValidate paymentRequest is Null");
            LogCat.t("SDK_REQUEST").e("checkValidate paymentRequest is Null");
            return true;
        }
        return validateData((PaymentData) paymentRequest.data, callback);
    }

    /**
     * Both helpers call the callback directly, so unlike PaymentHandler.dispatchResult they remove
     * nothing from PaymentCallbackCache and can be called more than once.
     */
    public void successCallback(BillPaymentCallback callback, String msg) {
        if (callback != null) {
            Cat.t("SDK_RESPONSE").d("SDK Success Back 返回： \n" + msg);
            LogCat.t("SDK_RESPONSE").d("SDK Success Back 返回： \n" + msg);
            callback.onSuccess(msg);
        }
    }

    public void failCallback(BillPaymentCallback callback, String msg) {
        if (callback != null) {
            Cat.t("SDK_RESPONSE").d("SDK Fail Back 返回： \n" + msg);
            LogCat.t("SDK_RESPONSE").d("SDK Fail Back 返回： \n" + msg);
            callback.onFailed(msg);
        }
    }

    /**
     * Returns false only when the data validates and sdkReady is true. Every other path calls
     * onFailed with an SDK_CLIENT_1003 or 1002 result and returns true. Unlike failCallback,
     * callback must be non-null here.
     */
    public boolean validateData(PaymentData data, BillPaymentCallback callback) {

        String errorMsg;
        if (data == null) {
            errorMsg = ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1003);
        } else {
            ValidationResult validResult = data.validate();
            if (!validResult.valid) {
                Cat.t("SDK_REQUEST").d(validResult.message);
                LogCat.t("SDK_REQUEST").d(validResult.message);
                // The validation message is appended to the SDK_CLIENT_1003 result, so the caller
                // sees the reason the data was rejected.
                errorMsg = ResponseJson.buildResultJsonWithSuffix(ResultCode.SDK_CLIENT_1003, validResult.message);
            } else {
                // Readiness is checked only after the data passes, so invalid data reports 1003
                // even while the SDK is not ready.
                if (PaymentConfig.sdkReady) {
                    return false;
                }
                errorMsg = ResponseJson.buildResultJson(ResultCode.SDK_CLIENT_1002);
            }
        }

        // 出错回调
        callback.onFailed(errorMsg);
        return true;
    }

    public static void setLogEnabled(boolean mode) {
        LogMode.setLogOutMode(mode);
    }

    /**
     * Only increments the batch number through TerminalUtils; PaymentConfig and SessionStore are
     * left unchanged.
     */
    public static void clearSession(Context context) {
        TerminalUtils.incrementBatchNo(context);
    }

    /**
     * Returns the batch number from TerminalUtils, not the value PaymentConfig.getToken reads.
     */
    public static String getToken(Context context) {
        return TerminalUtils.getBatchNo(context);
    }

    /**
     * Same readiness gate as updatePaymentParams: settlement starts only when sdkReady is true.
     */
    public void settle(final Context context, String bizId, final BillPaymentCallback callback) {
        Cat.biz(bizId).t("SDK_REQUEST").d("Settlement transaction");
        LogCat.biz(bizId).t("SDK_REQUEST").d("Settlement transaction");
        if (!PaymentConfig.sdkReady) {
            ResultCode resultCode = ResultCode.SDK_CLIENT_1002;
            this.failCallback(callback, ResponseJson.buildCodeMsg(resultCode.getCode(), resultCode.getMessage()));
            return;
        }
        SettlementTask task = new SettlementTask(context, callback);
        task.setBizId(bizId);
        task.execute();
    }

}
