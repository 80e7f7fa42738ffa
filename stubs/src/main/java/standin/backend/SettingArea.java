// Stand-in for the backend's account-settings part (see BackendServer): the merged-settlement
// switch, the web pages the mine tab opens, and the change of the login phone.
package standin.backend;

import com.google.gson.JsonObject;

public final class SettingArea implements BackendServer.Area {

    /** The type of the sign-in page (the resValue of the sign-in icon). */
    public static final String SIGN_IN = "signIn";

    private final BackendServer server;

    public SettingArea(BackendServer server) {
        this.server = server;
    }

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/merchant/switchMergeStatus":
            case "/merchant/webUrl":
            case "/merchant/modifyPhone":
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/merchant/switchMergeStatus":
                merchant.settleEntryOpen = !merchant.settleEntryOpen;
                return BackendServer.envelope(BackendServer.OK, merchant.settleEntryOpen ? "已开启合并入账" : "已关闭合并入账", null);
            case "/merchant/webUrl":
                if (!SIGN_IN.equals(BackendServer.str(body, "type"))) {
                    return BackendServer.envelope(BackendServer.BAD_REQUEST, "页面不存在", null);
                }
                return BackendServer.envelope(BackendServer.OK, "成功", server.baseUrl() + "static/sign-in.html?merchant=" + merchant.code);
            default:
                return modifyPhone(body, merchant);
        }
    }

    private Object modifyPhone(JsonObject body, BackendServer.Merchant merchant) {
        String phone = BackendServer.str(body, "phone");
        if (!phone.matches("1\\d{10}")) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "手机号格式错误", null);
        }
        if (!merchant.password.equals(BackendServer.str(body, "password"))) {
            return BackendServer.envelope(BackendServer.WRONG_PASSWORD, "密码错误", null);
        }
        if (server.merchant(phone) != null) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "该手机号已注册", null);
        }
        server.changePhone(merchant, phone);
        return BackendServer.envelope(BackendServer.OK, "手机号已修改", null);
    }
}
