package com.dalvonor.smartpos.sdk.core.payment.cp;

import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.CHIP;
import static com.dalvonor.smartpos.sdk.core.device.ReaderJobs.MAGNETIC;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLPaymentMsg;
import com.dalvonor.smartpos.sdk.core.payment.GatewayTestBase;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.PaymentActivity;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.gateway.PaymentGateway;
import standin.reader.NewlandReader;
import standin.reader.ReaderBluetoothDevice;
import standin.reader.ReaderCard;

/**
 * A merchant logged in to the gateway stand-in, the issuer's two cards, and a newland reader
 * stand-in in Bluetooth range; the card jobs run as the host starts them, through the SDK's screens.
 */
@Config(shadows = ReaderBluetoothDevice.class)
public abstract class CardTestBase extends GatewayTestBase {

    static final String READER = "ME30-0042";
    static final String READER_MAC = "00:11:22:33:44:30";
    static final String READER_SN = "NL2026000001";
    static final String PIN = "246810";
    /** The magnetic card's holder */
    static final String HOLDER = "张三";
    static final String HOLDER_ID = "110101199003071234";
    static final String HOLDER_PHONE = "13912345678";

    protected NewlandReader reader;
    protected Activity host;

    @Before
    public void readerInRange() throws InterruptedException {
        CardScreens.radioOn();
        reader = new NewlandReader(READER_MAC);
        reader.card.serial = READER_SN;
        reader.card.pin = PIN;
        gateway.card.addCard(MAGNETIC.pan, PIN, HOLDER, HOLDER_ID, HOLDER_PHONE);
        gateway.card.addCard(CHIP.pan, PIN, "李四", "310101198807072345", "13887654321");
        login();
        host = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void readerGone() {
        reader.remove();
    }

    static BLCPConsumeMsg consume(String orderId, String amt) {
        BLCPConsumeMsg msg = new BLCPConsumeMsg();
        msg.orderId = orderId;
        msg.amt = amt;
        msg.merchName = "测试商户";
        return msg;
    }

    /** The screen the host started connects the reader: picked from the search, or the one remembered. */
    protected <T extends PaymentActivity> T connected() throws InterruptedException {
        T screen = CardScreens.started(host);
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            CardScreens.pickReader(screen, READER, READER_MAC);
        }
        return screen;
    }

    /** Runs a job with the card on the reader: the card and PIN confirmed, signed when the screen asks, until its result. */
    protected Result run(BLPaymentMsg msg, ReaderCard.Card card) throws InterruptedException {
        reader.card.card = card;
        Result result = pay(host, msg);
        PaymentActivity screen = connected();
        CardScreens.confirmCard(screen);
        return signedWhenAsked(screen, result);
    }

    /** The screen's result, with the signature it asks for first, if it does. */
    protected static Result signedWhenAsked(PaymentActivity screen, Result result) throws InterruptedException {
        idleUntil(() -> result.done() || shadowOf(screen).peekNextStartedActivityForResult() != null);
        if (!result.done()) {
            CardScreens.sign(screen);
            idleUntil(result::done);
        }
        return result;
    }

    static String orderOf(Result result) throws JSONException {
        assertEquals(result.json.toString(), "SDK_00", result.code());
        return result.data().getString("orderId");
    }

    /** The result is the gateway's trade, made with the card for the amount. */
    protected PaymentGateway.Order assertTraded(Result result, String orderId, String txnType, long amt, ReaderCard.Card card)
            throws JSONException {
        assertEquals(result.json.toString(), "success", result.kind);
        assertEquals("SDK_00", result.code());
        PaymentGateway.Order order = gateway.order(orderId);
        assertEquals(orderId, result.data().getString("orderId"));
        assertEquals(order.idTxn, result.data().getString("idTxn"));
        assertEquals(order.idTxnCtrl, result.data().getString("idTxnCtrl"));
        assertEquals(txnType, order.txnType);
        assertEquals(amt, order.amt);
        assertEquals(card.pan, order.pan);
        return order;
    }
}
