// Stand-in for the Bugly crash-report service client: the service is not reachable here, so
// nothing is reported.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.Map;

public class CrashReport {

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return callback;
        }
    }

    /**
     * Empty in this stub: no crash handler is installed and the strategy's callback is never
     * called, unlike Bugly, which catches and reports crashes.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }
}
