/*
 * Base activity for SettlementCardActivity that creates its Hilt component on first use and
 * injects the activity's members with it. onCreate calls inject, which casts generatedComponent to
 * SettlementCardComponent. generatedComponent goes through getComponentManager, which builds one
 * ActivityComponentManager under componentLock and returns that same manager on later calls.
 * injectInto then sets the activity's fields, including mAppCache, and the default ViewModel
 * factory comes from Hilt when Hilt provides one.
 */
package app.auth.di.settlement;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.core.BaseActivity;

import com.galbevo.auth.ui.settlement.SettlementCardActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * An activity that injects its members when {@code #onCreate(android.os.Bundle)} is called. This is
 * omitted if {@link #inject()} is overridden.
 *
 */
public abstract class SettlementCardBase extends BaseActivity
        implements GeneratedComponentManager<Object> {

    /**
     * Declared volatile so that the manager published inside the lock is fully visible to threads
     * reading it in the unlocked first check.
     */
    public volatile ActivityComponentManager componentManager;

    public final Object componentLock = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so mAppCache and other injected fields exist before
        // BaseActivity's onCreate and anything it calls.
        inject();
        super.onCreate(savedInstanceState);
    }

    public final ActivityComponentManager getComponentManager() {
        // The first null test skips the lock once the manager exists; the second, inside the lock,
        // stops concurrent callers from creating two.
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Creates the ComponentManager. This method can be overriden if a super class wants to construct
     * a custom ComponentManager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public void inject() {
        SettlementCardComponent component = (SettlementCardComponent) generatedComponent();
        UnsafeCasts.unsafeCast(this);
        component.injectInto((SettlementCardActivity) this);
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory factory = DefaultViewModelFactories.getActivityFactory(this);
        // Only when Hilt supplies no factory does the inherited default factory apply.
        if (factory != null) {
            return factory;
        }
        return super.getDefaultViewModelProviderFactory();
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }
}
