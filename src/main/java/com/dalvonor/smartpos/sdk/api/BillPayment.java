package com.dalvonor.smartpos.sdk.api;

import android.app.Activity;

import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;

/**
 * The host's entry to the SDK: static calls on PaymentFacade's single instance.
 */
public class BillPayment {

    /** Merchant init (SDK001) */
    public static void initPayment(Activity activity, BLInitMsg msg, BillPaymentCallback callback) {
        PaymentFacade.getInstance().initSdk(activity, msg, callback);
    }

    /** True once a merchant init has succeeded */
    public static boolean isInit() {
        return PaymentConfig.sdkReady;
    }

    public static void startPayment(Activity activity, BLPaymentRequest request, BillPaymentCallback callback) {
        PaymentFacade.getInstance().startPayment(activity, request, callback);
    }

    public static void queryDeviceInfo(Activity activity, BillPaymentCallback callback) {
        PaymentFacade.getInstance().startQueryDeviceInfo(activity, callback);
    }

    /** Customer scans the shown code, reporting the code through oqsCallback and the result through mobileCallback */
    public static void startScanCSBWithAuthCode(Activity activity, BLScanCSBConsumeMsg msg,
                                                BillPaymentCallback oqsCallback, BillPaymentCallback mobileCallback) {
        PaymentFacade.getInstance().startScanCsbConsumeWithCallback(activity, msg, oqsCallback, mobileCallback);
    }
}
