package app.ui.injection;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.core.BaseActivity;

/**
 * Base of the screens written for AppComponent's injectors: each casts the component to its own
 * injector interface in injectMembers.
 */
public abstract class InjectActivity extends BaseActivity implements GeneratedComponentManager<Object> {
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
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    /** Throws ClassCastException if the component does not implement the screen's injector. */
    protected abstract void injectMembers(Object component);

    @Override public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so fields are set before the base class setup.
        injectMembers(generatedComponent());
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
