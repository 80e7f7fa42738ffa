package com.galbevo.machine;

import static com.galbevo.kuaiqianbiz.AppDriver.backend;
import static com.galbevo.kuaiqianbiz.AppDriver.click;
import static com.galbevo.kuaiqianbiz.AppDriver.clickText;
import static com.galbevo.kuaiqianbiz.AppDriver.next;
import static com.galbevo.kuaiqianbiz.AppDriver.routed;
import static com.galbevo.kuaiqianbiz.AppDriver.scan;
import static com.galbevo.kuaiqianbiz.AppDriver.texts;
import static com.galbevo.kuaiqianbiz.AppDriver.type;
import static com.galbevo.kuaiqianbiz.AppDriver.waitFor;
import static com.galbevo.kuaiqianbiz.AppDriver.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.AppDriver;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.machine.ui.BindSnActivity;
import com.galbevo.machine.ui.ChangeBindSnActivity;
import com.galbevo.machine.ui.MachineActActivity;
import com.galbevo.machine.ui.MachineActDetailActivity;
import com.galbevo.machine.ui.MachineManagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.merchant.info.MerchantInfoManager;
import base.AppConfig;
import standin.backend.BackendServer;
import standin.backend.MachineArea;

/**
 * The device jobs through the real screens against the backend stand-in: binding a device by its
 * typed or scanned SN under a promotion plan, the device manager listing it, changing it for
 * another, and the reward activity list leading to the device's reward detail; a merchant that
 * must open SVIP meets its tip at a collection and after a bind.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest {

    private static final String PASSWORD = "123456";

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppDriver.start();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        AppDriver.resetRouter();
    }

    /** Logs in a merchant of its own with no devices yet, of the brand given. */
    private static MainActivity login(String phone, int brand) {
        if (backend.merchant(phone) == null) {
            backend.addMerchant(new BackendServer.Merchant(phone, PASSWORD, phone, "M" + phone, "李四", brand));
        }
        MainActivity main = AppDriver.login(phone);
        AppDriver.closeNotices();
        return main;
    }

    /** Waits for a popup that shows a text starting with prefix, and returns the popup. */
    private static PopupWindow popupWith(String prefix) {
        Application app = RuntimeEnvironment.getApplication();
        waitFor("a popup with " + prefix, () -> {
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() && find(popup, prefix) != null;
        });
        return shadowOf(app).getLatestPopupWindow();
    }

    private static List<TextView> textViews(View view, List<TextView> found) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static TextView find(PopupWindow popup, String prefix) {
        for (TextView view : textViews(popup.getContentView(), new ArrayList<>())) {
            if (view.getText().toString().startsWith(prefix)) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void bindADeviceThenSeeItManagedAndRewarded() {
        String sn = "MP20260001";
        MainActivity main = login("13800138101", AppConfig.MPOS);
        ARouter.getInstance().build("/machine/manager").navigation(main);
        MachineManagerActivity manager = next(main, MachineManagerActivity.class);

        // J15: the manager's MPOS button opens the bind screen; a typed SN is bound under a plan.
        clickText(manager, "绑定MPOS");
        BindSnActivity bind = routed(BindSnActivity.class);
        click(bind, R.id.tvSumbit);
        waitForToast("请填写sn号");
        type(bind, R.id.tvSn, sn);
        click(bind, R.id.tvSumbit);
        PopupWindow plans = popupWith("激活返现");
        find(plans, "激活返现").performClick();
        PopupWindow success = popupWith("设备" + sn + "绑定成功");
        assertTrue(find(success, "设备" + sn + "绑定成功").getText().toString().contains("激活返现"));
        find(success, "我知道了").performClick();
        routed(MainActivity.class);
        AppDriver.closeNotices();
        // A device bound once is refused the next time, before any plan is offered.
        click(bind, R.id.tvSumbit);
        waitForToast("该设备已被绑定");
        assertFalse(plans.isShowing());

        // J17: the bind told the manager, which now shows the device.
        waitFor("the manager to list the device",
                () -> ((TextView) manager.findViewById(R.id.tvSn)).getText().toString().equals("SN号:" + sn));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.rlHasMachine).getVisibility());
        assertEquals("MPOS", ((TextView) manager.findViewById(R.id.tvPosName)).getText().toString());

        // J18: once the device's trades reach the plan's target it has achieved the reward, and
        // its entry opens its detail.
        backend.area(MachineArea.class).trade(sn, 100_000);
        MachineActActivity acts = Robolectric.buildActivity(MachineActActivity.class).setup().get();
        RecyclerView list = acts.findViewById(R.id.rvList);
        waitFor("the reward list", () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        assertTrue(texts(acts).contains("已达标"));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MachineActDetailActivity detail = next(acts, MachineActDetailActivity.class);
        waitFor("the reward detail", () -> ((TextView) detail.findViewById(R.id.tvSn)).getText().toString().equals(sn));
        assertEquals("已激活", ((TextView) detail.findViewById(R.id.tvActiveStatus)).getText().toString());
    }

    @Test
    public void merchantThatMustOpenSvipMeetsTheTipAtCollectionAndAfterABind() {
        String phone = "13800138103";
        BackendServer.Merchant merchant = new BackendServer.Merchant(phone, PASSWORD, phone, "M" + phone, "王五", AppConfig.MPOS);
        merchant.mandatoryOpenVip = true;
        backend.addMerchant(merchant);
        MainActivity main = login(phone, AppConfig.MPOS);
        waitFor("the merchant info", () -> MerchantInfoManager.Companion.getInstance().merchantData.getValue() != null);

        // The swipe collection is guarded: its tip shows instead, and leads to the SVIP tab.
        main.homeFragment.requireView().findViewById(R.id.llSwipeCard).performClick();
        find(popupWith("开通SVIP"), "开通SVIP").performClick();
        assertEquals(MainActivity.TAB_SVIP, main.currentTab);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // After a bind such a merchant is asked to buy SVIP, which leads to the SVIP tab.
        ARouter.getInstance().build("/machine/manager").navigation(main);
        MachineManagerActivity manager = next(main, MachineManagerActivity.class);
        clickText(manager, "绑定MPOS");
        BindSnActivity bind = routed(BindSnActivity.class);
        type(bind, R.id.tvSn, "MP20260003");
        click(bind, R.id.tvSumbit);
        find(popupWith("激活返现"), "激活返现").performClick();
        PopupWindow buy = popupWith("尊敬的用户，您当前绑定的设备需要开通SVIP");
        find(buy, "立即购买SVIP").performClick();
        assertEquals(MainActivity.TAB_SVIP, routed(MainActivity.class).currentTab);
    }

    @Test
    public void bindAKposByItsScannedSnThenChangeIt() throws Exception {
        String sn = "KP20260001";
        MainActivity main = login("13800138102", AppConfig.KPOS);
        ARouter.getInstance().build("/machine/manager").navigation(main);
        MachineManagerActivity manager = next(main, MachineManagerActivity.class);

        // J15 by scan: the consent, then the camera, then the scan fill the SN.
        clickText(manager, "绑定KPOS");
        BindSnActivity bind = routed(BindSnActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(bind, R.id.imgScan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        scan(bind, sn);
        assertEquals(sn, ((TextView) bind.findViewById(R.id.tvSn)).getText().toString());
        click(bind, R.id.tvSumbit);
        find(popupWith("服务费返还"), "服务费返还").performClick();
        find(popupWith("设备" + sn + "绑定成功"), "我知道了").performClick();
        routed(MainActivity.class);
        waitFor("the manager to list the device",
                () -> ((TextView) manager.findViewById(R.id.tvSn)).getText().toString().equals("SN号:" + sn));
        assertEquals("KPOS", ((TextView) manager.findViewById(R.id.tvPosName)).getText().toString());

        // J16: the manager's change button hands the device shown to the change screen; a scanned
        // SN takes its place.
        clickText(manager, "换绑设备");
        ChangeBindSnActivity change = next(manager, ChangeBindSnActivity.class);
        assertEquals(sn, ((TextView) change.findViewById(R.id.tvOldSn)).getText().toString());
        click(change, R.id.llScan);
        scan(change, "KP20260002");
        clickText(change, "确认换绑");
        waitFor("the change screen to close", change::isFinishing);
        waitFor("the manager to list the new device",
                () -> ((TextView) manager.findViewById(R.id.tvSn)).getText().toString().equals("SN号:KP20260002"));
    }
}
