package com.galbevo.kuaiqianbiz;

import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.kuaiqianbiz.route.RouteTable;

import app.main.AppSdkInitializer;
import base.core.AppContext;

/**
 * The application: sets up the AppContext holder, the routes and the third-party SDKs.
 */
public class IApplication extends AppContext {

    @Override
    public void onCreate() {
        super.onCreate();
        RouteTable.register();
        ARouter.init(this);
        AppSdkInitializer.INSTANCE.init(this);
        AppSdkInitializer.INSTANCE.initCrashReport();
    }
}
