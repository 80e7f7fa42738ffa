/*
 * Logs a merchant in, opens the SVIP tab and checks what it shows against the backend's plans,
 * rates and questions. openSvipTab waits until the plan list holds three items, and the scan-mode
 * test then reads the lazily created pay popup through reflection. Tapping pay with the agreement
 * checked sends the open call, which the test confirms on the backend's merchant record. Then it
 * waits for the tab to reload and show the new end date, and opens renewal management.
 */
package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.texts;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.kuaiqianbiz.ui.vip.PaySvipActivity;
import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import app.svip.ui.SvipFragment;
import kotlin.Lazy;
import standin.backend.BackendServer;
import svip.popup.SvipPayPopup;

/**
 * The SVIP tab after login, against the backend stand-in: its plans, rates and questions, and
 * opening SVIP by the scan-mode path (the open call, then the screen of the fee to pay).
 */
@RunWith(RobolectricTestRunner.class)
public class SvipTabTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /** Logs phone in and opens the SVIP tab once its plans have loaded. */
    static SvipFragment openSvipTab(MainActivity[] mainOut, String phone) {
        MainActivity main = AppDriver.login(phone);
        mainOut[0] = main;
        click(main, R.id.tvTabSvip);
        SvipFragment[] svip = new SvipFragment[1];
        // Each pass keeps the last SvipFragment that has a view, and waitAnimated repeats until
        // the plan adapter holds three items.
        AppDriver.waitAnimated("the SVIP tab's plans", () -> {
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SvipFragment && fragment.getView() != null) {
                    svip[0] = (SvipFragment) fragment;
                }
            }
            return svip[0] != null && plans(svip[0]).getAdapter().getItemCount() == 3;
        });
        return svip[0];
    }

    private static RecyclerView plans(SvipFragment svip) {
        // requireView throws if the fragment's view is gone, so this is called only after
        // openSvipTab has found it.
        return svip.requireView().findViewById(R.id.rvSVipList);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void svipTabListsPlansRatesAndQuestions() {
        // A merchant of its own (another test ends the seeded merchant's sessions), selling by card reader.
        backend.addMerchant(new BackendServer.Merchant("13900139001", PASSWORD, "10003", "M10003", "王五", 100));
        MainActivity[] main = new MainActivity[1];
        SvipFragment svip = openSvipTab(main, "13900139001");
        View root = svip.requireView();
        // The rates and the two questions load after the plans, so they are awaited separately
        // before any text is read.
        AppDriver.waitAnimated("the rates and questions", () -> svip.getQuestionAdapter().getItemCount() == 2
                && text(root.findViewById(R.id.include1), R.id.tvStandardRate).length() > 0
                && text(root, R.id.tvNormalRate).length() > 0);

        assertEquals("您还不是SVIP", text(root, R.id.tvSvipEndDate));
        // Card mode: the button opens SVIP by a card payment.
        assertEquals("立即开通(刷卡支付)", text(root, R.id.tvOpenSvipOrRenew));
        assertEquals("刷卡费率0.6%+3\n扫码费率0.38%", text(root, R.id.tvNormalRate));
        assertTrue(text(root, R.id.tvSvipRate).contains("0.5%"));
        assertTrue(text(root, R.id.tvSvipRate).contains("0.28%"));
        assertEquals("什么是SVIP？", svip.getQuestionAdapter().getData().get(0).getSubject());

        // The first plan is selected: its period and its rates.
        assertEquals("30天", text(root, R.id.tvTitleVipDay));
        View credit = root.findViewById(R.id.include1);
        // include1 is a reused layout, so its views are looked up under that root rather than the
        // tab's root.
        assertEquals("刷卡贷记卡", text(credit, R.id.tvPayType));
        assertEquals("0.6%", text(credit, R.id.tvStandardRate));
        assertEquals("3元/笔", text(credit, R.id.tvServiceFee));

        // Choosing the year plan shows its period and asks for its rates.
        RecyclerView plans = plans(svip);
        // Robolectric does not lay views out by itself: measuring to 1080x400 and laying out makes
        // the RecyclerView bind a holder for position 2, which findViewHolderForAdapterPosition
        // would otherwise return as null.
        plans.scrollToPosition(2);
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1080, 400);
        plans.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("365天", text(root, R.id.tvTitleVipDay));
    }

    @SuppressWarnings("unchecked")
    static SvipPayPopup payPopup(SvipFragment svip) throws ReflectiveOperationException {
        // A Kotlin property declared with by lazy keeps its Lazy in a field named after the
        // property plus $delegate; getValue creates the popup on first use.
        java.lang.reflect.Field field = SvipFragment.class.getDeclaredField("payDialog$delegate");
        field.setAccessible(true);
        return ((Lazy<SvipPayPopup>) field.get(svip)).getValue();
    }

    @Test
    public void scanModeOpensSvipAndShowsTheFeeToPay() throws Exception {
        // A merchant on a QR-code POS: scan mode.
        backend.addMerchant(new BackendServer.Merchant("13900139000", PASSWORD, "10002", "M10002", "李四", 200));
        MainActivity[] main = new MainActivity[1];
        SvipFragment svip = openSvipTab(main, "13900139000");
        View root = svip.requireView();
        click(main[0], R.id.tvOpenSvipOrRenew);

        // Read after the click, which is expected to show the popup through this same Lazy.
        SvipPayPopup pay = payPopup(svip);
        AppDriver.waitAnimated("the pay popup", pay::isShowing);
        assertEquals("¥29.00", ((TextView) pay.findViewById(R.id.tvBtnPrice)).getText().toString());
        // Without the agreement nothing is sent.
        pay.findViewById(R.id.rlPay).performClick();
        waitForToast("请阅读并勾选自动续费协议后支付");
        // openVip still false shows the refused tap sent no open request.
        assertFalse(backend.merchant("13900139000").openVip);

        ((CheckBox) pay.findViewById(R.id.cvAgree)).setChecked(true);
        pay.findViewById(R.id.rlPay).performClick();
        // With the agreement checked, the tap sends the open call and starts the pay screen,
        // closing the popup.
        PaySvipActivity paySvip = next(main[0], PaySvipActivity.class);
        assertTrue(texts(paySvip).contains("SVIP·月卡"));
        assertTrue(texts(paySvip).contains("¥29.00"));
        assertFalse(pay.isShowing());

        BackendServer.Merchant merchant = backend.merchant("13900139000");
        assertTrue(merchant.openVip);
        assertTrue(merchant.autoRenewal);
        // A month plan of 30 days; the backend stores the date as yyyyMMdd, so the ISO form
        // yyyy-MM-dd loses its dashes for comparison.
        LocalDate end = LocalDate.now().plusDays(30);
        assertEquals(end.toString().replace("-", ""), merchant.vipValidityPeriod);

        // The tab shows the SVIP that merchantDetail now reports, and leads to its renewal management.
        AppDriver.waitAnimated("the SVIP's end date", () -> text(root, R.id.tvSvipEndDate).equals("有效期至  " + end));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvRenewTip).getVisibility());
        assertEquals("立即续费(刷卡支付)", text(root, R.id.tvOpenSvipOrRenew));
        // The renew tip, visible now, leads to RenewManageActivity, which shows the same end date
        // and the auto-renewal state.
        click(main[0], R.id.tvRenewTip);
        RenewManageActivity renew = next(main[0], RenewManageActivity.class);
        assertTrue(texts(renew).contains("有效期至  " + end));
        assertTrue(texts(renew).contains("已开通自动续费"));
    }
}
