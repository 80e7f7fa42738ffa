/*
 * Calls AuthInterceptor and UnbindInterceptor directly on hand-built Postcards and records which
 * callback each one fires. Meanwhile the test instance subscribes to the default EventBus and
 * records the type of every ObjectHolder posted. The second test posts such an event itself and
 * reads the texts of the popup the logged-in main screen opens. setUp starts the app before
 * registering, and tearDown unregisters before resetting the router.
 */
package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.texts;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.galbevo.commonbusiness.interceptor.AuthInterceptor;
import com.galbevo.commonbusiness.interceptor.UnbindInterceptor;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.merchant.info.MerchantInfoManager;
import app.util.holder.ObjectHolder;
import base.util.SpUtil;

/**
 * The route guards: a path that needs an authenticated or bound merchant is stopped otherwise, and
 * the main screen answers the guard's event with its popup.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGuardTest {

    /**
     * Types of the ObjectHolders received while registered, in posting order; the first test
     * expects 4 from the auth guard, then 2 from the unbind guard.
     */
    private final List<Integer> posted = new ArrayList<>();

    /**
     * With EventBus's default POSTING thread mode this runs on the poster's thread, which is why
     * the list can be checked as soon as guard returns.
     */
    @Subscribe
    public void onHolder(ObjectHolder holder) {
        posted.add(holder.type);
    }

    @Before
    public void setUp() {
        AppDriver.start();
        // Registered after AppDriver.start, so the list holds only events from the test body.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // The default EventBus is shared across tests, so without unregistering it would keep this
        // instance and deliver later tests' events to it.
        EventBus.getDefault().unregister(this);
        AppDriver.resetRouter();
    }

    /** "continue", "interrupt" or "" when the guard said nothing. */
    private static String guard(com.alibaba.android.arouter.facade.template.IInterceptor interceptor, String path) {
        // Stays empty if neither callback runs before process returns, which gives the "" result.
        StringBuilder outcome = new StringBuilder();
        // The group is the first path segment: for "/trade/quotaRate", indexOf('/', 1) is 6 and
        // substring(1, 6) is "trade"; a path without a second slash makes substring throw.
        interceptor.process(new Postcard(path, path.substring(1, path.indexOf('/', 1))), new InterceptorCallback() {
            @Override
            public void onContinue(Postcard postcard) {
                outcome.append("continue");
            }

            @Override
            public void onInterrupt(Throwable exception) {
                outcome.append("interrupt");
            }
        });
        return outcome.toString();
    }

    @Test
    public void guardsStopUnauthenticatedAndUnboundMerchants() {
        AuthInterceptor auth = new AuthInterceptor();
        assertEquals("continue", guard(auth, "/app/forgetPwd"));
        // Stopping this path also posts an event of type 4, checked on the next line.
        assertEquals("interrupt", guard(auth, "/trade/quotaRate"));
        assertEquals(List.of(4), posted);
        // With MERCHANT_STATUS stored as 400, the same path is let through.
        SpUtil.putInt("MERCHANT_STATUS", 400);
        assertEquals("continue", guard(auth, "/trade/quotaRate"));

        // With the merchant info cleared, settlementCard passes and swipeCard is stopped, and its
        // event 2 is appended after the earlier 4.
        MerchantInfoManager.Companion.getInstance().clearMerchantInfo();
        UnbindInterceptor unbind = new UnbindInterceptor();
        assertEquals("continue", guard(unbind, "/auth/settlementCard"));
        assertEquals("interrupt", guard(unbind, "/trade/swipeCard"));
        assertEquals(List.of(4, 2), posted);
    }

    @Test
    public void mainScreenAsksAnUnauthenticatedMerchantToCompleteInformation() {
        MainActivity main = AppDriver.login(PHONE);
        AppDriver.closeNotices();

        // The same event the auth guard posts; the popup it causes is read back as the
        // application's latest popup window.
        EventBus.getDefault().post(new ObjectHolder(4));
        // The null check comes first because no popup may exist yet when polling starts.
        waitFor("the popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> shown = new ArrayList<>();
        collect(popup.getContentView(), shown);
        // containsAll ignores order and extra texts; the joined list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("您还未完成商户认证", "去认证", "稍后再说")));
        assertNotNull(main);
        assertTrue(texts(main).contains("首页"));
    }

    /**
     * Depth-first walk: a TextView, which includes buttons, adds its text, a ViewGroup recurses
     * into its children in index order, and any other view adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
