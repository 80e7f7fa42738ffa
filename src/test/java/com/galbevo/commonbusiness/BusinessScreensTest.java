/*
 * Checks the screens the app opens by route. Home-tab banners published by the backend are tapped,
 * and the routed web page or message detail is checked. The scan collection is driven through a
 * camera scan that is cancelled and then one that reads a payer code and is paid. Each test begins
 * with AppDriver.start, which resets the app's singletons, event bus and router. Each ends with
 * resetRouter, so started screens and late answers of one test do not reach the next.
 */
package com.galbevo.commonbusiness;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.routed;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbevo.commonbusiness.ui.CommonWebActivity;
import com.galbevo.commonbusiness.ui.MsgDetailActivity;
import com.galbevo.commonbusiness.ui.ScanActivity;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.trade.ui.gathering.GatheringResultActivity;
import com.galbevo.trade.ui.gathering.ScanGatheringActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;
import standin.backend.HomeArea;
import standin.backend.TradeArea;

/**
 * The screens the code opens by path: a web page and a message detail from the home tab's banners,
 * and the code scan, which hands the code the camera reads to the scan collection.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessScreensTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // resetRouter lets this test's requests end and their answers run first, so a banner or
        // order answer left on the main looper cannot land in the next test's setup.
        AppDriver.resetRouter();
    }

    /**
     * resName and remark both carry name, so the shown title is name whichever field the screen
     * reads. resProperty picks the target: in these tests 1 routes to a web page at resValue, and
     * 2 routes to the message detail with resValue as its text.
     */
    private static Map<String, Object> banner(String name, String value, int property) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("resName", name);
        banner.put("resValue", value);
        banner.put("remark", name);
        banner.put("resProperty", property);
        banner.put("extendColumn", "{\"type\":1}");
        return banner;
    }

    /** Logs in while the backend publishes banner as the home tab's one banner, and taps it. */
    private static void tapBanner(Map<String, Object> banner) {
        HomeArea home = backend.area(HomeArea.class);
        // A copy of the seeded banners is kept before clearing, so the finally block can put them
        // back for the tests that follow.
        List<Map<String, Object>> published = new ArrayList<>(home.banners);
        home.banners.clear();
        home.banners.add(banner);
        try {
            MainActivity main = AppDriver.login(PHONE);
            Banner<?, ?> banners = main.homeFragment.requireView().findViewById(R.id.banner);
            // A set adapter means the home tab has received the banner list from the backend.
            waitFor("the banner", () -> banners.getAdapter() != null);
            banners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            // Robolectric lays nothing out on its own; measuring and laying out at 1080x400 gives
            // ViewPager2 its inner list a page child, and the first child of that is the one
            // banner to click.
            banners.layout(0, 0, 1080, 400);
            ((ViewGroup) banners.getViewPager2().getChildAt(0)).getChildAt(0).performClick();
        } finally {
            // This restores the backend even when the login or the wait fails.
            home.banners.clear();
            home.banners.addAll(published);
        }
    }

    @Test
    public void aWebBannerOpensItsPageUnderItsTitle() {
        // The page URL is built from the backend's base URL, so the web view's last loaded URL can
        // be compared exactly.
        String page = backend.baseUrl() + "static/activity.html";
        tapBanner(banner("开业有礼", page, 1));
        // The banner route starts its screen from the application context, so it is taken from the
        // application's started screens rather than from the main screen's.
        CommonWebActivity web = routed(CommonWebActivity.class);
        assertEquals("开业有礼", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void aMessageBannerOpensTheMessageDetail() {
        // With property 2 the value becomes the detail body, which the second assertion reads
        // back.
        tapBanner(banner("费率调整通知", "下月起刷卡费率调整为0.6%。", 2));
        MsgDetailActivity detail = routed(MsgDetailActivity.class);
        assertEquals("费率调整通知", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("下月起刷卡费率调整为0.6%。", ((TextView) detail.findViewById(R.id.tvMsgDetail)).getText().toString());
    }

    /**
     * Taps the scan collection's scan button and starts the scan screen it opens for its result
     * (request code 0x64).
     */
    private static ScanActivity openScan(ScanGatheringActivity gathering) {
        // The screens started before are taken off the started screens (Robolectric keeps one list for all).
        while (shadowOf(gathering).getNextStartedActivityForResult() != null) {
            // A start for a result is also in the plain started list, so both entries are removed
            // together; a stale plain entry would otherwise be what a later next(gathering, …)
            // finds.
            shadowOf(gathering).getNextStartedActivity();
        }
        gathering.findViewById(R.id.tvScan).performClick();
        // The scan start is seen only after the click's work runs on the main looper, so this
        // waits rather than reading at once.
        waitFor("the scan", () -> shadowOf(gathering).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(gathering).peekNextStartedActivityForResult();
        // The request code 0x64 (100) ties this start to the collection screen's scan request.
        assertEquals(0x64, started.requestCode);
        // Only the plain entry is taken off; the for-result entry stays so AppDriver.ended can
        // take it later and hand the scan's result back.
        shadowOf(gathering).getNextStartedActivity();
        // The scan screen is built from the very intent the collection sent, so its extras reach
        // it.
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    @Test
    public void theScanCollectionReadsTheCustomersCodeFromAPicture() throws Exception {
        // A merchant of its own keeps the scan flags and this trade off the default merchant. Both
        // flags are set before addMerchant, so the first login already sees them.
        BackendServer.Merchant merchant = new BackendServer.Merchant("13800138201", PASSWORD, "13800138201", "M13800138201", "王五", 100);
        merchant.haveScanCode = true;
        merchant.openBToC = true;
        backend.addMerchant(merchant);
        MainActivity main = AppDriver.login(merchant.phone);
        // CAMERA is granted before the scan button is tapped, so no permission request stands
        // between the tap and the scan screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.homeFragment.requireView().findViewById(R.id.llScanGathering).performClick();
        ScanGatheringActivity gathering = next(main, ScanGatheringActivity.class);
        // The amount is typed only once the limit is shown and merchantActivated is true, so the
        // collection's own loading cannot overwrite it.
        waitFor("the limit", () -> ((TextView) gathering.findViewById(R.id.tvPaymentLimit)).length() > 0 && gathering.merchantActivated);
        type(gathering, R.id.etAmount, "6.66");

        // Back on the camera: the scan ends cancelled, with no code, and nothing is paid.
        ScanActivity scan = openScan(gathering);
        ScanUtil.ScanKitActivity camera = AppDriver.camera(scan);
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        // The camera's cancelled ending goes to the scan screen first, which then finishes with
        // RESULT_CANCELED and no intent; that ending is then handed to the collection.
        AppDriver.ended(scan, camera);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());
        AppDriver.ended(gathering, scan);
        // After a cancelled scan, nothing new is started and the collection stays open with its
        // amount.
        AppDriver.assertStays(gathering);

        // The camera shows the customer's payment code: the scan hands it to the collection, which is paid.
        String code = "281234567890123456";
        // The payer code is registered with the trade side before the scan, so the order made from
        // it can be paid.
        backend.area(TradeArea.class).addPayerCode(code);
        scan = openScan(gathering);
        // The first status query meets a backend fault and is asked again.
        backend.failNext.add("/pay/orderQuery");
        AppDriver.scan(scan, code);
        assertEquals(code, shadowOf(scan).getResultIntent().getStringExtra("result"));
        AppDriver.ended(gathering, scan);
        // waitAnimated moves the looper's clock on, which waitFor's idle does not, so delayed work
        // such as the repeated status query gets to run.
        AppDriver.waitAnimated("the result", () -> shadowOf(gathering).peekNextStartedActivity() != null);
        GatheringResultActivity result = next(gathering, GatheringResultActivity.class);
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("6.66", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
    }
}
