package com.galbevo.commonbusiness;

import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.routed;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbusiness.ui.CommonWebActivity;
import com.galbevo.commonbusiness.ui.MsgDetailActivity;
import com.galbevo.commonbusiness.ui.ScanActivity;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.backend.HomeArea;

/**
 * The screens the code opens by path: a web page and a message detail from the home tab's banners,
 * and the code scan, which hands the code the camera reads back to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessScreensTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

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
        List<Map<String, Object>> published = new ArrayList<>(home.banners);
        home.banners.clear();
        home.banners.add(banner);
        try {
            MainActivity main = AppDriver.login(PHONE);
            Banner<?, ?> banners = main.homeFragment.requireView().findViewById(R.id.banner);
            waitFor("the banner", () -> banners.getAdapter() != null);
            banners.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            banners.layout(0, 0, 1080, 400);
            ((ViewGroup) banners.getViewPager2().getChildAt(0)).getChildAt(0).performClick();
        } finally {
            home.banners.clear();
            home.banners.addAll(published);
        }
    }

    @Test
    public void aWebBannerOpensItsPageUnderItsTitle() {
        String page = backend.baseUrl() + "static/activity.html";
        tapBanner(banner("开业有礼", page, 1));
        CommonWebActivity web = routed(CommonWebActivity.class);
        assertEquals("开业有礼", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(page, shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void aMessageBannerOpensTheMessageDetail() {
        tapBanner(banner("费率调整通知", "下月起刷卡费率调整为0.6%。", 2));
        MsgDetailActivity detail = routed(MsgDetailActivity.class);
        assertEquals("费率调整通知", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("下月起刷卡费率调整为0.6%。", ((TextView) detail.findViewById(R.id.tvMsgDetail)).getText().toString());
    }

    /** Opens the scan as the scan collection does (request code 0x64) and starts it. */
    private static ScanActivity scanFor(Activity caller) {
        // What the caller started before is taken off its started screens.
        while (shadowOf(caller).getNextStartedActivityForResult() != null) {
            shadowOf(caller).getNextStartedActivity();
        }
        ARouter.getInstance().build("/business/scan").navigation(caller, 0x64);
        waitFor("the scan", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        shadowOf(caller).getNextStartedActivity();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(0x64, started.requestCode);
        return Robolectric.buildActivity(ScanActivity.class, started.intent).setup().get();
    }

    @Test
    public void theScanHandsItsCallerTheCodeReadFromAPicture() throws Exception {
        MainActivity main = AppDriver.login(PHONE);

        // Back on the camera: the scan ends cancelled, with no code.
        ScanActivity scan = scanFor(main);
        ScanUtil.ScanKitActivity camera = AppDriver.camera(scan);
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        AppDriver.ended(scan, camera);
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertNull(shadowOf(scan).getResultIntent());

        scan = scanFor(main);
        AppDriver.scan(scan, "281234567890123456");
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("281234567890123456", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }
}
