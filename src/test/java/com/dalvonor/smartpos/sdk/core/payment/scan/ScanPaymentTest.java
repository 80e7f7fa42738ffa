/*
 * Drives scan consumes, refunds, voids and closes against the gateway from GatewayTestBase. They
 * are started through BillPayment or the base class's pay and scannedConsume helpers. Each test
 * checks both the Result that each callback received and the order state the gateway holds. The
 * gateway is prepared with payer codes, some of which wait for a password, and gateway.pay plays a
 * payer paying a shown or scanned code. idleUntil runs the terminal's work until a condition
 * holds, which lets tests wait for polling queries and feedbacks as well as for results.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanTimeOutVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.other.view.CameraFrames;
import com.dalvonor.smartpos.sdk.core.payment.other.view.ScannerServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.PaymentGateway;

/** Scan payments against the gateway stand-in, started through BillPayment as the host starts them. */
@RunWith(RobolectricTestRunner.class)
public class ScanPaymentTest extends GatewayTestBase {

    /**
     * Host activity used for every call in a test, created anew before each one.
     */
    private Activity activity;

    @Before
    public void setUpTerminal() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        // Logs the terminal in before each test. unpaidOrdersEndIn1033OnceTheirWaitIsOver logs in
        // again after changing the merchant's waits.
        login();
    }

    @Test
    public void customerScansTheMerchantsCodeAndTheQueryReportsItPaid() throws Exception {
        BLScanCSBConsumeMsg msg = new BLScanCSBConsumeMsg();
        msg.orderId = "CSB001";
        // Amounts are strings in hundredths: "1250" is 12.50, just as QRCodePaymentActivityTest
        // shows "990" as ￥9.90.
        msg.amt = "1250";
        msg.payType = "WECHATCSB";
        msg.cur = "CNY";
        Result code = new Result();
        Result result = new Result();
        // Two callbacks: code gets the code to show the payer, and result gets the consume's
        // ending once the order is paid.
        BillPayment.startScanCSBWithAuthCode(activity, msg, code, result);
        idleUntil(code::done);
        // The shown code is kept so the test can later pay it as the payer.
        String shown = code.json.getString("authCode");
        assertEquals("1250", code.json.getString("amt"));
        // Showing the code leaves the order pending at the gateway until it is paid.
        assertEquals(PaymentGateway.PENDING, gateway.order("CSB001").state);
        // The terminal polls while the order waits for its payer
        idleUntil(() -> gateway.queries("CSB001") > 1);

        assertTrue(gateway.pay(shown));
        idleUntil(result::done);
        assertEquals("success", result.kind);
        assertEquals("SDK_00", result.code());
        // The SDK reports the same idTxn that the gateway gave the order.
        assertEquals(gateway.order("CSB001").idTxn, result.data().getString("idTxn"));
        // The feedback naming the paid order's idTxn is waited for separately, after the result.
        idleUntil(() -> !gateway.feedbacks().isEmpty());
        assertEquals(gateway.order("CSB001").idTxn, gateway.feedbacks().get(0).get("originalIdTxn").getAsString());
    }

    @Test
    public void merchantScansTheCustomersCode() throws Exception {
        // The payer code has to be registered with the gateway before it can pay.
        gateway.addPayerCode("280000000000000001");
        Result result = scannedConsume(activity, "BSC001", "800", "280000000000000001");
        assertEquals("SDK_00", result.code());
        assertEquals("800", result.data().getString("amt"));
        assertEquals(PaymentGateway.PAID, gateway.order("BSC001").state);
        // The same code cannot pay twice
        assertEquals("CS01", scannedConsume(activity, "BSC002", "800", "280000000000000001").code());
    }

    @Test
    public void refundVoidAndTimeOutVoidCancelTheirOrders() throws Exception {
        // Two payer codes for two consumes: BSC101 is refunded and then refused a void, and BSC102
        // is voided.
        gateway.addPayerCode("281");
        gateway.addPayerCode("282");
        scannedConsume(activity, "BSC101", "1000", "281");
        scannedConsume(activity, "BSC102", "500", "282");

        BLScanRefundMsg refund = new BLScanRefundMsg();
        refund.orderId = "REF101";
        refund.originalIdTxn = gateway.order("BSC101").idTxn;
        refund.amt = "400";
        // A partial refund of 400 against the 1000 order. The gateway keeps the refunded sum on
        // the order.
        Result refunded = pay(activity, refund);
        idleUntil(refunded::done);
        assertEquals("SDK_00", refunded.code());
        assertEquals(400, gateway.order("BSC101").refunded);

        // A void of the partly refunded order is refused by the gateway, and that answer is returned
        BLScanVoidMsg voidMsg = new BLScanVoidMsg();
        voidMsg.orderId = "VOD101";
        voidMsg.originalIdTxn = gateway.order("BSC101").idTxn;
        voidMsg.amt = "1000";
        Result refused = pay(activity, voidMsg);
        idleUntil(refused::done);
        assertEquals("failed", refused.kind);
        assertEquals("12", refused.code());

        // The same message is reused for the second void, with a new order id, the other order's
        // idTxn and its full 500.
        voidMsg.orderId = "VOD102";
        voidMsg.originalIdTxn = gateway.order("BSC102").idTxn;
        voidMsg.amt = "500";
        Result voided = pay(activity, voidMsg);
        idleUntil(voided::done);
        assertEquals("SDK_00", voided.code());
        assertEquals(PaymentGateway.VOIDED, gateway.order("BSC102").state);

        BLScanTimeOutVoidMsg close = new BLScanTimeOutVoidMsg();
        close.orderId = "CLS103";
        // The close names the original by its order id, while refund and void name it by the
        // gateway's idTxn.
        close.originalOrderId = "CSB103";
        close.amt = "300";
        BLScanCSBConsumeMsg waiting = new BLScanCSBConsumeMsg();
        waiting.orderId = "CSB103";
        waiting.amt = "300";
        waiting.payType = "ALIPAYCSB";
        Result shown = new Result();
        // Only the shown-code callback is watched. The consume's own ending goes to a throwaway
        // Result.
        BillPayment.startScanCSBWithAuthCode(activity, waiting, shown, new Result());
        // Waiting for the shown code makes sure CSB103 exists at the gateway before the close is
        // sent.
        idleUntil(shown::done);
        Result closed = pay(activity, close);
        idleUntil(closed::done);
        assertEquals("SDK_00", closed.code());
        assertEquals(PaymentGateway.CLOSED, gateway.order("CSB103").state);
    }

    @Test
    public void aScannedCodeAwaitingThePayersPasswordIsPolledUntilPaid() throws Exception {
        // This payer code does not pay at once. The order waits until gateway.pay is called for
        // it, like a payer entering a password.
        gateway.addPayerCodeAwaitingPassword("286000000000000001");
        BLScanBSCConsumeMsg msg = new BLScanBSCConsumeMsg();
        msg.orderId = "BSC501";
        msg.amt = "60000";
        msg.authCode = "286000000000000001";
        Result result = pay(activity, msg);
        // More than one query shows that the terminal keeps polling rather than ending on its
        // first answer.
        idleUntil(() -> gateway.queries("BSC501") > 1);
        assertTrue(gateway.pay("286000000000000001"));
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        assertEquals(gateway.order("BSC501").idTxn, result.data().getString("idTxn"));
    }

    @Test
    public void unpaidOrdersEndIn1033OnceTheirWaitIsOver() throws Exception {
        // Both waits are lowered to 1000, and login runs again after the change so that this login
        // sees them.
        merchant.params.put("CSB_WAIT_TIMEOUT", "1000");
        merchant.params.put("BSC_WAIT_TIMEOUT", "1000");
        login();
        BLScanCSBConsumeMsg shown = new BLScanCSBConsumeMsg();
        shown.orderId = "CSB601";
        shown.amt = "100";
        shown.payType = "CUPCSB";
        Result shownResult = new Result();
        // Only the result callback is kept. The shown code is never paid, so CSB601 runs out its
        // wait.
        BillPayment.startScanCSBWithAuthCode(activity, shown, new Result(), shownResult);
        gateway.addPayerCodeAwaitingPassword("286000000000000002");
        BLScanBSCConsumeMsg scanned = new BLScanBSCConsumeMsg();
        scanned.orderId = "BSC602";
        scanned.amt = "100";
        scanned.authCode = "286000000000000002";
        Result scannedResult = pay(activity, scanned);
        // Both consumes run at the same time, and the idle goes on until both have ended.
        idleUntil(() -> shownResult.done() && scannedResult.done());
        assertEquals("SDK_CLIENT_1033", shownResult.code());
        assertEquals("SDK_CLIENT_1033", scannedResult.code());
        // The terminal closed the scanned order it gave up on, so the payer can no longer pay it
        assertEquals(PaymentGateway.CLOSED, gateway.order("BSC602").state);
    }

    @Test
    public void merchantScansTheCustomersCodeWithTheCamera() throws Exception {
        // app is the application from GatewayTestBase. The camera is granted, so the scanner opens
        // it without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        gateway.addPayerCode("285555000011112222");
        BLScanBSCConsumeMsg msg = new BLScanBSCConsumeMsg();
        // No authCode is set, so the consume gets one by starting the scanner, whose intent is
        // taken next.
        msg.orderId = "BSC401";
        msg.amt = "120";
        Result result = pay(activity, msg);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScannerServiceActivity scanner = Robolectric.buildActivity(ScannerServiceActivity.class, intent).setup().get();
        // Frames stop once the scanner is finishing, which it does after reading a code. The
        // consume then goes on to the gateway.
        CameraFrames.show(scanner, "285555000011112222", scanner::isFinishing);
        idleUntil(result::done);
        assertEquals("SDK_00", result.code());
        // The gateway received the scanned text as the order's authCode.
        assertEquals("285555000011112222", gateway.order("BSC401").authCode);
        assertEquals(PaymentGateway.PAID, gateway.order("BSC401").state);
    }
}
