package app.ui.setting;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

/**
 * Base for SettingFragment only: injectMembers casts this to that class.
 */
public abstract class BaseFragment extends base.ui.BaseFragment implements GeneratedComponentManager<Object> {
    public final Object componentLock = new Object();
    /**
     * Volatile plus the locked recheck give exactly one manager per fragment, fully built when
     * read.
     */
    public volatile FragmentComponentManager componentManager;
    private boolean injected;

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    public final FragmentComponentManager getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    public void injectMembers() {
        // Throws ClassCastException if the component does not implement SettingFragmentComponent.
        SettingFragmentComponent injector = (SettingFragmentComponent) generatedComponent();
        UnsafeCasts.unsafeCast(this);
        injector.injectSettingFragmentMembers((SettingFragment) this);
    }

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so fields are set before the views are made; once per fragment.
        if (!injected) {
            injected = true;
            injectMembers();
        }
        super.onAttach(context);
    }

    // Use the provided factory if there is one, otherwise the default one.
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getFragmentFactory(this);
        return viewModelFactory != null ? viewModelFactory
                : super.getDefaultViewModelProviderFactory();
    }
}
