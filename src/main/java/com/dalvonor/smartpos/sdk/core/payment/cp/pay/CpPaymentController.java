/*
 * Drives the card reader for a payment through init, connect and release, and forwards each
 * outcome to the views through uiHandler. initWithParams starts init. Init success triggers
 * connect with the same parameters, and connect success stores the device name and address and
 * hands DeviceInfoData to the PIN view. The initialized and connected flags track this state and
 * are passed to ReleaseManager. disconnectDevice releases the device before a result is dispatched
 * or before the action view is told to go on or back. The helper callbacks only set flags and post
 * messages, so view calls run on the uiHandler's looper.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.MPOSException;
import com.dalvonor.smartpos.sdk.basic.util.PrefsUtils;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseHelper;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.dalvonor.smartpos.sdk.core.payment.PaymentCallbackCache;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler.ResultType;
import com.dalvonor.smartpos.sdk.core.payment.PaymentTask;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.DeviceInfo2;
import com.dalvonor.smartpos.sdk.core.payment.cp.connect.DeviceConnectCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.connect.DeviceConnector;
import com.dalvonor.smartpos.sdk.core.payment.cp.init.DeviceInitializer;
import com.dalvonor.smartpos.sdk.core.payment.cp.init.InitCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.release.ReleaseCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.release.ReleaseManager;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpActionCallback;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.callback.CpDeviceCallback;

import org.json.JSONObject;

public class CpPaymentController extends PaymentTask implements DeviceConnectCallback, InitCallback {
    private static final int MSG_INIT_FAILED = 200;
    private static final int MSG_UNUSED_202 = 0xCA; // 202
    private static final int MSG_CONNECT_FAILED = 0xCB; // 203
    private static final int MSG_DEVICE_CONNECTED = 0xCC; // 204
    private static final int MSG_TXN_START = 0xD2; // 210
    private static final int MSG_TXN_END = 0xD3; // 211
    public static final String TAG = "a";
    /**
     * Set by init success; cleared by init failure and by either release outcome.
     */
    public boolean initialized;
    /**
     * Set by connect success; cleared by connect failure and by either release outcome.
     */
    public boolean connected;
    public Context context;
    public DeviceInitializer deviceInitializer;
    public DeviceConnector deviceConnector;
    private DeviceInfo2 paymentParams;
    /**
     * Receives device info and device errors; it is set by initWithParams.
     */
    private CpDeviceCallback pinView;
    /**
     * Receives onNext/onPrevious after a release; each method that takes a CpActionCallback
     * replaces it.
     */
    private CpActionCallback resultView;

    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DEVICE_CONNECTED:
                    // 连接成功后保存设备名称和地址
                    if (context != null && paymentParams != null) {
                        // Keys are merchant id + terminal id + suffix. For example, merchant "M1"
                        // and terminal "T9" give "M1T9lastConnectedDeviceName", so each
                        // merchant-terminal pair remembers its own last device.
                        PrefsUtils.putString(context, PaymentConfig.getMerchantId(context) + PaymentConfig.getTerminalId(context) + "lastConnectedDeviceName", paymentParams.name);
                        PrefsUtils.putString(context, PaymentConfig.getMerchantId(context) + PaymentConfig.getTerminalId(context) + "lastConnectedDeviceAddress", paymentParams.address);
                    }
                    if (pinView != null) {
                        pinView.onDeviceInfo((DeviceInfoData) msg.obj);
                    }

                    break;
                case MSG_TXN_START:
                    if (resultView != null) {
                        resultView.onNext();
                    }
                    break;

                case MSG_TXN_END:
                    if (resultView != null) {
                        resultView.onPrevious();
                    }

                    break;
                // Connect and init failures both carry an MPOSException and reach the same
                // onDeviceError call.
                case MSG_CONNECT_FAILED:
                case MSG_INIT_FAILED:
                    if (pinView != null) {
                        pinView.onDeviceError((MPOSException) msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Both helpers get this as their callback, so init results arrive in onSuccess()/onFailure and
     * connect results in onSuccess(DeviceInfoData)/onConnectFailure.
     */
    public CpPaymentController(Context context, long callbackId) {
        this.context = context;
        this.callbackId = callbackId;
        this.callback = PaymentCallbackCache.get(callbackId);
        deviceInitializer = new DeviceInitializer(this);
        deviceConnector = new DeviceConnector(this);
    }

    @Override
    public void onCompleted() {
        Cat.t("CLIENT_BIZ").i("connectionClose  ");
        LogCat.t("CLIENT_BIZ").i("connectionClose  ");
    }

    @Override //连接失败
    public void onConnectFailure(MPOSException e) {
        // Cleared before posting, so a following disconnectDevice passes connected=false to
        // ReleaseManager.
        connected = false;
        Message msg = uiHandler.obtainMessage(MSG_CONNECT_FAILED);
        msg.obj = e;
        uiHandler.sendMessage(msg);
    }

    public void showErrorResult(MPOSException e, CpActionCallback resultView) {
        this.resultView = resultView;
        respondFail(ResponseHelper.deviceErrorToJson(e));
    }

    public void handleResultCode(ResultCode resultCode, CpActionCallback resultView) {
        this.resultView = resultView;
        cancelWithError(resultCode.getCode(), resultCode.getMessage());
    }

    @Override
    public void onSuccess(DeviceInfoData deviceInfoData) { //连接成功
        connected = true;
        Cat.t("CLIENT_BIZ").i("connectDevice Success");
        LogCat.t("CLIENT_BIZ").i("connectDevice Success");
        Message msg = uiHandler.obtainMessage(MSG_DEVICE_CONNECTED);
        msg.obj = deviceInfoData;
        uiHandler.sendMessage(msg);
    }

    //断开设备连接
    public void disconnectDevice(final ReleaseCallback callback) {
        Cat.t("CLIENT_BIZ").i("disconnectDevice isConnect is:" + (connected ? "TRUE" : "FALSE"));
        LogCat.t("CLIENT_BIZ").i("disconnectDevice mIsInit is:" + (initialized ? "TRUE" : "FALSE"));
        ReleaseManager releaseManager = new ReleaseManager(new ReleaseCallback() {
            @Override
            public void onSuccess() {
                // Both outcomes clear the flags, so after any release attempt the controller
                // treats the device as neither initialized nor connected.
                connected = false;
                initialized = false;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail() {
                connected = false;
                initialized = false;
                if (callback != null) {
                    callback.onFail();
                }
            }
        });
        // The flags are read as arguments before either callback can reset them, so ReleaseManager
        // sees the state from when the release began.
        releaseManager.releaseDevice(initialized, connected);
    }

    public void initWithParams(DeviceInfo2 paymentParams, CpDeviceCallback pinView) {
        this.pinView = pinView;
        this.paymentParams = paymentParams;
        // On success, onSuccess() connects with this same paymentParams, so it must be assigned
        // before init is called.
        deviceInitializer.init(context, paymentParams);
    }

    public void connectDevice(CpActionCallback resultView) {
        this.resultView = resultView;

        // Only releases the device, then tells resultView to move on: onNext after a successful
        // release, onPrevious after a failed one.
        disconnectDevice(new ReleaseCallback() {//传入一个匿名实现类
            @Override
            public void onSuccess() {
                Message msg = uiHandler.obtainMessage(MSG_TXN_START);
                uiHandler.sendMessage(msg);
            }

            @Override
            public void onFail() {
                Message msg = uiHandler.obtainMessage(MSG_TXN_END);
                uiHandler.sendMessage(msg);
            }
        });
    }

    @Override
    public void dispatchResult(final String txnNo, final ResultType resultType) {
        // Every result dispatched through this override releases the device first.
        startTransactionWithFlag(txnNo, resultType, true);
    }

    public void startTransactionWithFlag(final String txnNo, final ResultType resultType, boolean flag) {
        // With flag true, the result is dispatched only after the release ends (either way) and
        // after the view message is posted. With flag false, it is dispatched at once and the
        // device is left as it is.
        if (flag) {
            disconnectDevice(new ReleaseCallback() {
                @Override
                public void onSuccess() {
                    Message msg = uiHandler.obtainMessage(MSG_TXN_START);
                    uiHandler.sendMessage(msg);
                    // Calls PaymentTask's dispatchResult directly; going through this class's
                    // override instead would start another release.
                    CpPaymentController.super.dispatchResult(txnNo, resultType);
                }

                @Override
                public void onFail() {
                    Message msg = uiHandler.obtainMessage(MSG_TXN_END);
                    uiHandler.sendMessage(msg);
                    CpPaymentController.super.dispatchResult(txnNo, resultType);
                }
            });
        } else {
            super.dispatchResult(txnNo, resultType);
        }
    }

    @Override
    public String getTransactionName() {
        return null;
    }

    @Override
    public JSONObject buildResponseData() {
        return null;
    }

    @Override
    public void onFailure(MPOSException e) {
        // Cleared so that a later release is told init did not complete.
        initialized = false;
        Message msg = uiHandler.obtainMessage(MSG_INIT_FAILED);
        msg.obj = e;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onSuccess() {
        initialized = true;
        Cat.t("CLIENT_BIZ").i("initDevice Success");
        LogCat.t("CLIENT_BIZ").i("initDevice Success");
        // Init success chains straight into connect, so a caller starts the whole sequence with
        // initWithParams alone.
        deviceConnector.connect(paymentParams);
    }

    public void showMessageOnView(String text, CpActionCallback resultView) {
        this.resultView = resultView;
        // The text is reported through respondFail, as a failure result.
        respondFail(text);
    }

    public void showAlertOnView(String message, CpActionCallback alertView) {
        this.resultView = alertView;
        // The message is reported through respondSuccess, as a success result.
        respondSuccess(message);
    }

    public void finishWithStatus(String txnNo, boolean isDfgWhiteDevice) {
        // When isDfgWhiteDevice is true, the device is released before the success is dispatched;
        // otherwise the success is dispatched at once.
        startTransactionWithFlag(txnNo, ResultType.SUCCESS, isDfgWhiteDevice);
    }
}
