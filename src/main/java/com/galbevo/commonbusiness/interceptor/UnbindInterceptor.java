/*
 * ARouter interceptor that checks merchant binding only for the paths in restrictedPaths and lets
 * every other path through unchanged. For a restricted path it reads the current merchant info
 * held by MerchantInfoManager. It continues only when that info exists and reports isBind true.
 * Otherwise it posts an ObjectHolder carrying 2 on the default EventBus and interrupts the
 * navigation.
 */
package com.galbevo.commonbusiness.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import app.util.holder.ObjectHolder;
import app.merchant.info.MerchantInfoManager;
import com.galbevo.commonbusiness.entity.MerchantInfo;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public final class UnbindInterceptor implements IInterceptor {

    /**
     * 需要拦截的页面
     */
    public String[] restrictedPaths = new String[]{"/trade/quotaRate",
            "/trade/qrcodeGathering",
            "/trade/scanGathering",
            "/machine/actDetail",
            "/trade/discountSwipeCard",
            "/trade/swipeCard",
            "/trade/unionPayQrcode",
    };

    /*
     * 判断是否为需要拦截的Path路径，返回true为需要绑定后才进入，false直接放行
     */
    public final boolean isRestrictedPath(String path) {
        // Exact match against the seven entries; the trailing comma in the array literal adds no
        // empty entry.
        for (String item : restrictedPaths) {
            if (item.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化Init
     *
     * @param context context
     */
    @Override
    public void init(Context context) {

    }

    /**
     * 绑定检查
     *
     * @param postcard 路由对象
     * @param callback 拦截回调
     */
    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {

        String path = postcard != null ? postcard.getPath() : null;
        if (path == null) {
            path = "";
        }
        Logger.d("===kss path:" + path);
        if (isRestrictedPath(path)) {
            // The current value is read synchronously, so if merchant info has not been loaded yet
            // it is null, isBind stays false, and restricted pages are refused until it arrives.
            MerchantInfo mi = MerchantInfoManager.Companion.getLazyInstance().getMerchantInfo().getValue();
            boolean isBind = false;
            if (mi != null) {
                isBind = mi.isBind();
            }
            if (!isBind) {
                // Subscribers receive the event before the interrupt, so any prompt they show does
                // not depend on the callback.
                EventBus.getDefault().post(new ObjectHolder(2));
                if (callback != null) {
                    callback.onInterrupt(null);
                }
            } else {
                if (callback != null) {
                    callback.onContinue(postcard);
                }
            }
        } else {
            if (callback != null) {
                callback.onContinue(postcard);
            }
        }
    }

}
