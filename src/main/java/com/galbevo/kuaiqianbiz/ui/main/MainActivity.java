/*
 * Keeps three tab fragments in one container and reacts to app-wide EventBus posts. onCreate
 * builds the fragments and tab labels and commits the first tab. Only after that does it register
 * with EventBus and then either hand over to login or ask the merchant cache for data. selectTab
 * is the one path for switching tabs, and clicks, openSvipPage and ObjectHolder type 1 all go
 * through it. onNewIntent lets a running instance take new extras, and the EventBus registration
 * made in onCreate is undone in onDestroy.
 */
package com.galbevo.kuaiqianbiz.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.merchant.info.MerchantInfoManager;
import app.svip.ui.SvipFragment;
import app.ui.setting.SettingFragment;
import app.util.holder.ObjectHolder;
import base.util.SpUtil;
import home.ui.HomeFragment;
import app.ui.injection.InjectActivity;
import home.ui.HomeActivityComponent;
import home.ui.MainModule;
import svip.popup.BindPopup;
import svip.popup.BindPosPopup;
import svip.popup.CompleteInfoPopup;
import svip.popup.OpenVipTipPopup;

/**
 * The main screen (/app/main): the home, SVIP and mine tabs, and the prompts the app posts on
 * EventBus (ObjectHolder 1 open a tab, 2 bind a device, 3 open SVIP, 4 complete the merchant
 * information, 5 session ended, 20 SVIP opened; the Integer 5 of an expired session). Opened with
 * type 1 (after a logout) it hands over to the login screen; with toPage 1 it shows the SVIP tab.
 */
public class MainActivity extends InjectActivity {

    /**
     * The component handed in must be a HomeActivityComponent, or the cast throws
     * ClassCastException. mAppCache is never assigned in this class, yet onCreate calls it.
     */
    @Override
    protected void injectMembers(Object component) {
        ((HomeActivityComponent) component).injectMainMembers(this);
    }

    public static final int TAB_HOME = 0;
    public static final int TAB_SVIP = 1;
    public static final int TAB_MINE = 2;

    public boolean isOpenVip;
    public int type;
    /**
     * -1 means no tab has been chosen yet; the first selectTab in onCreate replaces it.
     */
    public int currentTab = -1;
    public Fragment homeFragment;
    public MerchantInfoManager mAppCache;
    public MainModule mModule;
    private TextView[] tabs;
    private Fragment[] tabFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeFragment = HomeFragment.Companion.createInstance();
        // The order must match TAB_HOME, TAB_SVIP and TAB_MINE and the tabs array, because
        // selectTab uses one index i for both the label and its fragment.
        tabFragments = new Fragment[]{homeFragment, SvipFragment.Factory.create(), SettingFragment.Companion.newInstance()};
        isOpenVip = getIntent().getBooleanExtra("isOpenVip", false);
        type = getIntent().getIntExtra("type", 0);
        tabs = new TextView[]{findViewById(R.id.tvTabHome), findViewById(R.id.tvTabSvip), findViewById(R.id.tvTabMine)};
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i;
            tabs[i].setOnClickListener(v -> selectTab(tab));
        }
        // Only toPage 1 opens the SVIP tab; 0, a missing extra or any other value such as 2 opens
        // home.
        selectTab(getIntent().getIntExtra("toPage", 0) == 1 ? TAB_SVIP : TAB_HOME);
        // onDestroy unregisters this again. The early return for type 1 still passes through
        // finish and therefore onDestroy, so the registration is undone there too.
        EventBus.getDefault().register(this);
        // After a logout the merchant info is not fetched. The home tab has already been committed
        // before the screen finishes.
        if (type == 1) {
            toLogin();
            return;
        }
        mAppCache.getMerchantInfo();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The current flag is the default, so a new intent without isOpenVip keeps the old value,
        // while type falls back to 0 on each new intent.
        isOpenVip = intent.getBooleanExtra("isOpenVip", isOpenVip);
        type = intent.getIntExtra("type", 0);
        // toPage is looked at only when the new intent is not a logout hand-over.
        if (type == 1) {
            toLogin();
        } else if (intent.getIntExtra("toPage", 0) == 1) {
            openSvipPage();
        }
    }

    private void toLogin() {
        // finish follows the navigation, so going back from login does not return to this screen.
        ARouter.getInstance().build("/app/login").withInt("type", 1).navigation(this);
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void selectTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == tab);
            tabs[i].setTextColor(getResources().getColor(i == tab ? R.color.main_color : R.color.color_333333));
        }
        // A tab's fragment is added the first time it is selected, and hidden while another tab shows.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == tab) {
                if (tabFragments[i].isAdded()) {
                    transaction.show(tabFragments[i]);
                } else {
                    transaction.add(R.id.flContent, tabFragments[i]);
                }
            } else if (tabFragments[i].isAdded()) {
                transaction.hide(tabFragments[i]);
            }
        }
        // Committing now makes isAdded() true before the next selectTab, so a quick second switch
        // shows the fragment instead of adding it twice. Allowing state loss keeps a switch posted
        // by an event from throwing IllegalStateException after onSaveInstanceState.
        transaction.commitNowAllowingStateLoss();
    }

    public void openSvipPage() {
        selectTab(TAB_SVIP);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHolder(ObjectHolder holder) {
        switch (holder.type) {
            case 1:
                // The data must equal the Integer 1 exactly; a Long 1, a String "1" or null opens
                // home instead.
                selectTab(Integer.valueOf(1).equals(holder.getData()) ? TAB_SVIP : TAB_HOME);
                break;
            case 2:
                // Product kind 2000 gets the POS bind popup; any other kind, including a missing
                // key read as 0, gets the general one.
                if (SpUtil.getInt("USER_PRODUCT_KIND", 0) == 2000) {
                    new BindPosPopup(this).showPopupWindow();
                } else {
                    new BindPopup(this).showPopupWindow();
                }
                break;
            case 3:
                new OpenVipTipPopup(this).showPopupWindow();
                break;
            case 4:
                showCompleteInfo();
                break;
            case 5:
                finish();
                break;
            case 20:
                // Type 20 forces a fresh request of the merchant info, since opening SVIP changes
                // it, rather than the getMerchantInfo read made in onCreate.
                mAppCache.requestMerchantInfo();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCode(Integer code) {
        // Any other code is ignored; code is unboxed here and compared by value.
        if (code == 5) {
            finish();
        }
    }

    /**
     * Both buttons dismiss the popup, and the confirm button first routes to /auth/main. The
     * lambdas return Unit because the setters take Kotlin function types.
     */
    private void showCompleteInfo() {
        final CompleteInfoPopup popup = new CompleteInfoPopup(this);
        popup.setMessage("您还未完成商户认证")
                .setTips("完成认证后即可使用全部功能")
                .setCloseButton("稍后再说", () -> {
                    popup.dismiss();
                    return kotlin.Unit.INSTANCE;
                })
                .setCompleteButton("去认证", () -> {
                    ARouter.getInstance().build("/auth/main").navigation();
                    popup.dismiss();
                    return kotlin.Unit.INSTANCE;
                });
        popup.showPopupWindow();
    }
}
