package app.main;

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
 * A single component type implements every per-screen injector interface, so one ActivityInjector
 * can inject any listed activity. Adding a screen means adding its interface here and overriding
 * its inject method in AppComponent's ActivityInjector.
 */
public abstract class BaseActivityComponent implements MerchantCardAuthComponent,
        ModifyCardComponent, SettlementCardComponent, HomeActivityComponent, SettingActivityComponent, ModifyPhoneComponent, SvipActivityComponent,
        ChangeBindSnComponent, QuotaRateActivityInjector, AlipayQrcodeActivityInjector, QrcodeGatheringActivityInjector,
        ScanGatheringActivityInjector, DiscountsSwipeCardActivityInjector, SwipeCardActivityInjector, UnionPayQrcodeActivityInjector,
        UnionPayQrcodeShowActivityInjector, WithdrawActivityInjector, MyRewardActivityInjector, l.a.b.a.a, l.a.b.b.b.a.a_2,
        l.a.b.b.c.e_2.a, l.a.c.a {
}
