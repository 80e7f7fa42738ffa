/*
 * Wipes local state at two strengths. clearAll empties all preferences, merchant info, cookies,
 * web storage, the app cache and Glide's disk cache. resetSession drops only the session
 * preferences, token, merchant info, cookies and web storage, and keeps the caches.
 */
package app.resource;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;

import app.merchant.info.MerchantInfoManager;

import base.core.AppContext;
import base.util.SessionStore;
import base.util.SpUtil;

import java.io.IOException;

public class AppCleaner {

    public static void clearAll(){
        SpUtil.clearAll();
        // 清除商户信息
        MerchantInfoManager.Companion.getInstance().clearMerchantInfo();
        // 清理 cookies
        clearCookies();

        // A failed cache clear is printed and ignored, so the image cache step still runs.
        try {
            AppContext.getInstance().getCache().clearAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 清理图片缓存
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.bumptech.glide.Glide.get(AppContext.getInstance()).clearDiskCache();
            }
        }).start();

    }

    public static void clearCookies(){
        CookieSyncManager.createInstance(AppContext.getInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, the removals are written out with flush; older versions rely on the
        // CookieSyncManager created above to sync them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        // WebStorage web存储的一些数据
        WebStorage.getInstance().deleteAllData();

    }

    /**
     * 重置商户会话
     */
    public static void resetSession(){
        SpUtil.clearSession();
        SessionStore.token = null;
        // 清除商户信息
        MerchantInfoManager.Companion.getInstance().clearMerchantInfo();
        // 清理 cookies
        clearCookies();
    }

}
