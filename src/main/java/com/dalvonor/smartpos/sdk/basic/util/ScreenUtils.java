/*
 * Static helpers for screen size, unit conversion, color lookup, orientation, brightness,
 * screenshots, lock state and wake locks. Width, height and density are cached in static fields on
 * first read and reused afterwards. Rotation or configuration changes therefore do not update
 * them. The other helpers query the system on each call. Only applyDimension, getColor,
 * getDensityLevel and getStatusBarHeight accept a null context; the rest dereference their
 * argument.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

/**
 * 屏幕相关的工具类
 */
public class ScreenUtils {

    /**
     * Zero means not yet measured. The matching getter fills it on first call, and nothing resets
     * it.
     */
    private static int screenWidth;
    private static int screenHeight;
    /**
     * -1 marks density as unread. getDensity reads it again while it stays below 1, so a density
     * under 1 is re-read on every call.
     */
    private static float density = -1;
    private ScreenUtils() {
        /** cannot be instantiated */
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 按指定单位将数值转换为 px
     */
    public static float applyDimension(Context context, int unit, float size) {
        Resources resources;
        if (context == null) {
            // A null context falls back to the system display metrics, e.g. unit DIP with size 16
            // at density 2.0 gives 32 px.
            resources = Resources.getSystem();
        } else {
            resources = context.getResources();
        }
        return TypedValue.applyDimension(unit, size, resources.getDisplayMetrics());
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        // Once cached, a width measured in portrait is still returned after rotating to landscape;
        // the same holds for getScreenHeight.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    /**
     * 获取颜色
     */
    public static int getColor(Context context, int id) {
        if (null == context) return 0;
        // API 23 added the theme-aware overload; older releases use the one-argument form.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getResources().getColor(id, context.getTheme());
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * 屏幕横向
     */
    public static void setLandscape(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * 设置窗口亮度
     *
     * @param activity
     * @param brightness 小于0使用系统的，否则使用设定的
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 屏幕竖直
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 获取画面旋转了多少度
     */
    public static int getRotationDegrees(Activity activity) {
        final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            // Covers ROTATION_0 and any other value the display reports.
            default:
                return 0;
        }
    }

    /**
     * 检测当前画面是否是横向的
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 当前Activity的根View转成Bitmap
     */
    public static Bitmap captureScreen(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // The drawing cache must be enabled and built before getDrawingCache returns the decor
        // view's pixels.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();
        //获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The copy is cropped to the display size before destroyDrawingCache releases the cache it
        // reads from. createBitmap throws if the cache is smaller than the display.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, dm.widthPixels, dm.heightPixels);
        rootView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 检测当前画面是否是竖向的
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 获取当前亮度值
     */
    public static float getBrightness(Activity activity) {
        float brightness = 0.6f;
        ContentResolver cr = activity.getContentResolver();
        try {
            brightness = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
            // The setting runs 0..255, so dividing maps it to 0..1, e.g. 153 gives 0.6. When the
            // setting is missing the 0.6 default stays.
            brightness /= 255;
        } catch (Settings.SettingNotFoundException e) {
            // 读取失败时使用默认亮度
        }
        return brightness;
    }

    /**
     * 获取当前屏幕是否被系统锁定了
     */
    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the keyguard restricts input, that is, while the lock screen is shown.
        return km.inKeyguardRestrictedInputMode();
    }

    public static float getDensity(Context context) {
        if ((ScreenUtils.density < 1)) {
            ScreenUtils.density = context.getResources().getDisplayMetrics().density;
        }
        return ScreenUtils.density;
    }

    public static String getDensityLevel(Context context) {
        if (context == null)
            return "mdpi";
        String density = "mdpi";
        float screen_density = getDensity(context);
        // E.g. density 2.75 falls in 2.0..3.0 and gives xhdpi. The local variable shadows the
        // density field.
        if (screen_density < 1.5f) {
            density = "mdpi";
        } else if (1.5f <= screen_density && screen_density < 2.0f) {
            density = "hdpi";
        } else if (2.0f <= screen_density && screen_density < 3.0f) {
            density = "xhdpi";
        } else if (3.0f <= screen_density) {
            density = "xxhdpi";
        }
        return density;
    }

    /**
     * 返回状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null)
            return 0;
        int statusHeight = 0;
        // Looks up the framework dimen by name at runtime. If none exists the id is 0 and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        return statusHeight;
    }

    /**
     * 让屏幕保持常亮状态
     */
    public static PowerManager.WakeLock acquireScreenWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "MPOS:keepScreenOn");

        // 最多设置半个小时常亮
        wakeLock.acquire(1000 * 60 * 30);
        return wakeLock;
    }
}
