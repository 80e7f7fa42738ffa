/*
 * Drives the mine tab end to end through AppDriver. Each test logs a phone in, taps tvTabMine, and
 * then checks the screen, SpUtil and the MerchantInfoManager cache. Merchants other than the
 * seeded PHONE are added to the backend before login. tearDown resets the router after each test.
 */
package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galbevo.kuaiqianbiz.ui.login.LoginActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.kuaiqianbiz.ui.security.ModifyPhoneActivity;
import com.galbevo.kuaiqianbiz.ui.security.SecurityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.merchant.info.MerchantInfoManager;
import app.ui.setting.SettingFragment;
import base.AppConfig;
import base.util.SpUtil;
import standin.backend.BackendServer;

/**
 * The mine tab (SettingFragment) after a login against the backend stand-in: the merchant it
 * shows, the logout, and the switch between the KPOS and MPOS sessions of a two-brand merchant.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /**
     * AppDriver.login returns the main screen, and the click switches it to the mine tab.
     */
    private static MainActivity mineTab(String phone) {
        MainActivity main = AppDriver.login(phone);
        click(main, R.id.tvTabMine);
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first SettingFragment among the main screen's current fragments and fails with
     * an AssertionError if the tab was never opened.
     */
    private static SettingFragment settingFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return (SettingFragment) fragment;
            }
        }
        throw new AssertionError("the mine tab is not shown");
    }

    /** The merchant cache; its data is read without getMerchantInfo, which would send a request. */
    private static MerchantInfoManager manager() {
        return MerchantInfoManager.Companion.getInstance();
    }

    @Test
    public void mineTabShowsTheMerchant() {
        MainActivity main = mineTab(PHONE);
        // The name arrives asynchronously, so it is polled; the merchant number is read only after
        // it shows.
        waitFor("the merchant's name", () -> "张三".equals(text(main, R.id.tvName)));
        assertEquals("商户号：M10001", text(main, R.id.tvMerNo));
    }

    @Test
    public void logoutEndsTheSessionAtTheLoginScreen() {
        MainActivity main = mineTab(PHONE);
        // Read before logout so the backend can later be asked whether this session ended.
        String token = SpUtil.getToken();
        // Waiting for the detail lets the later assertNull show that logout cleared the cache, not
        // that it never loaded.
        waitFor("the merchant detail", () -> manager().merchantData.getValue() != null);
        click(main, R.id.rlLogout);
        // The confirm button is inside the fragment's logout popup, reached through its field.
        settingFragment(main).mLogoutPopup.findViewById(R.id.tvSure).performClick();

        // /app/main (type 1) reaches the running main screen (singleTask), which hands over to login.
        waitFor("the main screen's route", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Robolectric records the start but does not deliver it, so the intent is handed to the
        // running main screen with callActivityOnNewIntent, which then starts LoginActivity.
        Intent toMain = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(1, login.getIntent().getIntExtra("type", 0));
        // Logout leaves an empty stored token and no cached merchant data; the backend ends the
        // session asynchronously, hence the final wait.
        assertEquals("", SpUtil.getToken());
        assertNull(manager().merchantData.getValue());
        waitFor("the backend to end the session", () -> !backend.hasSession(token));
    }

    @Test
    public void productSwitchTakesTheOtherBrandsSession() {
        // A merchant with both brands, MPOS first; after login the button offers KPOS, and a KPOS
        // token is already stored under KPOS_TOKEN.
        backend.addMerchant(new BackendServer.Merchant("13900139000", PASSWORD, "10002", "M10002", "李四",
                AppConfig.MPOS, AppConfig.KPOS));
        MainActivity main = mineTab("13900139000");
        waitFor("the switch to KPOS", () -> "切换KPOS".equals(text(main, R.id.tvChangeBtn)));
        String kposToken = SpUtil.getString("KPOS_TOKEN");
        assertFalse(kposToken.isEmpty());

        // The switch makes that token the current one, stores KPOS as USER_PRODUCT_TYPE, reloads
        // the merchant data with the KPOS brand and flips the button to offer MPOS.
        click(main, R.id.rlChangeProduct);
        waitForToast("切换POS成功");
        assertEquals(kposToken, SpUtil.getToken());
        assertEquals(AppConfig.KPOS, SpUtil.getInt("USER_PRODUCT_TYPE", 0));
        assertEquals(AppConfig.KPOS, manager().merchantData.getValue().getBrandType());
        assertEquals("切换MPOS", text(main, R.id.tvChangeBtn));
    }

    @Test
    public void phoneChangeStoresTheNewLoginName() {
        // A merchant of its own, so changing its phone leaves the seeded PHONE untouched for other
        // tests.
        backend.addMerchant(new BackendServer.Merchant("13900139010", PASSWORD, "10010", "M10010", "王五", AppConfig.MPOS));
        MainActivity main = mineTab("13900139010");
        click(main, R.id.rlSetting);
        SecurityActivity security = next(main, SecurityActivity.class);
        click(security, R.id.rlModifyPhone);
        ModifyPhoneActivity modify = next(security, ModifyPhoneActivity.class);
        type(modify, R.id.etPhone, "13900139011");
        type(modify, R.id.etPassword, PASSWORD);
        click(modify, R.id.tvSubmit);
        // The modify screen finishing marks the change as accepted.
        waitFor("the change", modify::isFinishing);
        // The customer-service link (BannerActions) sends this as the user's phone.
        assertEquals("13900139011", SpUtil.getString("LOGIN_NAME"));
    }
}
