package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.TradeJobsTest.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.widget.CheckBox;

import com.dalvonor.smartpos.sdk.core.device.ReaderJobs;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.cp.CardScreens;
import com.dalvonor.smartpos.sdk.core.payment.cp.view.PaymentActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.kuaiqianbiz.ui.vip.VipPayResultActivity;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;
import com.galbevo.trade.ui.mpos.DiscountsSwipeCardActivity;
import com.galbevo.trade.ui.mpos.SwipeCardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.merchant.info.MerchantInfoManager;
import app.svip.ui.SvipFragment;
import standin.backend.BackendServer;
import standin.gateway.PaymentGateway;
import standin.reader.NewlandReader;
import standin.reader.ReaderBluetoothDevice;
import svip.popup.SvipPayPopup;

/**
 * Card payments from the main screen after login: the swipe and discount-swipe collections and the
 * SVIP card order, each through the SDK's card screens (a newland reader stand-in in Bluetooth
 * range), the gateway stand-in and the backend's order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderBluetoothDevice.class)
public class CardJobsTest {

    private static final String READER = "ME30-0042";
    private static final String MAC = "00:11:22:33:44:32";
    private static final String PIN = "246810";

    private NewlandReader reader;
    private PaymentGateway gateway;

    @Before
    public void setUp() throws Exception {
        AppDriver.start();
        // A new process: the SDK has no merchant session yet.
        PaymentConfig.sdkReady = false;
        gateway = AppDriver.gateway();
        CardScreens.radioOn();
        reader = new NewlandReader(MAC);
        reader.card.card = ReaderJobs.MAGNETIC;
        reader.card.pin = PIN;
        gateway.card.addCard(ReaderJobs.MAGNETIC.pan, PIN, "张三", "110101199003071234", "13912345678");
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        reader.remove();
        AppDriver.resetRouter();
    }

    /** A card-reader merchant of its own, known to the gateway with its terminal; its reader has a serial of its own. */
    private BackendServer.Merchant merchant(String id) {
        gateway.addTerminal(gateway.addMerchant("M" + id, "100" + id, "商户" + id), "T" + id, "SN" + id);
        reader.card.serial = "NL" + id;
        return TradeJobsTest.merchant(id);
    }

    /** The card screen the host started: the reader picked from the search, or the remembered one; the card confirmed. */
    private static void swiped(Activity host) throws InterruptedException {
        waitFor("the card screen", () -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        PaymentActivity screen = CardScreens.started(host);
        if (BluetoothAdapter.getDefaultAdapter().isDiscovering()) {
            CardScreens.pickReader(screen, READER, MAC);
        }
        CardScreens.confirmCard(screen);
    }

    /** Swipes the card for amount (yuan) on the collection screen, once its limit has loaded. */
    private static void collecting(Activity collection, String amount) throws InterruptedException {
        waitFor("the limit", () -> text(collection, R.id.tvPaymentLimit).equals("单笔限额1.00 - 50000.00 "));
        type(collection, R.id.etAmount, amount);
        click(collection, R.id.tvSwipeCard);
        swiped(collection);
    }

    @Test
    public void swipeCollectionDeclinesAWrongPinThenIsPaidByTheCard() throws Exception {
        MainActivity main = TradeJobsTest.login(merchant("20301"));
        TradeJobsTest.home(main, R.id.llSwipeCard).performClick();
        SwipeCardActivity swipe = AppDriver.routed(SwipeCardActivity.class);

        // A wrong PIN (the first payment: the SDK is initialised, the reader picked from the search):
        // the gateway declines the order; the screen shows its message and stays.
        reader.card.pin = "135790";
        collecting(swipe, "45.60");
        AppDriver.waitForToast("密码错误");
        AppDriver.assertStays(swipe);
        assertEquals(PaymentGateway.FAILED, gateway.order(swipe.preOrderDetail.getOutTradeNo()).state);

        // The remembered reader, the right PIN; the first status query meets a backend fault and is asked again.
        reader.card.pin = PIN;
        AppDriver.backend.failNext.add("/pay/orderQuery");
        collecting(swipe, "123.45");
        GatheringResultActivity result = TradeJobsTest.result(swipe);
        assertEquals("交易成功", text(result, R.id.tvStatus));
        assertEquals("123.45", text(result, R.id.tvAmount));
        assertEquals("刷卡收款", text(result, R.id.tvPayType));
        PaymentGateway.Order charged = gateway.order(swipe.preOrderDetail.getOutTradeNo());
        assertEquals(12345, charged.amt);
        assertEquals(ReaderJobs.MAGNETIC.pan, charged.pan);
    }

    @Test
    public void discountSwipeIsPaidByTheCard() throws Exception {
        BackendServer.Merchant merchant = merchant("20302");
        merchant.dualMode = true;
        MainActivity main = TradeJobsTest.login(merchant);
        waitFor("the discount swipe", () -> TradeJobsTest.home(main, R.id.llDiscountSwipeCard).isShown());
        TradeJobsTest.home(main, R.id.llDiscountSwipeCard).performClick();
        DiscountsSwipeCardActivity swipe = AppDriver.routed(DiscountsSwipeCardActivity.class);

        // The first status query meets a backend fault and is asked again.
        AppDriver.backend.failNext.add("/pay/orderQuery");
        collecting(swipe, "88.80");
        GatheringResultActivity result = TradeJobsTest.result(swipe);
        assertEquals("交易成功", text(result, R.id.tvStatus));
        assertEquals("优惠刷卡", text(result, R.id.tvPayType));
        assertEquals(8880, gateway.order(swipe.preOrderDetail.getOutTradeNo()).amt);
    }

    @Test
    public void svipIsOpenedByCard() throws Exception {
        merchant("20303");
        MainActivity[] main = new MainActivity[1];
        SvipFragment svip = SvipTabTest.openSvipTab(main, "13700120303");
        click(main[0], R.id.tvOpenSvipOrRenew);
        SvipPayPopup pay = SvipTabTest.payPopup(svip);
        AppDriver.waitAnimated("the pay popup", pay::isShowing);
        ((CheckBox) pay.findViewById(R.id.cvAgree)).setChecked(true);
        // The first status query meets a backend fault and is asked again.
        AppDriver.backend.failNext.add("/pay/orderQuery");
        pay.findViewById(R.id.rlPay).performClick();
        swiped(main[0]);

        AppDriver.waitAnimated("the result", () -> org.robolectric.Shadows.shadowOf(main[0]).peekNextStartedActivity() != null);
        VipPayResultActivity result = next(main[0], VipPayResultActivity.class);
        assertEquals("SVIP开通成功", text(result, R.id.tvOpenResult));
        assertEquals(2900, gateway.order(pay.getPreOrder().getOutTradeNo()).amt);
        // merchantDetail now reports the SVIP.
        waitFor("the SVIP", () -> Boolean.TRUE.equals(MerchantInfoManager.Companion.getInstance().merchantData.getValue().isSuperVip()));
    }
}
