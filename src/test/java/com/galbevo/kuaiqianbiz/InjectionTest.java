/*
 * Checks by identity, with assertSame, that the field holding the MerchantInfoManager in
 * MainActivity, in each of its three tab fragments and in two screens started after login is the
 * one instance that MerchantInfoManager.Companion.getInstance() returns. The tab fragments are
 * found through the main activity's support fragment manager once the SVIP tab and then the mine
 * tab have been selected, so all three have been added.
 */
package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.machine.ui.ChangeBindSnActivity;
import com.galbevo.trade.ui.QuotaRateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.merchant.info.MerchantInfoManager;
import app.svip.ui.SvipFragment;
import app.ui.setting.SettingFragment;
import home.ui.HomeFragment;

/**
 * The app's component injects the one MerchantInfoManager into the screens and the tab fragments
 * that ask for it.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectionTest {

    @Before
    public void setUp() {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /**
     * Both tests log in with AppDriver's shared PHONE.
     */
    private static MainActivity login() {
        return AppDriver.login(PHONE);
    }

    @Test
    public void mainScreenHostsTheThreeTabsEachWithTheManager() {
        MainActivity main = login();
        MerchantInfoManager manager = MerchantInfoManager.Companion.getInstance();
        assertSame(manager, main.mAppCache);
        // The SVIP and mine tabs are selected first so that their fragments are added; the home
        // fragment is already there.
        main.selectTab(MainActivity.TAB_SVIP);
        main.selectTab(MainActivity.TAB_MINE);
        HomeFragment home = null;
        SvipFragment svip = null;
        SettingFragment setting = null;
        // If there were more than one fragment of a type, the last one in the list would be kept.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) home = (HomeFragment) fragment;
            if (fragment instanceof SvipFragment) svip = (SvipFragment) fragment;
            if (fragment instanceof SettingFragment) setting = (SettingFragment) fragment;
        }
        assertSame(main.homeFragment, home);
        assertSame(manager, home.mAppCache);
        assertSame(manager, svip.mAppCache);
        assertSame(manager, setting.mAppCache);
        // The mine tab was selected last, so only the setting fragment is visible.
        assertTrue(home.isHidden() && svip.isHidden() && !setting.isHidden());
    }

    @Test
    public void screensStartedAfterLoginGetTheManager() {
        MainActivity main = login();
        // Merchant data must be loaded before the next screens start; the change-bind screen later
        // shows the merchant's name taken from it.
        waitFor("the merchant info", () -> MerchantInfoManager.Companion.getInstance().merchantData.getValue() != null);
        ARouter.getInstance().build("/trade/quotaRate").navigation(main);
        QuotaRateActivity quotaRate = next(main, QuotaRateActivity.class);
        assertSame(MerchantInfoManager.Companion.getInstance(), quotaRate.mAppCache);

        // Built directly by Robolectric rather than routed, yet it still gets the same instance,
        // in a field named appCache.
        ChangeBindSnActivity changeBindSn = Robolectric.buildActivity(ChangeBindSnActivity.class).setup().get();
        assertSame(MerchantInfoManager.Companion.getInstance(), changeBindSn.appCache);
        waitFor("the merchant's name", () -> "张三".equals(((TextView) changeBindSn.findViewById(com.galbevo.machine.R.id.tvRealName)).getText().toString()));
    }
}
