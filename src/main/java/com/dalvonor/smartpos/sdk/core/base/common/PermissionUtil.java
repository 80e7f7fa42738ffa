/*
 * Checks whether runtime permissions are granted. hasPermission returns true on devices below API
 * 23 and false for an empty permission name or a null context. Otherwise it asks PermissionChecker
 * when the app targets below M and ContextCompat when it targets M or later. hasAnyPermission
 * returns true as soon as one listed permission passes hasPermission.
 */
package com.dalvonor.smartpos.sdk.core.base.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

/**
 * 判断权限工具类
 */
public class PermissionUtil {

    /**
     * 判断是否已授予指定权限
     */
    public static boolean hasPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT < 23) {
            // Runtime permissions only exist from API 23 on
            return true;
        }
        if (TextUtils.isEmpty(permission) || context == null) {
            return false;
        }

        // Apps targeting below M get their permissions at install time, and PermissionChecker also
        // consults app ops, which reflects a permission the user has switched off in settings.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            // Outside an incoming binder call, these calls return this process's own pid and uid.
            int result = PermissionChecker.checkPermission(context, permission, Binder.getCallingPid(), Binder.getCallingUid(),
                    context.getPackageName());
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            int result = ContextCompat.checkSelfPermission(context, permission);
            return result == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 判断是否已授予任一权限
     */
    public static boolean hasAnyPermission(Context context, String... permissions) {
        // An empty argument list leaves isDenied true and returns false. Example: with ("A", "B")
        // where only B is granted, the loop stops at B and the method returns true.
        boolean isDenied = true;
        for (String permission : permissions) {
            if (hasPermission(context, permission)) {
                isDenied = false;
                break;
            }
        }
        return isDenied ? false : true;
    }
}
