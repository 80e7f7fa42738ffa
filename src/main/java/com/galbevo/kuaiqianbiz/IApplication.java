package com.galbevo.kuaiqianbiz;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.galbevo.kuaiqianbiz.route.RouteTable;

import app.main.AppComponent;
import app.main.AppInjector;
import app.main.AppSdkInitializer;
import base.core.AppContext;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

/**
 * The application: holds the app's component (built once, on first use; the screens' component
 * managers reach it through generatedComponent()), sets up the AppContext holder, the routes, the
 * third-party SDKs and the payment SDK's environment.
 */
public class IApplication extends AppContext implements GeneratedComponentManager<Object> {

    private final ApplicationComponentManager componentManager =
            new ApplicationComponentManager(() -> AppComponent.builder().build());

    @Override
    public final Object generatedComponent() {
        return componentManager.generatedComponent();
    }

    @Override
    public void onCreate() {
        ((AppInjector) generatedComponent()).inject(this);
        super.onCreate();
        RouteTable.register();
        ARouter.init(this);
        AppSdkInitializer.INSTANCE.init(this);
        AppSdkInitializer.INSTANCE.initCrashReport();
        PaymentFacade.getInstance().initSdk(this);
    }
}
