/*
 * Registers five route groups, three interceptors and ARouter's own API tables with ARouter's
 * LogisticsCenter, then serves them when ARouter asks. Root names each group, and ARouter loads a
 * group's table of paths to screens when a path of that group is first used. Interceptors gives
 * the interceptors by priority. register must run before ARouter.init, as IApplication does, and
 * each route is built by activity, which derives the group from the path.
 */
package com.galbevo.kuaiqianbiz.route;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.alibaba.android.arouter.facade.template.IInterceptorGroup;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.galbevo.commonbusiness.interceptor.AuthInterceptor;
import com.galbevo.commonbusiness.interceptor.UnbindInterceptor;
import com.galbevo.commonbusiness.interceptor.VipInterceptor;
import com.galbevo.auth.ui.MerchantCardAuthActivity;
import com.galbevo.auth.ui.bindcard.BindSignListActivity;
import com.galbevo.auth.ui.settlement.ModifyTipActivity;
import com.galbevo.auth.ui.settlement.SettlementCardActivity;
import com.galbevo.auth.ui.unfreeze.UnfreezeAccountActivity;
import com.galbevo.commonbusiness.ui.CommonWebActivity;
import com.galbevo.commonbusiness.ui.MsgDetailActivity;
import com.galbevo.commonbusiness.ui.ScanActivity;
import com.galbevo.kuaiqianbiz.ui.login.CodeLoginActivity;
import com.galbevo.kuaiqianbiz.ui.login.ForgetActivity;
import com.galbevo.kuaiqianbiz.ui.login.LoginActivity;
import com.galbevo.kuaiqianbiz.ui.main.MainActivity;
import com.galbevo.machine.ui.BindSnActivity;
import com.galbevo.machine.ui.MachineActDetailActivity;
import com.galbevo.machine.ui.MachineManagerActivity;
import com.galbevo.trade.ui.QuotaRateActivity;
import com.galbevo.trade.ui.account.AccountBookActivity;
import com.galbevo.trade.ui.account.TradeDetailActivity;
import com.galbevo.trade.ui.gathering.QrcodeGatheringActivity;
import com.galbevo.trade.ui.gathering.ScanGatheringActivity;
import com.galbevo.trade.ui.mpos.DiscountsSwipeCardActivity;
import com.galbevo.trade.ui.mpos.SwipeCardActivity;
import com.galbevo.trade.ui.mpos.UnionPayQrcodeActivity;
import com.galbevo.trade.ui.reward.MyRewardActivity;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * The route table: the screens in the build by path, and the route interceptors. ARouter finds
 * such tables by scanning the installed dex files, which a JVM host has none of; so the start code
 * registers them (with ARouter's own service tables) the way ARouter's register plugin does,
 * before ARouter.init.
 */
public final class RouteTable {

    /**
     * These tables are fed to LogisticsCenter.register one at a time: two generated for ARouter's
     * API module, then this class's Root and Interceptors. They are named by class so they go
     * through the same path as ARouter's own tables.
     */
    private static final String[] TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            Root.class.getName(),
            Interceptors.class.getName(),
    };

    private RouteTable() {
    }

    public static void register() {
        try {
            // register is looked up as a declared method and made accessible, then invoked with a
            // null target because it is static.
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : TABLES) {
                register.invoke(null, table);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as ARouter lacking that method, becomes an unchecked
            // exception, so start-up in IApplication.onCreate stops rather than running without
            // routes.
            throw new IllegalStateException("cannot register routes", e);
        }
    }

    public static final class Root implements IRouteRoot {
        @Override
        public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
            // Each key is a group name and must equal the first path segment of its routes, as
            // activity derives it; otherwise ARouter will not find the group.
            routes.put("app", AppGroup.class);
            routes.put("trade", TradeGroup.class);
            routes.put("auth", AuthGroup.class);
            routes.put("machine", MachineGroup.class);
            routes.put("business", BusinessGroup.class);
        }
    }

    public static final class AppGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/app/main", activity(MainActivity.class, "/app/main"));
            atlas.put("/app/login", activity(LoginActivity.class, "/app/login"));
            atlas.put("/app/codeLogin", activity(CodeLoginActivity.class, "/app/codeLogin"));
            atlas.put("/app/forgetPwd", activity(ForgetActivity.class, "/app/forgetPwd"));
            // In every entry, the atlas key and the path given to activity are the same string; a
            // mismatch would file a screen under one path and label it with another.
            atlas.put("/app/merchantInfo", activity(com.galbevo.kuaiqianbiz.ui.my.MerchantInfoActivity.class, "/app/merchantInfo"));
        }
    }

    public static final class TradeGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/trade/quotaRate", activity(QuotaRateActivity.class, "/trade/quotaRate"));
            atlas.put("/trade/qrcodeGathering", activity(QrcodeGatheringActivity.class, "/trade/qrcodeGathering"));
            atlas.put("/trade/scanGathering", activity(ScanGatheringActivity.class, "/trade/scanGathering"));
            atlas.put("/trade/swipeCard", activity(SwipeCardActivity.class, "/trade/swipeCard"));
            atlas.put("/trade/discountSwipeCard", activity(DiscountsSwipeCardActivity.class, "/trade/discountSwipeCard"));
            atlas.put("/trade/unionPayQrcode", activity(UnionPayQrcodeActivity.class, "/trade/unionPayQrcode"));
            atlas.put("/trade/reward", activity(MyRewardActivity.class, "/trade/reward"));
            atlas.put("/trade/accountBook", activity(AccountBookActivity.class, "/trade/accountBook"));
            atlas.put("/trade/tradeDetail", activity(TradeDetailActivity.class, "/trade/tradeDetail"));
        }
    }

    public static final class AuthGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/auth/settlementCard", activity(SettlementCardActivity.class, "/auth/settlementCard"));
            atlas.put("/auth/modifyCardTip", activity(ModifyTipActivity.class, "/auth/modifyCardTip"));
            atlas.put("/auth/magneticCard", activity(MerchantCardAuthActivity.class, "/auth/magneticCard"));
            // A path with more segments still belongs to the group of its first segment, so
            // /auth/bind/list falls in auth.
            atlas.put("/auth/bind/list", activity(BindSignListActivity.class, "/auth/bind/list"));
            atlas.put("/auth/unfreezeAccount", activity(UnfreezeAccountActivity.class, "/auth/unfreezeAccount"));
        }
    }

    public static final class MachineGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/machine/manager", activity(MachineManagerActivity.class, "/machine/manager"));
            atlas.put("/machine/actDetail", activity(MachineActDetailActivity.class, "/machine/actDetail"));
            atlas.put("/machine/bindSn", activity(BindSnActivity.class, "/machine/bindSn"));
        }
    }

    public static final class BusinessGroup implements IRouteGroup {
        @Override
        public void loadInto(Map<String, RouteMeta> atlas) {
            atlas.put("/business/commonWeb", activity(CommonWebActivity.class, "/business/commonWeb"));
            atlas.put("/business/msgDetail", activity(MsgDetailActivity.class, "/business/msgDetail"));
            atlas.put("/business/scan", activity(ScanActivity.class, "/business/scan"));
        }
    }

    /**
     * This table goes through the same TABLES list as Root, so ARouter knows the interceptors
     * before init.
     */
    public static final class Interceptors implements IInterceptorGroup {
        @Override
        public void loadInto(Map<Integer, Class<? extends IInterceptor>> interceptors) {
            // Keys are the interceptors' priorities, by which ARouter orders them, so
            // AuthInterceptor runs first and VipInterceptor last.
            interceptors.put(1, AuthInterceptor.class);
            interceptors.put(2, UnbindInterceptor.class);
            interceptors.put(3, VipInterceptor.class);
        }
    }

    /**
     * Builds an activity route whose group is the text between the first two slashes: for
     * /trade/tradeDetail, indexOf('/', 1) is 6, giving trade. A path with no second slash makes
     * indexOf return -1, and substring then throws. Every route gets no parameter types, priority
     * -1 and the same extra value.
     */
    private static RouteMeta activity(Class<?> screen, String path) {
        return RouteMeta.build(RouteType.ACTIVITY, screen, path, path.substring(1, path.indexOf('/', 1)), null, -1,
                Integer.MIN_VALUE);
    }
}
