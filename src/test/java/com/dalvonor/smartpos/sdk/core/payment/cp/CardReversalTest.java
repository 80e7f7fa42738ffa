/*
 * Runs refunds, voids, a pre-auth and its completion against the test gateway, each later job
 * pointing at an earlier trade. Each test first makes the original with run (card on the reader,
 * card confirmed, signed if asked), looks up its gateway Order and passes that order's idTxn as
 * originalIdTxn. The asserts then check both the new trade and the state it leaves the original
 * in. Order of steps matters: the second void of one consume is refused, and the pre-auth is
 * voided only after its completion has been.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.CHIP;
import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.MAGNETIC;
import static org.junit.Assert.assertEquals;

import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthBaseMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCancelMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.PaymentGateway;

/** J2 refund, J3 void, J4 pre-auth, J5 pre-auth void, J6 completion, J7 completion void, against their originals. */
@RunWith(RobolectricTestRunner.class)
public class CardReversalTest extends CardTestBase {

    /**
     * Sets the three fields a cancelling message carries and returns the same object, typed as the
     * subclass given, so a refund or void message is built and passed to run in one expression.
     */
    private static <T extends BLCancelMsg> T cancel(T msg, String orderId, String amt, String originalIdTxn) {
        msg.orderId = orderId;
        msg.amt = amt;
        msg.originalIdTxn = originalIdTxn;
        return msg;
    }

    /**
     * The same three fields, for messages deriving from BLCPPreAuthBaseMsg; the completion also
     * needs authCode, set by the caller.
     */
    private static <T extends BLCPPreAuthBaseMsg> T onPreAuth(T msg, String orderId, String amt, String originalIdTxn) {
        msg.orderId = orderId;
        msg.amt = amt;
        msg.originalIdTxn = originalIdTxn;
        return msg;
    }

    @Test
    public void refundsPartOfAConsumeAndVoidsAnother() throws Exception {
        // orderOf asserts SDK_00 and returns the orderId, which gateway.order turns into the Order
        // whose idTxn the refund points at.
        PaymentGateway.Order paid = gateway.order(orderOf(run(consume("CP2001", "10000"), MAGNETIC)));
        // J2: part of it refunded, with the card it was paid with
        Result refund = run(cancel(new BLCPRefundMsg(), "CP2002", "3000", paid.idTxn), MAGNETIC);
        assertTraded(refund, "CP2002", "REF", 3000, MAGNETIC);
        // Refunding 3000 of the 10000 paid leaves refunded at 3000 and the order already REFUNDED,
        // with 7000 still unrefunded.
        assertEquals(3000, paid.refunded);
        assertEquals(PaymentGateway.REFUNDED, paid.state);

        // J3: another consume voided whole; a second void of it is refused
        PaymentGateway.Order other = gateway.order(orderOf(run(consume("CP2003", "6600"), CHIP)));
        Result voided = run(cancel(new BLCPVoidMsg(), "CP2004", "6600", other.idTxn), CHIP);
        assertTraded(voided, "CP2004", "VOD", 6600, CHIP);
        assertEquals(PaymentGateway.VOIDED, other.state);
        // A new orderId but the same original idTxn: the gateway refuses it with code 12.
        Result again = run(cancel(new BLCPVoidMsg(), "CP2005", "6600", other.idTxn), CHIP);
        assertEquals("failed", again.kind);
        assertEquals("12", again.code());
    }

    @Test
    public void completesAPreAuthThenVoidsTheCompletionAndThePreAuth() throws Exception {
        // J4: the pre-auth's answer carries the issuer's authorization code
        BLCPPreAuthMsg preAuth = new BLCPPreAuthMsg();
        preAuth.orderId = "CP3001";
        preAuth.amt = "50000";
        Result held = run(preAuth, CHIP);
        PaymentGateway.Order pre = assertTraded(held, "CP3001", "PRE", 50000, CHIP);
        // The authCode handed back in the result is the one the gateway stored on the pre-auth
        // order.
        assertEquals(pre.authCode, held.data().getString("authCode"));

        // J6: completed for less, with the authorization code
        BLCPPreAuthCompleteMsg complete = onPreAuth(new BLCPPreAuthCompleteMsg(), "CP3002", "45000", pre.idTxn);
        complete.authCode = held.data().getString("authCode");
        PaymentGateway.Order done = assertTraded(run(complete, CHIP), "CP3002", "CFM", 45000, CHIP);

        // J7: the completion voided; J5: then the pre-auth itself
        assertTraded(run(onPreAuth(new BLCPPreAuthCompleteVoidMsg(), "CP3003", "45000", done.idTxn), CHIP),
                "CP3003", "VTC", 45000, CHIP);
        assertEquals(PaymentGateway.VOIDED, done.state);
        // The pre-auth is voided for its full 50000 even though a completion of 45000 was made and
        // voided.
        assertTraded(run(onPreAuth(new BLCPPreAuthVoidMsg(), "CP3004", "50000", pre.idTxn), CHIP),
                "CP3004", "VPA", 50000, CHIP);
        assertEquals(PaymentGateway.VOIDED, pre.state);
    }
}
