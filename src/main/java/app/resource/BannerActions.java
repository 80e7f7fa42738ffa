/*
 * Turns taps on configured banners and on the customer-service entry into navigation.
 * Handler.handleClick records an analytics event and routes through ARouter according to the
 * bean's resProperty. openCustomerService gets the service address from AppStaticData, appends
 * login and merchant details, and opens the result in the shared web page route. The static
 * handler field is the instance callers use.
 */
package app.resource;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galbevo.commonbusiness.entity.MerchantInfo;
import com.galbevo.commonbusiness.entity.StaticCommonBean;
import com.umeng.analytics.MobclickAgent;

import app.merchant.info.MerchantInfoManager;

import base.core.AppContext;
import base.util.SpUtil;
import base.util.ToastUtil;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BannerActions {


    public final static  class Handler{

        /**
         * Dispatches on resProperty: 1 opens resValue as a web page, 2 opens the message-detail
         * page with name, value and extendColumn, and 3 treats resValue itself as an ARouter path.
         * Types 1 and 3 return early on an empty value, and any other number only records the
         * analytics event.
         */
        public final void handleClick(StaticCommonBean bean){
            Intrinsics.checkNotNullParameter(bean, "bean");
            MobclickAgent.onEvent(AppContext.Companion.getInstance(),"BannerClick",bean.getRemark());
            switch (bean.getResProperty()){
                case 1:
                    if (TextUtils.isEmpty(bean.getResValue())) return;
                    openWebPage(bean);
                    break;
                case 2:
                    Postcard postcard = ARouter.getInstance().build("/business/msgDetail");
                    postcard.withString("MSG_TITLE", bean.getResName());
                    postcard.withString("MSG_DETAIL", bean.getResValue());
                    postcard.withString("extendColumn", bean.getExtendColumn());
                    postcard.navigation();
                    break;
                case 3:
                    if (TextUtils.isEmpty(bean.getResValue())) return;
                    ARouter.getInstance().build(bean.getResValue()).navigation();
                    break;
            }
        }


        /**
         * handleClick checks for an empty resValue before calling this; direct callers get no such
         * check.
         */
        public final void openWebPage(StaticCommonBean bean){
            Intrinsics.checkNotNullParameter(bean, "bean");
            String url = bean.getResValue();
            Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
            postcard.withString("path", url);
            postcard.withString("title", bean.getResName());
            postcard.withString("extendColumn", bean.getExtendColumn());
            postcard.navigation();
        }



         public void openCustomerService(){
            // The Ref holders let the anonymous callback write values that this method reads after
            // loadStaticResources returns.
            final Ref.ObjectRef<String> serviceUrl = new Ref.ObjectRef<>();
            serviceUrl.element = null;
            final Ref.BooleanRef loaded = new Ref.BooleanRef();
            final Ref.BooleanRef returned = new Ref.BooleanRef();
            StaticResourceLoader.loadStaticResources(new StaticResourceLoader.ResourcesCallback() {
                @Override
                public void onResourcesLoaded(AppStaticData resources) {
                    loaded.element = true;
                    // returned is set only when the load did not finish synchronously. In that
                    // case this later call runs openCustomerService again, which now finds the
                    // resources populated and goes on to navigation.
                    if (returned.element) {
                        Handler.this.openCustomerService();
                        return;
                    }
                    StaticCommonBean bean = resources.getMposService();
                    serviceUrl.element = bean != null ? bean.getResValue() : null;
                }
            });
            // The callback has not run yet, so a cache or network load is in progress; marking the
            // method as returned makes the callback repeat it.
            if (!loaded.element) {
                returned.element = true;
                return;
            }
            if (TextUtils.isEmpty(serviceUrl.element)){
                ToastUtil.show("未找到客服");
                return;
            }
            String userPhoneNum = SpUtil.getString("LOGIN_NAME");
            String merchantNo = SpUtil.getString("MERCHANT_CODE");
            // For a service address U the result is
            // U?source=...&userPhone=P&merchantNo=M&userName=N, where P and M are read from
            // preferences.
            StringBuilder builderUrl = new StringBuilder(serviceUrl.element);
            builderUrl.append("?source=示例收款app");
            builderUrl.append("&userPhone="+userPhoneNum);
            builderUrl.append("&merchantNo="+merchantNo);
            // userName falls back to one fixed label when no merchant info is loaded, and to
            // another when the merchant has no real name.
            if(MerchantInfoManager.Companion.getInstance().getMerchantInfo().getValue()!=null){
                MerchantInfo merchantInfoObj = MerchantInfoManager.Companion.getInstance().getMerchantInfo().getValue();
                String merchantName  = merchantInfoObj.getRealName();
                if(!TextUtils.isEmpty(merchantName)){
                    builderUrl.append("&userName="+merchantName);
                }else {
                    builderUrl.append("&userName="+"未认证商户");
                }
            }else {
                builderUrl.append("&userName="+"商户信息异常");
            }
            Postcard postcard = ARouter.getInstance().build("/business/commonWeb");
            postcard.withString("path", builderUrl.toString());
            postcard.withString("title", "在线客服");
            postcard.withBoolean("isDirect",true);
            postcard.navigation();
        }
    }


    /**
     * Handler keeps no state, so this single instance is shared by all callers.
     */
    final public static Handler handler = new Handler();

}
