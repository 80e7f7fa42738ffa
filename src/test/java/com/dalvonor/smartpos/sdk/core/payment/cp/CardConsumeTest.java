package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.CHIP;
import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.MAGNETIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.gateway.PaymentGateway;

/** J1 consume and what it rests on (J10 sign-up, J11 query, J14 signature, J15 release) through the SDK's screens. */
@RunWith(RobolectricTestRunner.class)
public class CardConsumeTest extends CardTestBase {

    @Test
    public void consumesByMagneticThenChipCardSigningTheReaderUpOnce() throws Exception {
        // J10: the first trade signs the reader up: the gateway's keys are loaded into it
        Result magnetic = run(consume("CP1001", "12345"), MAGNETIC);
        PaymentGateway.Order first = assertTraded(magnetic, "CP1001", "PUR", 12345, MAGNETIC);
        assertEquals("INFO KEY KEY KEY KEY CARD TRACKS PIN CANCEL ", reader.commands.toString());
        // J15: the result came once the reader was released (its read cancelled, the link closed);
        // the trade's feedback follows
        idleUntil(() -> !gateway.feedbacks().isEmpty());
        assertEquals(first.idTxn, gateway.feedbacks().get(0).get("originalIdTxn").getAsString());
        assertEquals("PUR", gateway.feedbacks().get(0).get("origTxnType").getAsString());

        // The remembered reader connects at once; signed up before, it gets no keys
        reader.commands.setLength(0);
        Result chip = run(consume("CP1002", "8800"), CHIP);
        assertTraded(chip, "CP1002", "PUR", 8800, CHIP);
        assertEquals("INFO CARD EMV TRACKS PIN CANCEL ", reader.commands.toString());
    }

    @Test
    public void aConsumeAboveTheSignatureLimitIsSigned() throws Exception {
        Result result = run(consume("CP1101", "150000"), MAGNETIC);
        PaymentGateway.Order order = assertTraded(result, "CP1101", "PUR", 150000, MAGNETIC);
        // J14: the signature went with the trade, a JPEG image
        assertTrue(order.elecSign.startsWith("ffd8"));
    }

    @Test
    public void aWrongPinIsDeclinedWithTheGatewaysCode() throws Exception {
        reader.card.pin = "135790";
        Result result = run(consume("CP1201", "5000"), CHIP);
        assertEquals("failed", result.kind);
        assertEquals("55", result.code());
        assertEquals("F", result.data().getString("txnFlg"));
        assertEquals(PaymentGateway.FAILED, gateway.order("CP1201").state);
    }

    @Test
    public void aTradeAnsweredLateIsQueried() throws Exception {
        // J11: the issuer answers after the gateway's wait: the trade is answered 68 and queried
        gateway.card.issuerMillis = 600;
        Result result = run(consume("CP1301", "2600"), MAGNETIC);
        assertTraded(result, "CP1301", "PUR", 2600, MAGNETIC);
        assertEquals("S", result.data().getString("txnFlg"));
        assertTrue(gateway.queries("CP1301") > 0);
    }
}
