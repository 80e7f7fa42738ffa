/*
 * Abstract activity-level component type that merges every per-screen injector interface with
 * Hilt's activity component. AppComponent's ActivityInjector implements all of them, so one object
 * serves each screen listed below.
 */
package app.main;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import app.auth.di.MerchantCardAuthComponent;
import app.auth.di.settlement.ModifyCardComponent;
import app.auth.di.settlement.SettlementCardComponent;
import app.machine.ui.ChangeBindSnComponent;
import app.svip.ui.SvipActivityComponent;
import app.ui.injection.QuotaRateActivityInjector;
import app.ui.injection.gathering.AlipayQrcodeActivityInjector;
import app.ui.injection.gathering.QrcodeGatheringActivityInjector;
import app.ui.injection.gathering.ScanGatheringActivityInjector;
import app.ui.injection.mpos.DiscountsSwipeCardActivityInjector;
import app.ui.injection.mpos.SwipeCardActivityInjector;
import app.ui.injection.mpos.UnionPayQrcodeActivityInjector;
import app.ui.injection.mpos.UnionPayQrcodeShowActivityInjector;
import app.ui.injection.reward.MyRewardActivityInjector;
import app.ui.injection.reward.WithdrawActivityInjector;
import app.ui.security.ModifyPhoneComponent;
import app.ui.setting.SettingActivityComponent;
import home.ui.HomeActivityComponent;

/**
 * Adding a screen means adding its interface to this list and its method to ActivityInjector.
 * FragmentComponentBuilderEntryPoint is how fragments obtain a FragmentBuilder, and
 * ActivityEntryPoint supplies the ViewModel factory set.
 */
public abstract class BaseActivityComponent implements MerchantCardAuthComponent,
        ModifyCardComponent, SettlementCardComponent, HomeActivityComponent, SettingActivityComponent, ModifyPhoneComponent, SvipActivityComponent,
        ChangeBindSnComponent, QuotaRateActivityInjector, AlipayQrcodeActivityInjector, QrcodeGatheringActivityInjector,
        ScanGatheringActivityInjector, DiscountsSwipeCardActivityInjector, SwipeCardActivityInjector, UnionPayQrcodeActivityInjector,
        UnionPayQrcodeShowActivityInjector, WithdrawActivityInjector, MyRewardActivityInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
