package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.CHIP;
import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.MAGNETIC;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalvonor.smartpos.sdk.R;
import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.ReadCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The holder's identity in a consume: J1a before the PIN, J1b the magnetic card's bind check, J1c the final check (J13 form). */
@RunWith(RobolectricTestRunner.class)
public class CardIdentityTest extends CardTestBase {

    @Test
    public void authenticatesTheHolderBeforeThePin() throws Exception {
        merchant.params.put("AUTH_BEFOR_INPUT_PWD", "1");
        login();
        BLCPConsumeMsg msg = consume("CP4001", "3300");
        msg.isNeedAuthentication = "1";
        msg.name = HOLDER;
        msg.idCardNo = HOLDER_ID;
        msg.authPhoneNo = HOLDER_PHONE;
        reader.card.card = MAGNETIC;
        Result result = pay(host, msg);
        ReadCardActivity screen = connected();
        // J1a: the read card is held for the question; the gateway checks the holder (SDK231), the
        // countdown confirms it, and the card is read again for the PIN
        CardScreens.confirmDialog();
        CardScreens.confirmDialog();
        CardScreens.confirmCard(screen);
        signedWhenAsked(screen, result);
        assertTraded(result, "CP4001", "PUR", 3300, MAGNETIC);
        assertTrue(gateway.card.card(MAGNETIC.pan).verified);
    }

    @Test
    public void aMagneticCardWithNoKnownHolderIsIdentifiedInTheForm() throws Exception {
        merchant.projectFlag = "1";
        login();
        reader.card.card = MAGNETIC;
        Result result = pay(host, consume("CP4101", "4400"));
        ReadCardActivity screen = connected();
        // J1b: the card's holder is not known (SDK234): the merchant goes on to the identity form
        idleUntil(() -> screen.findViewById(R.id.btn_confirm_x) != null && screen.findViewById(R.id.btn_confirm_x).isShown());
        screen.findViewById(R.id.btn_confirm_x).performClick();
        CardScreens.identify(screen, HOLDER, HOLDER_ID, HOLDER_PHONE);
        signedWhenAsked(screen, result);
        assertTraded(result, "CP4101", "PUR", 4400, MAGNETIC);
        assertTrue(gateway.card.card(MAGNETIC.pan).verified);
    }

    @Test
    public void aTradeTheIssuerHoldsForTheHoldersIdentityIsSentAgainWithIt() throws Exception {
        gateway.card.verifyAbove = 50000;
        reader.card.card = CHIP;
        Result result = pay(host, consume("CP4201", "60000"));
        ReadCardActivity screen = connected();
        CardScreens.confirmCard(screen);
        // J1c: the gateway asks for the holder (R7); the form's identity goes with the trade again
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        assertFalse(result.done());
        CardScreens.identify(screen, "李四", "310101198807072345", "13887654321");
        idleUntil(result::done);
        assertTraded(result, "CP4201", "PUR", 60000, CHIP);
        assertTrue(gateway.card.card(CHIP.pan).verified);
    }
}
