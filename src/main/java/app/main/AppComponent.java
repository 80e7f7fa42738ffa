/*
 * Builds the app's injection graph as a chain of builders. Builder.build() makes the root;
 * retainedComponentBuilder() yields an ActivityComponent, whose ActivityBuilder must be given an
 * Activity before build() returns an ActivityInjector; that injector's FragmentBuilder likewise
 * needs a Fragment before it returns a FragmentInjector. Injectors fill screen fields through
 * static MembersInjector or module helpers and keep no state beyond the bound Activity or
 * Fragment. The one piece of shared mutable state is the lazily created MerchantInfoManager in the
 * outer instance, which nested injectors reach through AppComponent.this.
 */
package app.main;

import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import androidx.lifecycle.ViewModelProvider;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.galbevo.auth.ui.MerchantCardAuthActivity;
import com.galbevo.auth.ui.settlement.ModifyCardActivity;
import com.galbevo.auth.ui.settlement.SettlementCardActivity;
import com.galbevo.kuaiqianbiz.IApplication;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.kuaiqianbiz.ui.my.MerchantInfoActivity;
import com.galbevo.kuaiqianbiz.ui.security.ModifyPhoneActivity;
import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;
import com.galbevo.machine.ui.ChangeBindSnActivity;
import com.galbevo.trade.ui.QuotaRateActivity;
import com.galbevo.trade.ui.gathering.AlipayQrcodeActivity;
import com.galbevo.trade.ui.gathering.QrcodeGatheringActivity;
import com.galbevo.trade.ui.gathering.ScanGatheringActivity;
import com.galbevo.trade.ui.mpos.DiscountsSwipeCardActivity;
import com.galbevo.trade.ui.mpos.SwipeCardActivity;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeActivity;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeShowActivity;
import com.galbevo.trade.ui.reward.MyRewardActivity;
import com.galbevo.trade.ui.reward.WithdrawActivity;

import app.auth.di.MerchantCardAuthModule;
import app.auth.di.settlement.ModifyCardModule;
import app.auth.di.settlement.SettlementCardModule;
import app.di.provider.ActivityProvides;
import app.di.provider.FragmentProvides;
import app.machine.ui.ChangeBindSnActivityMembersInjector;
import app.merchant.info.MerchantInfoManager;
import app.merchant.inject.MerchantManagerModule;
import app.svip.ui.RenewManageActivityMembersInjector;
import app.svip.ui.SvipFragment;
import app.svip.ui.SvipFragmentMembersInjector;
import app.ui.injection.QuotaRateActivityMembersInjector;
import app.ui.injection.gathering.AlipayQrcodeActivityMembersInjector;
import app.ui.injection.gathering.QrcodeGatheringActivityMembersInjector;
import app.ui.injection.gathering.ScanGatheringActivityMembersInjector;
import app.ui.injection.mpos.DiscountsSwipeCardActivityMembersInjector;
import app.ui.injection.mpos.SwipeCardActivityMembersInjector;
import app.ui.injection.mpos.UnionPayQrcodeActivityMembersInjector;
import app.ui.injection.mpos.UnionPayQrcodeShowActivityMembersInjector;
import app.ui.injection.reward.MyRewardActivityMembersInjector;
import app.ui.injection.reward.WithdrawActivityMembersInjector;
import app.ui.security.ModifyPhoneActivityMembersInjector;
import app.ui.setting.MerchantInfoActivityMembersInjector;
import app.ui.setting.SettingFragment;
import app.ui.setting.SettingFragmentMembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;
import home.ui.HomeFragment;
import home.ui.HomeFragmentMembersInjector;
import home.ui.HomeFragmentModule;
import home.ui.MainActivityMembersInjector;
import home.ui.MainModule;


import java.util.Collections;
import java.util.Set;

/**
 * Root dependency graph. Each activity or fragment gets its own short-lived injector, but every
 * appCache field receives the one MerchantInfoManager held here.
 */
public final class AppComponent extends AppComponentBase {
  /**
   * Holds a MemoizedSentinel until the first request and the MerchantInfoManager afterwards. It is
   * volatile so a thread that reads a non-sentinel value without taking the lock also sees the
   * fully built manager. The sentinel object doubles as the lock.
   */
  private volatile Object merchantInfoManager = new MemoizedSentinel();

  /**
   * Private, so instances come only from Builder.build().
   */
  private AppComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Static accessor that the nested injector classes call with AppComponent.this, so every
   * activity and fragment injector created from one AppComponent gets the same manager; a separate
   * AppComponent would create its own.
   */
  public static MerchantInfoManager getMerchantInfoManager(AppComponent appComponent) {
    return appComponent.getOrCreateMerchantInfoManager();
  }

  @Override
  public void inject(IApplication application) {
  }

  // Creates the merchant manager only once (double-checked locking)
  private MerchantInfoManager getOrCreateMerchantInfoManager() {
    // Reading the volatile field once into a local keeps the fast path, once the manager exists,
    // to a single volatile read with no locking.
    Object local = merchantInfoManager;
    if (local instanceof MemoizedSentinel) {
      // Every thread that still saw the sentinel locks that same sentinel object, because the
      // field holds nothing else until creation finishes.
      synchronized (local) {
        // Re-read under the lock: another thread may have stored the manager while this one
        // waited, and skipping this check would create a second manager.
        local = merchantInfoManager;
        if (local instanceof MemoizedSentinel) {
          local = MerchantManagerModule.provideMerchantManager();
          // If provideMerchantManager re-entered this method and already stored a different
          // instance, Dagger's reentrantCheck throws IllegalStateException rather than silently
          // replacing it.
          DoubleCheck.reentrantCheck(merchantInfoManager, local);
          merchantInfoManager = local;
        }
      }
    }
    // The cast holds because the field only ever contains the sentinel or the value from
    // provideMerchantManager.
    return (MerchantInfoManager) local;
  }

  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Each call returns a new, stateless builder; each build() gives a fresh ActivityComponent
    // that still shares this AppComponent's manager.
    return new ActivityComponentBuilder();
  }

  public static final class Builder {
    private Builder() {
    }

    @Deprecated
    public Builder addModule(ApplicationContextModule module) {
      Preconditions.checkNotNull(module);
      return this;
    }

    /**
     * Each call creates a new AppComponent with its own unset manager field, so code that must
     * share one MerchantInfoManager has to keep and reuse a single built instance.
     */
    public AppComponentBase build() {
      return new AppComponent();
    }
  }

  private final class ActivityComponentBuilder implements ActivityRetainedComponentBuilder {
    @Override
    public ActivityComponentBase build() {
      return new ActivityComponent();
    }
  }

  /**
   * Holds no fields; its only job is to hand out a new ActivityBuilder per request.
   */
  private final class ActivityComponent extends ActivityComponentBase {
    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityBuilder();
    }

    private final class ActivityBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
      /**
       * Stays null until activity() or setActivity() runs; a later call replaces the earlier
       * activity.
       */
      private Activity activity;

      @Override
      public dagger.hilt.android.internal.builders.ActivityComponentBuilder activity(Activity instance) {
        setActivity(instance);
        return this;
      }

      public ActivityBuilder setActivity(Activity instance) {
        Preconditions.checkNotNull(instance);
        this.activity = instance;
        return this;
      }

      @Override
      public BaseActivityComponent build() {
        // Throws IllegalStateException if no activity was bound. The builder keeps its activity,
        // so a repeated build() reuses the last one bound.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityInjector(activity);
      }
    }

    /**
     * Created once per ActivityBuilder.build(). The bound activity is used only to build
     * MainActivity's module; every other screen receives just the shared manager.
     */
    private final class ActivityInjector extends BaseActivityComponent {
      private final Activity activity;

      private ActivityInjector(Activity activityParam) {
        this.activity=activityParam;
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentBuilder();
      }

      /**
       * Converts the bound Activity through ActivityProvides, so MainModule wraps the activity
       * given to the builder, not the instance later passed to injectMainActivity.
       */
      private MainActivity getMainActivity() {
        return ActivityProvides.provideMainActivity(activity);
      }

      /**
       * A new MainModule is built on every call and never cached, so injecting the same activity
       * twice gives it two different modules.
       */
      private MainModule createMainModule() {
        return new MainModule(getMainActivity());
      }

      /**
       * Sets the module first and the manager second; both writes go onto the passed instance,
       * while the module itself wraps the builder's activity.
       */
      private MainActivity injectMainActivity(MainActivity instance) {
        MainActivityMembersInjector.injectModule(instance, createMainModule());
        MainActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      /**
       * Uses MerchantCardAuthModule's static helper instead of a MembersInjector, but still passes
       * the one shared manager.
       */
      private MerchantCardAuthActivity injectMerchantCardAuthActivity(MerchantCardAuthActivity instance) {
        MerchantCardAuthModule.injectMerchantInfoManager(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private ModifyCardActivity injectModifyCardActivity(ModifyCardActivity instance) {
        ModifyCardModule.injectMerchantInfoManager(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      /**
       * This and each screen below follow one pattern: a single static call that stores the shared
       * manager into the activity, with no use of the bound activity.
       */
      private SettlementCardActivity injectSettlementCardActivity(SettlementCardActivity instance) {
        SettlementCardModule.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private MerchantInfoActivity injectMerchantInfoActivity(MerchantInfoActivity instance) {
        MerchantInfoActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private ModifyPhoneActivity injectModifyPhoneActivity(ModifyPhoneActivity instance) {
        ModifyPhoneActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private RenewManageActivity injectRenewManageActivity(RenewManageActivity instance) {
        RenewManageActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private AlipayQrcodeActivity injectAlipayQrcodeActivity(AlipayQrcodeActivity instance) {
        AlipayQrcodeActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private ChangeBindSnActivity injectChangeBindSnActivity(ChangeBindSnActivity instance) {
        ChangeBindSnActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private QuotaRateActivity injectQuotaRateActivity(QuotaRateActivity instance) {
        QuotaRateActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private DiscountsSwipeCardActivity injectDiscountsSwipeCardActivity(DiscountsSwipeCardActivity instance) {
        DiscountsSwipeCardActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private QrcodeGatheringActivity injectQrcodeGatheringActivity(QrcodeGatheringActivity instance) {
        QrcodeGatheringActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private ScanGatheringActivity injectScanGatheringActivity(ScanGatheringActivity instance) {
        ScanGatheringActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private UnionPayQrcodeActivity injectUnionPayQrcodeActivity(UnionPayQrcodeActivity instance) {
        UnionPayQrcodeActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private SwipeCardActivity injectSwipeCardActivity(SwipeCardActivity instance) {
        SwipeCardActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private UnionPayQrcodeShowActivity injectUnionPayQrcodeShowActivity(UnionPayQrcodeShowActivity instance) {
        UnionPayQrcodeShowActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private WithdrawActivity injectWithdrawActivity(WithdrawActivity instance) {
        WithdrawActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      private MyRewardActivity injectMyRewardActivity(MyRewardActivity instance) {
        MyRewardActivityMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
        return instance;
      }

      /**
       * Each public method here simply forwards to its private injector; the interface, not this
       * class, decides the method name each screen calls.
       */
      @Override
      public void injectMainMembers(MainActivity activity) {
        injectMainActivity(activity);
      }

      @Override
      public void injectInto(MerchantCardAuthActivity activity) {
        injectMerchantCardAuthActivity(activity);
      }

      @Override
      public void injectInto(ModifyCardActivity activity) {
        injectModifyCardActivity(activity);
      }

      @Override
      public void injectInto(SettlementCardActivity activity) {
        injectSettlementCardActivity(activity);
      }

      @Override
      public void injectMerchantInfoMembers(MerchantInfoActivity activity) {
        injectMerchantInfoActivity(activity);
      }

      @Override
      public void injectModifyPhoneMembers(ModifyPhoneActivity activity) {
        injectModifyPhoneActivity(activity);
      }

      @Override
      public void injectRenewManageMembers(RenewManageActivity activity) {
        injectRenewManageActivity(activity);
      }

      @Override
      public void injectChangeBindSnMembers(ChangeBindSnActivity activity) {
        injectChangeBindSnActivity(activity);
      }

      /**
       * The inject overloads are resolved at compile time from the argument's declared type, so a
       * caller holding only an Activity reference cannot reach them and must pass the concrete
       * screen type.
       */
      @Override
      public void inject(QuotaRateActivity activity) {
        injectQuotaRateActivity(activity);
      }

      @Override
      public void inject(AlipayQrcodeActivity activity) {
        injectAlipayQrcodeActivity(activity);
      }

      @Override
      public void inject(DiscountsSwipeCardActivity activity) {
        injectDiscountsSwipeCardActivity(activity);
      }

      @Override
      public void inject(QrcodeGatheringActivity activity) {
        injectQrcodeGatheringActivity(activity);
      }

      @Override
      public void inject(ScanGatheringActivity activity) {
        injectScanGatheringActivity(activity);
      }

      @Override
      public void inject(UnionPayQrcodeActivity activity) {
        injectUnionPayQrcodeActivity(activity);
      }

      @Override
      public void inject(SwipeCardActivity activity) {
        injectSwipeCardActivity(activity);
      }

      @Override
      public void inject(UnionPayQrcodeShowActivity activity) {
        injectUnionPayQrcodeShowActivity(activity);
      }

      @Override
      public void inject(WithdrawActivity activity) {
        injectWithdrawActivity(activity);
      }

      @Override
      public void inject(MyRewardActivity activity) {
        injectMyRewardActivity(activity);
      }

      @Override
      public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
        // Contributes no ViewModel factories; the set is empty and immutable.
        return Collections.<ViewModelProvider.Factory>emptySet();
      }

      private final class FragmentBuilder implements FragmentComponentBuilder {
        /**
         * Null until fragment() or setFragment() is called; null arguments are rejected with
         * NullPointerException.
         */
        private Fragment fragment;

        @Override
        public FragmentComponentBuilder fragment(Fragment instance) {
          setFragment(instance);
          return this;
        }

        public FragmentBuilder setFragment(Fragment instance) {
          Preconditions.checkNotNull(instance);
          this.fragment = instance;
          return this;
        }

        @Override
        public FragmentComponentBase build() {
          // Throws IllegalStateException when no fragment was bound; the builder keeps its
          // fragment, so calling build() again creates another injector for that same fragment.
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentInjector(fragment);
        }
      }

      /**
       * Lives inside an ActivityInjector, so AppComponent.this still resolves to the outer root
       * and fragments get the same manager as activities.
       */
      private final class FragmentInjector extends FragmentComponentBase {
        private final Fragment fragment;

        @Override
        public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
          return Collections.<ViewModelProvider.Factory>emptySet();
        }

        private HomeFragment getHomeFragment() {
          // Converts the bound Fragment through FragmentProvides; HomeFragmentModule wraps this
          // result, not the instance handed to injectHomeFragment.
          return FragmentProvides.provideHomeFragment(fragment);
        }

        private HomeFragmentModule createFragmentModule() {
          // Built anew on every call, so each HomeFragment injection receives a fresh module.
          return new HomeFragmentModule(getHomeFragment());
        }

        private FragmentInjector(Fragment fragmentParam) {
        this.fragment=fragmentParam;
        }

        private HomeFragment injectHomeFragment(HomeFragment instance) {
          // Presenter module first, then the shared manager; SettingFragment and SvipFragment
          // below receive only the manager.
          HomeFragmentMembersInjector.injectPresenter(instance, createFragmentModule());
          HomeFragmentMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
          return instance;
        }

        private SettingFragment injectSettingFragment(SettingFragment instance) {
          SettingFragmentMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
          return instance;
        }

        private SvipFragment injectSvipFragment(SvipFragment instance) {
          SvipFragmentMembersInjector.injectAppCache(instance, AppComponent.getMerchantInfoManager(AppComponent.this));
          return instance;
        }

        @Override
        public void injectHomeFragmentMembers(HomeFragment homeFragment) {
          injectHomeFragment(homeFragment);
        }

        @Override
        public void injectSettingFragmentMembers(SettingFragment settingFragment) {
          injectSettingFragment(settingFragment);
        }

        @Override
        public void injectSvipFragmentMembers(SvipFragment svipFragment) {
          injectSvipFragment(svipFragment);
        }
      }
    }
  }
}
