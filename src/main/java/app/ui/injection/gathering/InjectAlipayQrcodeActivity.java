package app.ui.injection.gathering;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import base.core.BaseActivity;
import com.galbevo.trade.ui.gathering.AlipayQrcodeActivity;

/**
 * Base for AlipayQrcodeActivity only: injectMembers casts this to that class.
 */
public abstract class InjectAlipayQrcodeActivity extends BaseActivity implements l.a.c.b<Object> {
    public final Object componentLock = new Object();
    /**
     * Volatile plus the locked recheck give exactly one manager per activity, fully built when
     * read.
     */
    public volatile l.a.b.b.c.a componentManager;

    @Override
    public final Object w() {
        return getComponentManager().w();
    }

    public final l.a.b.b.c.a getComponentManager() {
        if (componentManager == null) {
            synchronized (componentLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public l.a.b.b.c.a createComponentManager() {
        return new l.a.b.b.c.a(this);
    }

    public void injectMembers() {
        // Throws ClassCastException if the component does not implement
        // AlipayQrcodeActivityInjector.
        AlipayQrcodeActivityInjector injector = (AlipayQrcodeActivityInjector) w();
        l.a.c.d_2.a(this);
        injector.inject((AlipayQrcodeActivity) this);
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
      ViewModelProvider.Factory viewModelFactory = l.a.b.b.b.a.a(this);
      return viewModelFactory != null ? viewModelFactory
        : super.getDefaultViewModelProviderFactory();
    }
  }
