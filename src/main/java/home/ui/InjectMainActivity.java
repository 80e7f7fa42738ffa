package home.ui;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.core.BaseActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;

/**
 * Base for MainActivity only: injectMembers casts this to that class.
 */
public abstract class InjectMainActivity extends BaseActivity implements GeneratedComponentManager<Object> {
    public final Object componentLock = new Object();
    /**
     * Volatile plus the locked recheck give exactly one manager per activity, fully built when
     * read.
     */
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
        // Throws ClassCastException if the component does not implement HomeActivityComponent.
        HomeActivityComponent injector = (HomeActivityComponent) generatedComponent();
        UnsafeCasts.unsafeCast(this);
        injector.injectMainMembers((MainActivity) this);
    }

    // The onCreate() override that injects the members.

    @Override public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so fields are set before the base class setup.
        injectMembers();
        super.onCreate(savedInstanceState);
    }

    // Use the provided factory if there is one, otherwise the default one.
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getActivityFactory(this);
      return viewModelFactory != null ? viewModelFactory
        : super.getDefaultViewModelProviderFactory();
    }
  }
