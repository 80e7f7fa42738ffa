/*
 * Base class for payment tests that start a PaymentGateway on the loopback address. Before each
 * test it registers one merchant with a 100 ms scan polling interval and one terminal, then sets
 * the sdk.serviceUrl property so the SDK sends its requests there. It then puts the SDK into the
 * development environment and resets PaymentConfig and its flags. Result records whichever
 * callback an SDK call fires. init, login and scannedConsume pair an SDK call with idleUntil,
 * which runs the main looper until that Result is done. pay only starts a payment, so a caller
 * must idle itself when it waits on the gateway.
 */
package com.dalvonor.smartpos.sdk.core.payment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.BillPaymentCallback;
import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.config.SdkConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.gateway.PaymentGateway;

/** A gateway stand-in on 127.0.0.1 with one merchant and terminal, and the SDK pointed at it. */
public abstract class GatewayTestBase {

    /**
     * A test may replace this with a gateway of its own, which stopGateway then stops.
     */
    protected PaymentGateway gateway;
    protected PaymentGateway.Merchant merchant;
    protected Application app;

    /** What one SDK call answered */
    public static class Result implements BillPaymentCallback {
        /**
         * Holds "success", "failed" or "cancel", and stays null until a callback fires.
         */
        public String kind;
        public JSONObject json;

        @Override
        public void onSuccess(String result) {
            set("success", result);
        }

        @Override
        public void onFailed(String result) {
            set("failed", result);
        }

        @Override
        public void onCancel(String result) {
            set("cancel", result);
        }

        /**
         * The JSON is parsed before kind is set, so done() can only turn true once json is usable;
         * a reply that is not JSON becomes an AssertionError carrying the raw text.
         */
        private void set(String kind, String result) {
            try {
                this.json = new JSONObject(result);
            } catch (Exception e) {
                throw new AssertionError(result, e);
            }
            this.kind = kind;
        }

        public boolean done() {
            return kind != null;
        }

        public String code() {
            // optString gives an empty string when the reply has no code.
            return json.optString("code");
        }

        public JSONObject data() {
            return json.optJSONObject("data");
        }
    }

    @Before
    public void startGateway() throws Exception {
        app = RuntimeEnvironment.getApplication();
        gateway = new PaymentGateway();
        // start() returns the gateway's base URL, and the SDK is pointed at it through this system
        // property.
        System.setProperty("sdk.serviceUrl", gateway.start());
        merchant = gateway.addMerchant("M0001", "10012345678", "测试商户");
        // With a 100 ms interval, scan polling moves on quickly in these tests.
        merchant.params.put("SCAN_POLLING_INTERVAL", "100");
        gateway.addTerminal(merchant, "T0001", "SN0001");
        // initSdkWithEnvironment runs first; PaymentConfig is then reset and flagString is cleared
        // and parsed again, so no flags carry over from an earlier test.
        PaymentFacade.getInstance().initSdkWithEnvironment(app, SdkConfig.Environment.ENV_TYPE_DEVELOPMENT);
        PaymentConfig.resetConfig(app);
        PaymentConfig.flagString = null;
        PaymentConfig.parseFlagString();
    }

    @After
    public void stopGateway() {
        gateway.stop();
        // Clearing the property stops the next test from reaching a stopped gateway's URL.
        System.clearProperty("sdk.serviceUrl");
    }

    /** Merchant init (SDK001) by device serial */
    protected Result init(String devSn) throws InterruptedException {
        BLInitMsg msg = new BLInitMsg();
        msg.devSn = devSn;
        msg.termOperId = "01";
        Result result = new Result();
        PaymentFacade.getInstance().initSdk(app, msg, result);
        // The SDK answers on the main looper, so the result stays empty unless the looper is run.
        idleUntil(result::done);
        return result;
    }

    protected void login() throws InterruptedException {
        // SN0001 is the terminal registered in startGateway, so SDK_00 is expected.
        assertEquals("SDK_00", init("SN0001").code());
    }

    /** Merchant scans the customer's code */
    protected Result scannedConsume(Activity activity, String orderId, String amt, String payerCode)
            throws InterruptedException {
        BLScanBSCConsumeMsg msg = new BLScanBSCConsumeMsg();
        msg.orderId = orderId;
        msg.amt = amt;
        msg.authCode = payerCode;
        // pay only starts the call, and idleUntil waits here for the gateway's answer.
        Result result = pay(activity, msg);
        idleUntil(result::done);
        return result;
    }

    /** BillPayment.startPayment with the message, as the host starts a payment */
    protected static Result pay(Activity activity, BLPaymentMsg msg) {
        BLPaymentRequest<BLPaymentMsg> request = new BLPaymentRequest<>();
        request.data = msg;
        Result result = new Result();
        BillPayment.startPayment(activity, request, result);
        return result;
    }

    /**
     * Runs the main looper, where responses are delivered, with its clock moving on as real time
     * does (for retries and countdowns), until the condition holds or 20 s pass.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall time; when it passes, the method simply returns and the
        // caller's assertions catch the failure.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Advancing the looper clock by 10 ms and then sleeping 10 ms keeps its time close to
            // real time, so delayed posts such as retries and countdowns fall due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A final idle runs whatever is already due, including callbacks queued just as the loop
        // stopped.
        shadowOf(getMainLooper()).idle();
    }
}
