/*
 * ARouter interceptor that applies a VIP rule only to the paths in restrictedPaths, the same list
 * UnbindInterceptor uses minus "/machine/actDetail". For those paths it reads the current merchant
 * info from MerchantInfoManager. Navigation is interrupted, with an ObjectHolder carrying 3 posted
 * on the default EventBus, only when the merchant has no VIP history and VIP opening is flagged as
 * mandatory. Every other combination continues, including when no merchant info is loaded.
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

public final class VipInterceptor implements IInterceptor {

    /**
     * 需要拦截的页面
     */
    public String[] restrictedPaths = new String[]{"/trade/quotaRate",
            "/trade/qrcodeGathering",
            "/trade/scanGathering",
            "/trade/discountSwipeCard",
            "/trade/swipeCard",
            "/trade/unionPayQrcode",
    };

    /*
     * 判断是否为需要拦截的Path路径，返回true为需要检查VIP，false直接放行
     */
    public final boolean isRestrictedPath(String path) {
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
     * VIP检查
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
            MerchantInfo mi = MerchantInfoManager.Companion.getLazyInstance().getMerchantInfo().getValue();
            // Both flags default to false, and each nullable Boolean is collapsed here, so a null
            // field never unboxes into a NullPointerException.
            boolean isOpenVip = false, isHistoryOpenVip = false;
            if (mi != null) {
                Boolean mandatoryOpenVip = mi.isMandatoryOpenVip();
                isOpenVip = mandatoryOpenVip != null ? mandatoryOpenVip : false;
                Boolean historyOpenVip = mi.isHistoryOpenVip();
                isHistoryOpenVip = historyOpenVip != null ? historyOpenVip : false;
            }
            // Trace: history false and mandatory true gives an interrupt; history true continues
            // whatever the mandatory flag says; both false continues; null merchant info leaves
            // both false and continues. This is the opposite of UnbindInterceptor, which blocks
            // when info is missing.
            if (!isHistoryOpenVip) {
                if (isOpenVip) {
                    EventBus.getDefault().post(new ObjectHolder(3));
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
        } else {
            if (callback != null) {
                callback.onContinue(postcard);
            }
        }
    }

}
