package app.svip.ui;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

/**
 * Base for SvipFragment only: injectMembers casts this to that class. The host activity's
 * component builds the fragment component.
 */
public abstract class BaseFragment extends base.ui.BaseFragment implements GeneratedComponentManager<Object> {
    public final Object componentLock = new Object();
    public volatile FragmentComponentManager componentManager;
    private boolean injected = false;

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
        // Once per fragment: a fragment attached again keeps what it got.
        if (!injected) {
            injected = true;
            SvipFragmentComponent injector = (SvipFragmentComponent) generatedComponent();
            injector.injectSvipFragmentMembers(UnsafeCasts.<SvipFragment>unsafeCast(this));
        }
    }

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so fields are set before the fragment's own setup.
        injectMembers();
        super.onAttach(context);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory viewModelFactory = DefaultViewModelFactories.getFragmentFactory(this);
        return viewModelFactory != null ? viewModelFactory : super.getDefaultViewModelProviderFactory();
    }
}
