/*
 * Reads the installed package's version name and joins it with AppConfig.environment into the
 * build label that DebugPanel shows.
 */
package base.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import base.AppConfig;
import base.core.AppContext;

public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    public static String getVersionName() {
        try {
            AppContext app = AppContext.getInstance();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            // Returns an empty string when the package has no version name or the lookup fails, so
            // the result is text and never null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String versionName() {
        return getVersionName();
    }

    public static String getBuildInfo() {
        // A version name of 2.1 gives "version 2.1 (release)".
        return "version " + getVersionName() + " (" + AppConfig.environment + ")";
    }
}
