package app.ui.injection;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import android.content.Context;

import androidx.lifecycle.ViewModelProvider;

import base.ui.BaseFragment;

/**
 * Base of the tab fragments' injecting bases: each casts the component that the host activity's
 * component builds to its own injector interface in injectMembers.
 */
public abstract class InjectFragment extends BaseFragment implements GeneratedComponentManager<Object> {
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
                    componentManager = new FragmentComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    /** Throws ClassCastException if the component does not implement the fragment's injector. */
    protected abstract void injectMembers(Object component);

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach so fields are set before the views are made; once per fragment.
        if (!injected) {
            injected = true;
            injectMembers(generatedComponent());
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
