package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvonor.smartpos.sdk.api.BillPayment;
import com.dalvonor.smartpos.sdk.core.payment.PaymentConfig;
import com.dalvonor.smartpos.sdk.core.payment.scan.view.QRCodePaymentActivityTest;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.trade.ui.QuotaRateActivity;
import com.galbevo.trade.ui.gathering.AlipayQrcodeActivity;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;
import com.galbevo.trade.ui.gathering.QrcodeGatheringActivity;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeActivity;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeShowActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.Predicate;

import app.merchant.info.MerchantInfoManager;
import home.ui.HomeFragment;
import standin.backend.BackendServer;
import standin.backend.TradeArea;
import standin.gateway.PaymentGateway;

/**
 * Collection from the home tab after login, against the backend stand-in's trade side: the quota
 * and rate sheet, the shortcuts each merchant's products show, a code the customer pays, the
 * UnionPay code taken through the payment SDK and the gateway stand-in, and the limit refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /** A card-reader merchant of its own (phone 137001 + id), with a QR code. */
    static BackendServer.Merchant merchant(String id) {
        BackendServer.Merchant merchant = new BackendServer.Merchant("137001" + id, PASSWORD, id, "M" + id, "商户" + id, 100);
        merchant.haveScanCode = true;
        backend.addMerchant(merchant);
        return merchant;
    }

    /** Logs the merchant in; its home tab has its merchant info. */
    static MainActivity login(BackendServer.Merchant merchant) {
        MainActivity main = AppDriver.login(merchant.phone);
        waitFor("the merchant info", () -> MerchantInfoManager.Companion.getInstance().merchantData.getValue() != null);
        return main;
    }

    static View home(MainActivity main, int id) {
        return main.homeFragment.requireView().findViewById(id);
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** What a payer's phone reads from the code the screen draws. */
    private static String shownCode(android.app.Activity screen) throws Exception {
        ImageView qr = screen.findViewById(R.id.ivQrcode);
        waitFor("the code", () -> qr.getDrawable() != null);
        return QRCodePaymentActivityTest.shownCode(qr);
    }

    /** The result screen that the code's screen opens once its order has ended. */
    static GatheringResultActivity result(android.app.Activity shown) {
        AppDriver.waitAnimated("the result", () -> org.robolectric.Shadows.shadowOf(shown).peekNextStartedActivity() != null);
        return next(shown, GatheringResultActivity.class);
    }

    /** Taps the home tab's icon at position, once the icon grid is laid out. */
    static void clickHomeIcon(MainActivity main, int position) {
        RecyclerView icons = (RecyclerView) home(main, R.id.rvIconList);
        waitFor("the icons", () -> {
            icons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            icons.layout(0, 0, 1080, icons.getMeasuredHeight());
            return icons.getChildCount() == 5;
        });
        icons.getChildAt(position).performClick();
    }

    /**
     * A QR collection of amount (yuan) from the main screen of a merchant with the code the customer
     * pays: the payer pays the code the screen draws; returns the result screen.
     */
    static GatheringResultActivity collectByShownCode(MainActivity main, String amount) throws Exception {
        return collectByShownCode(main, amount, trade()::pay);
    }

    /** As above; payer pays (or fails to pay) the shown code. */
    private static GatheringResultActivity collectByShownCode(MainActivity main, String amount, Predicate<String> payer) throws Exception {
        QrcodeGatheringActivity gathering = openQrcodeGathering(main, "单笔限额1.00 - 5000.00 ");
        type(gathering, R.id.etAmount, amount);
        click(gathering, R.id.btQrcode);
        AlipayQrcodeActivity code = next(gathering, AlipayQrcodeActivity.class);
        assertEquals(amount, text(code, R.id.tvAmount));
        assertTrue(payer.test(shownCode(code)));
        return result(code);
    }

    static TradeArea trade() {
        return backend.area(TradeArea.class);
    }

    @Test
    public void quotaAndRateSheetShowsTheMerchantsQuotasRatesAndLimits() {
        BackendServer.Merchant merchant = merchant("20001");
        merchant.dualMode = true;
        trade().limits(merchant).transDayQuota = 2000000;
        MainActivity main = login(merchant);

        // The third icon: quota and rates.
        clickHomeIcon(main, 2);
        QuotaRateActivity sheet = next(main, QuotaRateActivity.class);
        waitFor("the quotas", () -> text(sheet, R.id.tvTransQuotaAmount).length() > 0);

        assertEquals("单日20000元 单月2000000元", text(sheet, R.id.tvTransQuotaAmount));
        assertEquals("0.6%", text(sheet, R.id.tvNormalCreditRate));
        // A dual-mode merchant sees its discount rates.
        assertEquals("0.5%", text(sheet, R.id.tvDiscountCreditRate));
        assertEquals("5万", text(sheet, R.id.tvOneSinglePay));
        assertEquals("云闪付", text(sheet, R.id.tvScanThreeType));
        assertEquals("1千", text(sheet, R.id.tvScanThreeSinglePay));
    }

    @Test
    public void shortcutsFollowTheMerchantsProducts() {
        BackendServer.Merchant merchant = merchant("20002");
        merchant.openBToC = true;
        MainActivity main = login(merchant);
        waitFor("the products", () -> home(main, R.id.llQrcodeGathering).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, home(main, R.id.llScanGathering).getVisibility());
        assertEquals(View.GONE, home(main, R.id.llDiscountSwipeCard).getVisibility());

        // The merchant gets the code the customer pays and the discount swipe; the tab shows them once refreshed.
        merchant.openCToB = true;
        merchant.dualMode = true;
        ((HomeFragment) main.homeFragment).onRefresh((SmartRefreshLayout) home(main, R.id.refreshLayout));
        waitFor("the new products", () -> home(main, R.id.llQrcodeGathering).getVisibility() == View.VISIBLE
                && home(main, R.id.llDiscountSwipeCard).getVisibility() == View.VISIBLE);
    }

    /** Opens the QR collection from its shortcut, once its limit has loaded. */
    private static QrcodeGatheringActivity openQrcodeGathering(MainActivity main, String limit) {
        home(main, R.id.llQrcodeGathering).performClick();
        QrcodeGatheringActivity gathering = next(main, QrcodeGatheringActivity.class);
        waitFor("the limit", () -> text(gathering, R.id.tvPaymentLimit).equals(limit) && gathering.scanCodeEnabled);
        return gathering;
    }

    @Test
    public void customerPaysTheShownCode() throws Exception {
        BackendServer.Merchant merchant = merchant("20003");
        merchant.openCToB = true;
        GatheringResultActivity result = collectByShownCode(login(merchant), "19.99");
        assertEquals("交易成功", text(result, R.id.tvStatus));
        assertEquals("19.99", text(result, R.id.tvAmount));
        assertEquals("支付宝/微信收款码", text(result, R.id.tvPayType));
    }

    /** The payer's payment fails: the result shows the backend's reason. */
    @Test
    public void failedPaymentOfTheShownCodeShowsTheReason() throws Exception {
        BackendServer.Merchant merchant = merchant("20008");
        merchant.openCToB = true;
        GatheringResultActivity result = collectByShownCode(login(merchant), "19.99", trade()::fail);
        assertEquals("交易失败：支付失败", text(result, R.id.tvStatus));
    }

    /** A status query fails while the code is shown: the polling goes on, and the payment made then is shown. */
    @Test
    public void codePaidAfterAFailedStatusQueryStillShowsItsResult() throws Exception {
        BackendServer.Merchant merchant = merchant("20010");
        merchant.openCToB = true;
        GatheringResultActivity result = collectByShownCode(login(merchant), "19.99", code -> {
            afterAFailedStatusQuery();
            return trade().pay(code);
        });
        assertEquals("交易成功", text(result, R.id.tvStatus));
    }

    /** As above, for the UnionPay code. */
    @Test
    public void unionPayCodePaidAfterAFailedStatusQueryStillShowsItsResult() throws Exception {
        MainActivity main = login(merchant("20011"));
        PaymentGateway gateway = AppDriver.gateway();
        gateway.addTerminal(gateway.addMerchant("M20011", "10020011", "商户20011"), "T20011", "SN20011");
        UnionPayQrcodeShowActivity show = next(collectByUnionPay(main, "88.80"), UnionPayQrcodeShowActivity.class);
        afterAFailedStatusQuery();
        assertTrue(gateway.pay(shownCode(show)));
        assertEquals("交易成功", text(result(show), R.id.tvStatus));
    }

    /** Lets the next order status query meet a backend fault. */
    private static void afterAFailedStatusQuery() {
        backend.failNext.add("/pay/orderQuery");
        AppDriver.waitAnimated("the failed query", backend.failNext::isEmpty);
    }

    /** Opens the UnionPay shortcut of a new process's app (the SDK has no merchant session yet) and taps it for amount. */
    private static UnionPayQrcodeActivity collectByUnionPay(MainActivity main, String amount) {
        PaymentConfig.sdkReady = false;
        home(main, R.id.llUnionPayQrcode).performClick();
        UnionPayQrcodeActivity unionPay = next(main, UnionPayQrcodeActivity.class);
        waitFor("the limit", () -> text(unionPay, R.id.tvPaymentLimit).equals("单笔限额1.00 - 1000.00 "));
        type(unionPay, R.id.etAmount, amount);
        click(unionPay, R.id.tvSwipeCard);
        return unionPay;
    }

    @Test
    public void unionPayCodeIsPaidThroughTheSdkAndTheGateway() throws Exception {
        MainActivity main = login(merchant("20004"));
        PaymentGateway gateway = AppDriver.gateway();
        gateway.addTerminal(gateway.addMerchant("M20004", "10020004", "商户20004"), "T20004", "SN20004");

        // The screen opens the SDK's merchant session with the merchant's code and terminal, then takes the code.
        UnionPayQrcodeActivity unionPay = collectByUnionPay(main, "88.80");
        UnionPayQrcodeShowActivity show = next(unionPay, UnionPayQrcodeShowActivity.class);
        assertTrue(BillPayment.isInit());
        assertEquals(8880, show.getIntent().getLongExtra("amount", 0));
        assertEquals("88.80", text(show, R.id.tvAmount));

        assertTrue(gateway.pay(shownCode(show)));
        GatheringResultActivity result = result(show);
        assertEquals("交易成功", text(result, R.id.tvStatus));
        assertEquals("88.80", text(result, R.id.tvAmount));
        assertEquals("云闪付收款码", text(result, R.id.tvPayType));
    }

    @Test
    public void unionPayOfAMerchantTheGatewayDoesNotKnowEndsAtTheSdksInit() throws Exception {
        MainActivity main = login(merchant("20006"));
        AppDriver.gateway();
        UnionPayQrcodeActivity unionPay = collectByUnionPay(main, "88.80");
        // The gateway's refusal of the init, as InitPaymentAction shows it; the loading is hidden and no code taken.
        AppDriver.waitForToast("商户或终端不存在");
        assertFalse(unionPay.isLoadingShowing());
        assertFalse(BillPayment.isInit());
        AppDriver.assertStays(unionPay);
    }

    @Test
    public void unionPayOfAMerchantWithoutItsCodeNamesTheGapAndHidesTheLoading() throws Exception {
        BackendServer.Merchant merchant = new BackendServer.Merchant("13700120007", PASSWORD, "20007", "", "商户20007", 100);
        merchant.haveScanCode = true;
        backend.addMerchant(merchant);
        UnionPayQrcodeActivity unionPay = collectByUnionPay(login(merchant), "88.80");
        waitForToast("商户信息商户号异常");
        assertFalse(unionPay.isLoadingShowing());
        AppDriver.assertStays(unionPay);
    }

    @Test
    public void amountOutsideTheLimitIsRefused() {
        BackendServer.Merchant merchant = merchant("20005");
        merchant.openCToB = true;
        trade().limits(merchant).single.put(TradeArea.CHANNEL_SCAN, new long[]{1000, 50000});
        MainActivity main = login(merchant);
        QrcodeGatheringActivity gathering = openQrcodeGathering(main, "单笔限额10.00 - 500.00 ");
        click(gathering, R.id.btQrcode);
        waitForToast("请填写金额");
        type(gathering, R.id.etAmount, "600");
        click(gathering, R.id.btQrcode);
        waitForToast("不在单笔限额内");
        AppDriver.assertStays(gathering);
    }

    /** The merchant info that the SDK's init needs fails to load: the loading closes with the gap named. */
    @Test
    public void unionPayWhoseMerchantInfoFailsToLoadHidesTheLoading() throws Exception {
        MainActivity main = login(merchant("20012"));
        AppDriver.gateway();
        backend.failNext.add("/merchant/merchantDetail");
        UnionPayQrcodeActivity unionPay = collectByUnionPay(main, "88.80");
        waitForToast("商户信息异常");
        assertFalse(unionPay.isLoadingShowing());
        AppDriver.assertStays(unionPay);
    }

    /** A UnionPay code handed to the wallet and still unpaid at the poll limit opens its result once. */
    @Test
    public void unionPayStillPendingAtThePollLimitOpensItsResultOnce() throws Exception {
        BackendServer.Merchant merchant = merchant("20009");
        merchant.scanForward = true;
        MainActivity main = login(merchant);
        PaymentGateway gateway = AppDriver.gateway();
        gateway.addTerminal(gateway.addMerchant("M20009", "10020009", "商户20009"), "T20009", "SN20009");
        PackageInfo wallet = new PackageInfo();
        wallet.packageName = "com.unionpay";
        shadowOf(main.getPackageManager()).installPackage(wallet);

        // The code opens in the wallet; the merchant comes back before the customer pays.
        UnionPayQrcodeActivity unionPay = collectByUnionPay(main, "88.80");
        while (shadowOf(unionPay).getNextStartedActivityForResult() != null) {
            shadowOf(unionPay).getNextStartedActivity();
        }
        waitFor("the wallet", () -> shadowOf(unionPay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(unionPay).getNextStartedActivityForResult();
        shadowOf(unionPay).getNextStartedActivity();
        assertEquals(109, opened.requestCode);
        // The first status query meets a backend fault: it counts as a round.
        backend.failNext.add("/pay/orderQuery");
        shadowOf(unionPay).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        GatheringResultActivity result = result(unionPay);
        assertEquals("88.80", text(result, R.id.tvAmount));

        // No poll is left behind: a second later no second result opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppDriver.settle();
        assertNull(shadowOf(unionPay).peekNextStartedActivity());
    }
}
