/*
 * Produces session responses for the caller. requestSession builds a session id, saves it in
 * SessionStore, and returns it as JSON with code SDK_00 through finishWithStatus. Before each
 * outgoing report, the overrides and public methods copy the callback cached under the callback id
 * into the inherited field if that field is null. Sign-up is left to a SignUpManager that reports
 * to the supplied delegate.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.cp.signup.SignUpCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.signup.SignUpManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.SessionStore;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpActionCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpDeviceCallback;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTransaction extends CpPaymentController {

    private final BillPaymentCallback cachedCallback;

    /**
     * Fourteen digits: a four-digit year, then two digits each for month, day, hour, minute and
     * second.
     */
    public static final String DATE_TIME_PATTERN = "yyyyMMddHHmmss";

    public SessionTransaction(Context context, long callbackId) {
        super(context, callbackId);
        cachedCallback = PaymentCallbackCache.get(callbackId);
    }

    // Session id: merchant id + terminal id + timestamp + four random digits
    private JSONObject createSessionRequest() {
        // A fixed locale keeps the output independent of the device's default locale. Creating a
        // new formatter on each call avoids sharing one SimpleDateFormat between threads.
        final SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN,
                java.util.Locale.CHINA);
        StringBuilder sb = new StringBuilder();
        sb.append(SessionStore.getMerchantId());
        sb.append(SessionStore.getTerminalId());
        sb.append(sdf.format(System.currentTimeMillis()));
        // nextInt(10000) yields 0 to 9999, and %04d zero-pads it, so 42 becomes 0042 and the
        // suffix is always four digits.
        String random = String.format(java.util.Locale.CHINA, "%04d",
                new java.security.SecureRandom().nextInt(10000));
        sb.append(random);

        String sessionId = sb.toString();
        // Saved before the JSON is built, so SessionStore holds the new id even if building the
        // JSON fails.
        SessionStore.setSessionId(sessionId);

        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", sessionId);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void handleResultCode(ResultCode resultCode,
                                 CpActionCallback callback) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.handleResultCode(resultCode, callback);
    }

    /**
     * The supplied delegate is the listener here, not this object, and the callback field is not
     * touched.
     */
    public void startSession(SignUpCallback delegate, Context context,
                             String sessionKey) {
        SignUpManager manager = new SignUpManager(delegate);
        manager.startSignUp(context, sessionKey);
    }

    @Override
    public void initWithParams(DeviceInfo2 deviceInfo2,
                               CpDeviceCallback delegate) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        super.initWithParams(deviceInfo2, delegate);
    }

    public void requestSession() {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        JSONObject json = createSessionRequest();
        // If building the request failed, json is null and is still passed to the response
        // builder.
        finishWithStatus(
                ResponseJson.logAndBuildJson(
                        ResultCode.SDK_00.getCode(),
                        ResultCode.SDK_00.getMessage(), json), false);
    }

    public void handleError(String message) {
        if (this.callback == null) {
            this.callback = this.cachedCallback;
        }
        respondFail(message);
    }
}
