package com.galbevo.kuaiqianbiz;

import static com.galbevo.kuaiqianbiz.AppDriver.PASSWORD;
import static com.galbevo.kuaiqianbiz.AppDriver.PHONE;
import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.machine.ui.MachineManagerActivity;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import base.util.SpUtil;
import standin.backend.HomeArea;

/**
 * The home tab (J4) after a login: it shows the icons and notices the backend publishes, an icon
 * opens its feature, and a refused location permission leads to the app's settings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Runs before each test, so every test begins from AppDriver.start().
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        AppDriver.start();
    }

    /**
     * JUnit runs this after each test even when it fails, so the router is reset before the next
     * test starts.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /**
     * Depth-first, parent before children, in child order, appending to the one list passed down
     * and returning it. TextViews with empty text are skipped, so blank labels add no entries and
     * leave the order of the rest unchanged.
     */
    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /**
     * A detached view has no size and a RecyclerView adds its item views only during layout, so
     * this measures at exactly 1080 wide and at most 1920 high, then lays out at the measured
     * height, before collecting texts.
     */
    private static List<String> laidOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return texts(view, new ArrayList<>());
    }

    /**
     * Every test here logs in with AppDriver's shared PHONE.
     */
    private static MainActivity login() {
        return AppDriver.login(PHONE);
    }

    /**
     * The icon list must match the published names exactly, in order and count; any other
     * non-empty text inside an item would break the equality.
     */
    @Test
    public void homeTabShowsWhatTheBackendPublishesAndAnIconOpensItsFeature() {
        MainActivity main = login();

        HomeArea home = backend.area(HomeArea.class);
        List<String> names = new ArrayList<>();
        for (Map<String, Object> icon : home.icons) {
            names.add((String) icon.get("iconName"));
        }
        RecyclerView icons = main.homeFragment.requireView().findViewById(R.id.rvIconList);
        // The view is laid out again on each poll until the icons arrive from the backend.
        waitFor("the icons", () -> laidOut(icons).equals(names));

        Application app = RuntimeEnvironment.getApplication();
        // The notice is looked up as the application's latest popup window and must also be
        // showing, because the popup can exist before it is shown.
        waitFor("the notice popup", () -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());
        PopupWindow notice = shadowOf(app).getLatestPopupWindow();
        // Only the first published notice's title is checked, and only that it appears among the
        // popup's texts.
        assertTrue(laidOut(notice.getContentView()).contains(home.notices.get(0).get("title")));
        // Closing is checked at once, with no wait, so the close tap must hide the popup
        // synchronously.
        notice.getContentView().findViewById(R.id.ivClose).performClick();
        assertFalse(notice.isShowing());

        // Icon type 2 opens the device manager.
        icons.getChildAt(names.indexOf("机具管理")).performClick();
        // The icon's screen is recorded on the application; getNextStartedActivity then takes that
        // intent off the queue.
        waitFor("a routed screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MachineManagerActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * The refusal is delivered by hand, because Robolectric shows no system permission dialog.
     */
    @Test
    public void refusedLocationLeadsFromTheLocationLineToTheAppSettings() {
        MainActivity main = login();
        Fragment home = main.homeFragment;
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the location consent", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the consent click, so the permission fragment exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // The consent asks for the permissions, which the user refuses.
        Fragment asker = home.getChildFragmentManager().findFragmentByTag("RxPermissions");
        // The result goes straight to the fragment tagged "RxPermissions", with both location
        // permissions denied.
        asker.onRequestPermissionsResult(42, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TextView location = home.requireView().findViewById(R.id.tvLocation);
        assertEquals("为正常使用,点击更新定位", location.getText().toString());
        // The default is false, so this passes whether the flag was stored as false or never
        // stored.
        assertFalse(SpUtil.getBoolean("PRIVACY_LOCATION", false));

        // After a refusal a tap on the location line offers the app's settings page.
        home.requireView().findViewById(R.id.llLocation).performClick();
        // The tip must be showing straight after the tap, with no wait.
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        tip.getContentView().findViewById(R.id.tvSure).performClick();
        // Unlike the icon test, this intent is started from the main activity, so it is read from
        // main's shadow.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened for this app alone, through a package URI built from the
        // app's own package name.
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertFalse(tip.isShowing());
    }

    /** A route banner (resProperty 3) that the backend publishes with no route does nothing when tapped. */
    @Test
    public void aRouteBannerWithNoRouteDoesNothingWhenTapped() {
        // The published banners are changed before login so that the first home load sees only the
        // edited one; the copy keeps the originals.
        HomeArea home = backend.area(HomeArea.class);
        List<Map<String, Object>> published = new ArrayList<>(home.banners);
        // A copy of the first banner, so the map held in published keeps its resValue.
        Map<String, Object> banner = new LinkedHashMap<>(published.get(0));
        banner.put("resValue", "");
        home.banners.clear();
        home.banners.add(banner);
        // The published banners are restored even if an assertion fails.
        try {
            MainActivity main = login();
            Banner<?, ?> banners = main.homeFragment.requireView().findViewById(R.id.banner);
            waitFor("the banner", () -> banners.getAdapter() != null);
            // Layout makes the ViewPager2 create its page, so it has a child to tap.
            laidOut(banners);
            ((ViewGroup) banners.getViewPager2().getChildAt(0)).getChildAt(0).performClick();
            // Runs anything the tap queued before checking that no other screen was opened.
            shadowOf(Looper.getMainLooper()).idle();
            AppDriver.assertStays(main);
        } finally {
            home.banners.clear();
            home.banners.addAll(published);
        }
    }
}
