package com.galbevo.kuaiqianbiz;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dalvonor.smartpos.sdk.core.payment.PaymentFacade;
import com.galbevo.kuaiqianbiz.route.RouteTable;

import app.main.AppSdkInitializer;
import base.core.AppContext;

/**
 * The application: sets up the AppContext holder, the routes, the third-party SDKs and the payment
 * SDK's environment.
 */
public class IApplication extends AppContext {

    @Override
    public void onCreate() {
        super.onCreate();
        RouteTable.register();
        ARouter.init(this);
        AppSdkInitializer.INSTANCE.init(this);
        AppSdkInitializer.INSTANCE.initCrashReport();
        PaymentFacade.getInstance().initSdk(this);
    }
}
