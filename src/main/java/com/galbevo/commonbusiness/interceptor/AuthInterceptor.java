/*
 * ARouter navigation interceptor that lets a route through only if its path is in publicPaths or
 * the stored merchant status is 400. A blocked route causes an ObjectHolder carrying 4 to be
 * posted on the default EventBus, and then the chain is interrupted. A missing postcard or path
 * becomes the empty string, which matches no public entry, so it gets the status check.
 */
package com.galbevo.commonbusiness.interceptor;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import base.util.SpUtil;
import app.util.holder.ObjectHolder;

import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

public final class AuthInterceptor implements IInterceptor {

    /**
     * 不需要拦截的公共页面
     */
    public String[] publicPaths = new String[]{"/app/login",
            "/app/codeLogin",
            "/app/main",
            "/app/register",
            "/app/forgetPwd",
            "/face/verify",
            "/auth/main",
            "/business/commonWeb"};

    /*
     * 判断需要认证的Path路径，返回true为需要认证通过后才进入，false不需要认证
     */
    public final boolean isProtectedPath(String path) {
        // Exact, case-sensitive comparison against each entry, so a public path with a query
        // suffix or trailing slash still counts as protected.
        for (String item : publicPaths) {
            if (item.equals(path)) {
                return false;
            }
        }
        return true;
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
     * 认证检查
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
        if (isProtectedPath(path)) {
            // 商户状态为400时放行，否则拦截
            if (SpUtil.getInt("MERCHANT_STATUS", 0) != 400) {
                // SpUtil falls back to 0 when no status has been stored, so a merchant with no
                // saved status is blocked; subscribers get the event before the interrupt is
                // signalled.
                EventBus.getDefault().post(new ObjectHolder(4));
                // With a null callback neither continue nor interrupt is reported, and only the
                // event is posted.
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
