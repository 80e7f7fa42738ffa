/*
 * Runs the sign-up flow: a CP_SIGN_UP request for the device, then loading the returned keys into
 * the device, then a CP_SIGN_UP_NOTICE request. startSignUp stores the context and deviceSn that
 * the request builders and error path read later, so it must run before the other steps or the
 * static dispatch helpers. Key loading is chained through device listeners: the main key first
 * when one is returned, then the working keys, and only their success sends the notice. Every
 * outcome ends as a message to a Handler on the constructing thread, which calls onSuccess or
 * passes a failure JSON string to showToast.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.signup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.smartpos.sdk.basic.http.request.BizRequest;
import com.dalvonor.smartpos.sdk.basic.http.request.BaseRequest;
import com.dalvonor.smartpos.sdk.basic.util.ByteArrayUtils;
import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLRequest;
import com.dalvonor.smartpos.sdk.core.base.model.http.BLResponse;
import com.dalvonor.smartpos.sdk.core.base.model.http.BizType;
import com.dalvonor.smartpos.sdk.core.device.DeviceControllerService;
import com.dalvonor.smartpos.sdk.core.device.UpdateMainKeyListener;
import com.dalvonor.smartpos.sdk.core.device.UpdateWorkingKeyListener;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqSignMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request.ReqSignUpNoticeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResSignMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.http.response.ResSignNoticeMsg;

public class SignUpManager {

    /**
     * Fetched once from the DeviceControllerService singleton in the constructor and used for
     * every key update.
     */
    private final DeviceControllerService device;

    private final SignUpCallback callback;

    // 请求中携带的设备号
    private String deviceSn;

    /**
     * Set by startSignUp and used for tokens, HTTP requests and preference writes; it is null
     * until then.
     */
    private Context context;

    private static final String LOG_FORMAT = "SignUpManager--------%s";

    private static final int SUCCESS_WHAT = 200;

    private static final int FAIL_WHAT = 201;

    /**
     * Created with Looper.myLooper() at construction, so the manager must be built on a thread
     * with a Looper. FAIL_WHAT messages carry a JSON string in obj, which is cast to String and
     * handed to showToast.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS_WHAT:
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    break;
                case FAIL_WHAT:
                    if (callback != null) {
                        callback.showToast((String)msg.obj);
                    }
                    break;
            }
        }
    };

    public SignUpManager(SignUpCallback callback) {
        this.callback = callback;
        this.device = DeviceControllerService.getInstance();
    }

    /**
     * Starts the chain, and the result arrives later through the handler, never as a return value.
     * Calling it again overwrites the deviceSn and context that any request still in flight will
     * read.
     */
    public void startSignUp(Context context, String deviceSn) {
        this.deviceSn = deviceSn;
        this.context = context;
        BLRequest<ReqSignMsg> request = buildSignUpRequest(); // 构造请求体
        // 发起请求
        BizRequest<ResSignMsg> signUpRequest = new BizRequest<>(this.context, request, ResSignMsg.class, new BaseRequest.Callback<ResSignMsg>() {
            @Override
            public void onResponse(BLResponse<ResSignMsg> response) {
                onSignUpSuccess(response);
            }

            @Override
            public void onFailure(String code, BLResponse response) {
                // The code string is ignored; only the response body is turned into the failure
                // message.
                onSignUpError(response);
            }
        });
        signUpRequest.execute();
    }

    /**
     * Reads context and deviceSn from fields, so it is only valid after startSignUp has set them;
     * the token comes from PaymentConfig for that context.
     */
    private BLRequest<ReqSignMsg> buildSignUpRequest() {
        BLRequest<ReqSignMsg> request = new BLRequest<>();
        request.version = BizType.CP_SIGN_UP.getTypeVersion();
        request.bizType = BizType.CP_SIGN_UP.getValue();
        request.token = PaymentConfig.getToken(context);
        ReqSignMsg signMsg = new ReqSignMsg();
        signMsg.deviceSn = deviceSn;
        request.data = signMsg;

        return request;
    }

    /**
     * Treats a response where tmk, trk, mak and pik are all empty as success, without touching the
     * device. Otherwise each key string is split by PayUtils.splitKeyParts, and element 0 is
     * passed as the key and element 1 as its check value.
     */
    private void onSignUpSuccess(BLResponse<ResSignMsg> response) {
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUp onSignUpSuccess");
        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUp onSignUpSuccess");
        ResSignMsg resSignMsg = response.data;

        // All four must be empty to skip; if only some are empty, the code below still splits and
        // converts every key.
        if(TextUtils.isEmpty(resSignMsg.tmk) && TextUtils.isEmpty(resSignMsg.trk) && TextUtils.isEmpty(resSignMsg.mak) && TextUtils.isEmpty(resSignMsg.pik)){
            Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "update key, all keys are empty");
            LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "update key, all keys are empty");
            Message message = handler.obtainMessage( SUCCESS_WHAT);
            handler.sendMessage(message);
            return;
        }

        final String[] tmkr = PayUtils.splitKeyParts(resSignMsg.tmk);
        final String[] pikr = PayUtils.splitKeyParts(resSignMsg.pik);
        final String[] trkr = PayUtils.splitKeyParts(resSignMsg.trk);
        final String[] makr = PayUtils.splitKeyParts(resSignMsg.mak);

        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "tmk check :" + tmkr[1]);
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "pin check : " + pikr[1]);
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "track check : " + trkr[1]);
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "mak check : " + makr[1]);

        // The main key is loaded first, so working keys are only sent after it succeeds; with no
        // tmk the working keys go straight to the device.
        if(!TextUtils.isEmpty(resSignMsg.tmk)){
            // 先更新主密钥，成功后再更新工作密钥
            device.updateMainKey(ByteArrayUtils.fromHex(tmkr[0]), ByteArrayUtils.fromHex(tmkr[1]), new UpdateMainKeyListener() {
                @Override
                public void onUpdateMainKeyFail() {
                    Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "update main key fail");
                    LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "update main key fail");
                    Message message = handler.obtainMessage( FAIL_WHAT);
                    // A main key failure ends the flow with SDK_CLIENT_6001, and no working keys
                    // or notice are sent.
                    message.obj = ResponseJson.buildJson(ResultCode.SDK_CLIENT_6001.getCode(), ResultCode.SDK_CLIENT_6001.getMessage());
                    handler.sendMessage(message);
                }

                @Override
                public void onUpdateMainKeySuccess() {
                    Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "update main key success");
                    LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "update main key success");
                    // The arrays are final so this anonymous listener can capture them.
                    updateWorkingKeys(ByteArrayUtils.fromHex(pikr[0]), ByteArrayUtils.fromHex(trkr[0]), ByteArrayUtils.fromHex(makr[0]),
                            ByteArrayUtils.fromHex(pikr[1]), ByteArrayUtils.fromHex(trkr[1]), ByteArrayUtils.fromHex(makr[1]));
                }

            });
        }else{
            updateWorkingKeys(ByteArrayUtils.fromHex(pikr[0]), ByteArrayUtils.fromHex(trkr[0]), ByteArrayUtils.fromHex(makr[0]),
                    ByteArrayUtils.fromHex(pikr[1]), ByteArrayUtils.fromHex(trkr[1]), ByteArrayUtils.fromHex(makr[1]));
        }
    }

    /**
     * Loads the pin, track and mac keys with their check values in one device call. Success moves
     * on to the sign-up notice, and failure ends the flow with a code chosen by key type.
     */
    private void updateWorkingKeys(byte[] pik, byte[] trk, byte[] mak, byte[] pinCheck, byte[] trackCheck, byte[] macCheck) {
        device.updateWorkingKey(
                pik, trk, mak, pinCheck, trackCheck, macCheck,
                new UpdateWorkingKeyListener() {
                    @Override
                    public void onUpdateWorkingKeyFail(KeyType keyType) {
                        Message message = handler.obtainMessage( FAIL_WHAT);
                        // MASTER_KEY maps to SDK_CLIENT_6001, PIN_KEY to 1017, TDK_KEY to 1019 and
                        // MAC_KEY to 1018; any other key type leaves obj null, so showToast
                        // receives null.
                        switch (keyType){
                            case MASTER_KEY:
                                message.obj = ResponseJson.buildJson(ResultCode.SDK_CLIENT_6001.getCode(), ResultCode.SDK_CLIENT_6001.getMessage());
                                break;
                            case PIN_KEY:
                                message.obj = ResponseJson.buildJson(ResultCode.SDK_CLIENT_1017.getCode(), ResultCode.SDK_CLIENT_1017.getMessage());
                                break;
                            case TDK_KEY:
                                message.obj = ResponseJson.buildJson(ResultCode.SDK_CLIENT_1019.getCode(), ResultCode.SDK_CLIENT_1019.getMessage());
                                break;
                            case MAC_KEY:
                                message.obj = ResponseJson.buildJson(ResultCode.SDK_CLIENT_1018.getCode(), ResultCode.SDK_CLIENT_1018.getMessage());
                                break;
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onUpdateWorkingKeySuccess() {
                        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "update working key success");
                        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "update working key success");
                        // Goes through the static helper, which just calls sendSignUpNotice on
                        // this instance.
                        dispatchSignUpNotice(SignUpManager.this);
                    }
                });
    }

    /**
     * Sends the notice after the keys are loaded; only a successful notice response produces
     * onSuccess for the whole sign-up.
     */
    private void sendSignUpNotice() {
        final BLRequest<ReqSignUpNoticeMsg> noticeRequest = buildNoticeRequest();
        BizRequest<ResSignNoticeMsg> bizRequest = new BizRequest<>(context, noticeRequest, ResSignNoticeMsg.class, new BaseRequest.Callback<ResSignNoticeMsg>() {
            @Override
            public void onResponse(BLResponse<ResSignNoticeMsg> response) {
                Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUpNotice onTaskSuccess");
                LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUpNotice onTaskSuccess");
                Message message = handler.obtainMessage( SUCCESS_WHAT);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String str, BLResponse realResponse) {
                Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUpNotice onTaskError");
                LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUpNotice onTaskError");
                Message message = handler.obtainMessage( FAIL_WHAT);
                // If the failed response converts to an empty or null JSON string, the generic
                // SDK_CLIENT_6002 message is built instead, so showToast gets text.
                String resJson = ResponseJson.responseToJson(realResponse);

                message.obj = TextUtils.isEmpty(resJson) ? ResponseJson.buildJson(ResultCode.SDK_CLIENT_6002.getCode(), ResultCode.SDK_CLIENT_6002.getMessage()) : resJson;
                handler.sendMessage(message);
            }
        });

        bizRequest.execute();

    }

    private BLRequest<ReqSignUpNoticeMsg> buildNoticeRequest(){
        BLRequest<ReqSignUpNoticeMsg> request = new BLRequest<>();
        request.version = BizType.CP_SIGN_UP_NOTICE.getTypeVersion();
        request.bizType = BizType.CP_SIGN_UP_NOTICE.getValue();
        request.token = PaymentConfig.getToken(context);
        ReqSignUpNoticeMsg signUpNoticeMsg = new ReqSignUpNoticeMsg();
        signUpNoticeMsg.deviceSn = deviceSn;
        request.data = signUpNoticeMsg;

        return request;
    }

    /**
     * Unlike the notice failure, no fallback is applied here: obj is whatever
     * ResponseJson.responseToJson returns for the response.
     */
    private void onSignUpError(BLResponse<ResSignMsg> response) {
        Cat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUp onTaskError");
        LogCat.t("CLIENT_BIZ").d(LOG_FORMAT, "signUp onTaskError");
        Message message = handler.obtainMessage( FAIL_WHAT);
        message.obj = ResponseJson.responseToJson(response);
        handler.sendMessage(message);
        // 清除上次连接的设备名称和地址
        PrefsUtils.putString(context, PaymentConfig.getMerchantId(context) + PaymentConfig.getTerminalId(context) + "lastConnectedDeviceName", "");
        PrefsUtils.putString(context, PaymentConfig.getMerchantId(context) + PaymentConfig.getTerminalId(context) + "lastConnectedDeviceAddress", "");
    }

    /**
     * The static dispatch helpers expose the private steps to outside callers. Each needs a
     * manager whose startSignUp already ran, because the steps read its context and deviceSn.
     */
    public static void dispatchSignUpNotice(SignUpManager signUpManager) {
        signUpManager.sendSignUpNotice();
    }

    /**
     * Returns the callback passed to the constructor, which may be null.
     */
    public static SignUpCallback getCallback(SignUpManager signUpManager) {
        return signUpManager.callback;
    }

    /**
     * Enters the flow at the working key step, skipping sign-up and main key loading; success
     * still sends the notice.
     */
    public static void dispatchWorkingKeys(SignUpManager signUpManager, byte[] pin, byte[] track, byte[] mac, byte[] pinCheck, byte[] trackCheck, byte[] macCheck) {
        signUpManager.updateWorkingKeys(pin, track, mac, pinCheck, trackCheck, macCheck);
    }

    public static void dispatchSignUpError(SignUpManager signUpManager, BLResponse<ResSignMsg> response) {
        signUpManager.onSignUpError(response);
    }

    public static void dispatchSignUpSuccess(SignUpManager signUpManager, BLResponse<ResSignMsg> response) {
        signUpManager.onSignUpSuccess(response);
    }

}
