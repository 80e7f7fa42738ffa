/*
 * Starts two independent libraries: init() configures the QbSdk web engine for a given context,
 * and initCrashReport() registers crash reporting with a callback that adds merchant data.
 * INSTANCE holds no state, so the calls can be made in either order.
 */
package app.main;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import base.core.AppContext;

import java.util.HashMap;
import java.util.Map;

public final class AppSdkInitializer {
    public static final AppSdkInitializer INSTANCE = new AppSdkInitializer();

    public final void init(Context context) {
        Map<String, Object> arrayMap = new HashMap<>();
        // The settings map must reach initTbsSettings before initX5Environment starts the engine,
        // or the engine starts without these options.
        arrayMap.put("use_speedy_classloader", true);
        arrayMap.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(arrayMap);
        QbSdk.setDownloadWithoutWifi(true);
        // X5PreInitCallback ignores both results, so nothing here reacts when engine setup
        // finishes or fails.
        QbSdk.initX5Environment(context, new X5PreInitCallback());
    }

    public final void initCrashReport() {
        // Takes its context from AppContext, not a parameter, so AppContext must be set up before
        // this runs.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(AppContext.Companion.getContext());
        strategy.setCrashHandleCallback(new CrashReportCallback());
        CrashReport.initCrashReport(AppContext.Companion.getContext(), "YOUR_BUGLY_APP_ID", false, strategy);

      }
}
