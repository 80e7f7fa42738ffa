package app.svip.ui;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.core.BaseActivity;
import com.galbevo.kuaiqianbiz.ui.vip.RenewManageActivity;

/**
 * Base for RenewManageActivity only: injectMembers casts this to that class.
 */
public abstract class InjectRenewManageActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    public final Object componentLock = new Object();
    public volatile ActivityComponentManager componentManager;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final ActivityComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void injectMembers() {
        SvipActivityComponent injector = (SvipActivityComponent) generatedComponent();
        injector.injectRenewManageMembers(UnsafeCasts.<RenewManageActivity>unsafeCast(this));
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so fields are set before the base class setup.
        injectMembers();
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getActivityFactory(this);
      return viewModelFactory != null ? viewModelFactory
        : super.getDefaultViewModelProviderFactory();
    }
}
