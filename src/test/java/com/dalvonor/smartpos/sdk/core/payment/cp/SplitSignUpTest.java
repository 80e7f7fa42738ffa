/*
 * Runs the split consume as three facade calls sharing one sessionId and one screen. startSignUp
 * connects the reader, loads the keys and returns the session; startReadCard reads the card for
 * the amount and returns its identifiers; startInputPin takes the PIN and trades under the
 * orderId. Each later call needs the sessionId from the first.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.MAGNETIC;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvonor.smartpos.sdk.api.model.BLCPSignUpToTradeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentRequest;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.CpSignUpToTradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** J9: the split consume, three calls on one screen: sign-up, read card, then PIN and trade. */
@RunWith(RobolectricTestRunner.class)
public class SplitSignUpTest extends CardTestBase {

    /**
     * Wraps one step's message in a request; each step fills only the fields it uses and leaves
     * the rest null.
     */
    private static BLPaymentRequest<BLCPSignUpToTradeMsg> step(String sessionId, String amt, String orderId) {
        BLCPSignUpToTradeMsg msg = new BLCPSignUpToTradeMsg();
        msg.sessionId = sessionId;
        msg.amt = amt;
        msg.orderId = orderId;
        BLPaymentRequest<BLCPSignUpToTradeMsg> request = new BLPaymentRequest<>();
        request.data = msg;
        return request;
    }

    @Test
    public void signsUpThenReadsTheCardThenTakesThePinAndTrades() throws Exception {
        Result session = new Result();
        PaymentFacade.getInstance().startSignUp(host, session);
        CpSignUpToTradeActivity screen = connected();
        idleUntil(session::done);
        String sessionId = session.data().getString("sessionId");
        // Expected form: M0001T0001, then 14 digits, then 4 digits.
        assertTrue(sessionId, sessionId.matches("M0001T0001\\d{14}\\d{4}"));
        // Sign-up loaded the gateway's keys, seen as KEY commands on the reader.
        assertTrue(reader.commands.toString().contains("KEY"));

        reader.card.card = MAGNETIC;
        Result card = new Result();
        PaymentFacade.getInstance().startReadCard(step(sessionId, "7700", null), card);
        idleUntil(card::done);
        assertEquals("SDK_00", card.code());
        // The expected cardId is the SHA-256 of the PAN's UTF-8 bytes as hex; %064x pads with
        // leading zeros, which BigInteger drops, and the check ignores case.
        String cardId = String.format("%064x", new BigInteger(1,
                MessageDigest.getInstance("SHA-256").digest(MAGNETIC.pan.getBytes(StandardCharsets.UTF_8))));
        assertTrue(cardId.equalsIgnoreCase(card.data().getString("cardId")));
        assertEquals("622202*********0123", card.data().getString("shortCardNo"));
        // The magnetic card is reported with swingCardType "0".
        assertEquals("0", card.data().getString("swingCardType"));

        Result paid = new Result();
        PaymentFacade.getInstance().startInputPin(step(sessionId, null, "CP5001"), paid);
        // The PIN step runs on the screen from sign-up, so its confirm is tapped there.
        CardScreens.confirmCard(screen);
        signedWhenAsked(screen, paid);
        assertTraded(paid, "CP5001", "PUR", 7700, MAGNETIC);
    }
}
