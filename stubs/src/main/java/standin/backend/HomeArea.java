// Part of the backend stand-in (see BackendServer): what the backend publishes to the app's home
// tab, the same for every merchant: the banners, the feature icons and the system notices.
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class HomeArea implements BackendServer.Area {

    /** Icon types of the app: 1 account book, 2 devices, 3 quota and rates, 5 merchant info, 6 card signing. */
    public static final int ICON_ACCOUNT_BOOK = 1;
    public static final int ICON_MACHINE = 2;
    public static final int ICON_QUOTA_RATE = 3;
    public static final int ICON_MERCHANT_INFO = 5;
    public static final int ICON_BIND_CARD = 6;

    public final List<Map<String, Object>> banners = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> icons = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> notices = new CopyOnWriteArrayList<>();

    public HomeArea() {
        // A banner of resProperty 3 carries the route it opens.
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("resKey", "APP_HOME_BANNER_RATE");
        banner.put("resName", "费率额度");
        banner.put("resValue", "/trade/quotaRate");
        banner.put("remark", "费率额度");
        banner.put("resProperty", 3);
        banners.add(banner);
        icons.add(icon(ICON_ACCOUNT_BOOK, "交易账本"));
        icons.add(icon(ICON_MACHINE, "机具管理"));
        icons.add(icon(ICON_QUOTA_RATE, "费率额度"));
        icons.add(icon(ICON_MERCHANT_INFO, "商户信息"));
        icons.add(icon(ICON_BIND_CARD, "信用卡签约"));
        notices.add(notice("系统升级公告", "本周六 0:00-6:00 系统升级，期间暂停收款。"));
    }

    public static Map<String, Object> icon(int type, String name) {
        Map<String, Object> icon = new LinkedHashMap<>();
        icon.put("iconType", type);
        icon.put("iconName", name);
        icon.put("skipUrl", "");
        return icon;
    }

    public static Map<String, Object> notice(String title, String content) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("title", title);
        notice.put("content", content);
        return notice;
    }

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        List<Map<String, Object>> list;
        switch (path) {
            case "/appConfig/banner":
                list = banners;
                break;
            case "/appConfig/homeIcon":
                list = icons;
                break;
            case "/merchant/sysMsg":
                list = notices;
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        return BackendServer.envelope(BackendServer.OK, "成功", new ArrayList<>(list));
    }
}
