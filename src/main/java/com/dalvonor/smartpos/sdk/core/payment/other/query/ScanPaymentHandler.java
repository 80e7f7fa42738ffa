/*
 * Starts a barcode scan by one of two routes and relays its outcome as strings. startViewScan and
 * startDefaultScan open the scanner through ScannerFragmentLauncher. startListenerScan and
 * startSimpleScan go through startServiceScan, which launches ScannerServiceActivity with a
 * ResultCallback registered in CallbackRegistry. Each route first checks the mode with
 * checkScannerStatus, and only MODE_DEFAULT passes; a refused mode is logged and passed to
 * respondFail. Scanner success, error and cancel map one to one to respondSuccess, respondFail and
 * respondCancel.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.query;

import android.app.Activity;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.core.base.model.ValidationResult;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.payment.PaymentHandler;
import com.dalvonor.smartpos.sdk.core.payment.other.CallbackRegistry;
import com.dalvonor.smartpos.sdk.core.payment.other.ResultCallback;
import com.dalvonor.smartpos.sdk.core.payment.other.view.ScannerFragmentLauncher;
import com.dalvonor.smartpos.sdk.core.payment.other.view.ScannerServiceActivity;

public class ScanPaymentHandler extends PaymentHandler {

    /**
     * checkScannerStatus refuses this mode value with SDK_DEVICE_2104.
     */
    private static final int MODE_ACTIVITY = 0x01;
    /**
     * This is the only mode checkScannerStatus accepts, and startDefaultScan and startSimpleScan
     * always pass it.
     */
    private static final int MODE_DEFAULT = 0x02;
    /**
     * Both flags are passed unchanged to the fragment launcher and to ScannerServiceActivity.
     */
    private static final boolean AUTO_CLOSE = false;
    private final static boolean SHOW_LOADING = true;

    /**
     * 能否调用扫码，判断扫码能力
     */
    private ValidationResult checkScannerStatus(int mode) {
        // The result starts valid and is flipped only for refused modes. For example, mode 0x02
        // returns at once with valid=true. Mode 0x01 gives valid=false with a 2104 JSON message.
        // Mode 0x03 gives valid=false with a 1003 message that has missingParam("scannerType")
        // appended.
        ValidationResult result = new ValidationResult(true);
        String code;
        String msg;
        switch (mode) {
            case MODE_ACTIVITY: {
                code = ResultCode.SDK_DEVICE_2104.getCode();
                msg = ResultCode.SDK_DEVICE_2104.getMessage();
                break;
            }
            case MODE_DEFAULT: {
                return result;
            }
            default: {
                code = ResultCode.SDK_CLIENT_1003.getCode();
                msg = ResultCode.SDK_CLIENT_1003.getMessage() + ValidationResult.missingParam("scannerType");
            }
        }
        result.message = ResponseJson.buildJson(code, msg);
        result.valid = false;
        return result;
    }

    /**
     * 模式扫码，回调返回为字符串
     *
     * @param mode         activity， fragment动画效果
     */
    public void startViewScan(final Activity activity, final long scanDuration, int mode, final int scannerType, final BillPaymentCallback callback) {
        // The callback is stored first, so it is already set when either branch below calls a
        // respond method.
        this.callback = callback;
        final ValidationResult result = checkScannerStatus(mode);
        if (result.valid) {
            // scannerType goes only to the launcher and plays no part in the mode check.
            ScannerFragmentLauncher.getInstance().startFragment(activity, scannerType, scanDuration, mode, AUTO_CLOSE, SHOW_LOADING, new ResultCallback() {
                @Override
                public void notifySuccess(String data) {
                    respondSuccess(data);
                }

                @Override
                public void notifyError(String data) {
                    respondFail(data);
                }

                @Override
                public void notifyCancel(String data) {
                    respondCancel(data);
                }
            });
        } else {
            Cat.t("SDK_REQUEST").d(result.message);
			LogCat.t("SDK_REQUEST").d(result.message);
            respondFail(result.message);
        }
    }

    public void startDefaultScan(final Activity activity, final long scanDuration, final int scannerType, final BillPaymentCallback callback) {
        startViewScan(activity, scanDuration, MODE_DEFAULT, scannerType, callback);
    }

    /**
     * 简易扫码
     */
    public void startSimpleScan(Activity activity, long scanDuration, BillPaymentCallback callback) {
        // Uses the listener path through ScannerServiceActivity, not the fragment path that
        // startDefaultScan takes.
        this.startListenerScan(activity, scanDuration, MODE_DEFAULT, callback);
    }

    /**
     * 通过ScannerServiceActivity扫码
     */
    public void startServiceScan(Activity context, final long scanDuration, final int mode, ResultCallback callback) {
        final ValidationResult result = checkScannerStatus(mode);
        if (result.valid) {
            // The callback is not handed to the activity itself; the value returned by
            // CallbackRegistry.register goes in its place.
            ScannerServiceActivity.start(context, scanDuration, mode, AUTO_CLOSE, SHOW_LOADING, CallbackRegistry.register(callback));
        } else {
            Cat.t("SDK_REQUEST").d(result.message);
			LogCat.t("SDK_REQUEST").d(result.message);
            respondFail(result.message);
        }
    }

    /**
     * 监听扫码，回调返回string
     */
    public void startListenerScan(Activity activity, long scanDuration, int mode, BillPaymentCallback callback) {
        // Stored before startServiceScan runs, because its refusal branch calls respondFail.
        this.callback = callback;
        startServiceScan(activity, scanDuration, mode, new ResultCallback() {

            @Override
            public void notifySuccess(String data) {
                respondSuccess(data);
            }

            @Override
            public void notifyError(String data) {
                respondFail(data);
            }

            @Override
            public void notifyCancel(String data) {
                respondCancel(data);
            }
        });
    }
}
