// Stand-in for the app's backend server (which cannot be had here): a small HTTP server on
// 127.0.0.1 that keeps merchants, the SMS codes it issues (logged, since no SMS is sent), session
// tokens and static resources, and answers the app's JSON POSTs in its {code, msg, data} envelope.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** loginType and smsType values of the app. */
    public static final int SMS_LOGIN = 100;
    public static final int SMS_FORGET = 200;
    public static final int LOGIN_BY_CODE = 100;
    public static final int LOGIN_BY_PASSWORD = 200;

    /** Answer codes. */
    public static final int OK = 0;
    public static final int SESSION_EXPIRED = 401;
    public static final int BAD_REQUEST = 4000;
    public static final int UNKNOWN_PHONE = 6001;
    public static final int WRONG_PASSWORD = 6002;
    public static final int WRONG_CODE = 6004;

    /** A merchant account; one login result per brand it has. */
    public static final class Merchant {
        public volatile String phone;
        public volatile String password;
        public final String id;
        public final String code;
        public final String realName;
        public int status = 400;
        public boolean bind = true;
        public boolean openVip = false;
        /** The last day of the SVIP (yyyyMMdd), and whether it renews by itself. */
        public String vipValidityPeriod;
        public boolean autoRenewal = false;
        /** Whether the merchant must open SVIP before it collects. */
        public boolean mandatoryOpenVip = false;
        public boolean settleEntryOpen = false;
        public boolean haveScanCode = false;
        /** The collection products: customer scans the shown code, merchant scans the customer's, the discount swipe. */
        public boolean openCToB = false;
        public boolean openBToC = false;
        public boolean dualMode = false;
        /** Whether the UnionPay code is handed to the UnionPay wallet app, when installed, instead of shown. */
        public boolean scanForward = false;
        public int userType = 1;
        public volatile String settleCardNo = "";
        public volatile String settleBankName = "";
        public final List<Integer> brands = new ArrayList<>();

        public Merchant(String phone, String password, String id, String code, String realName, int... brands) {
            this.phone = phone;
            this.password = password;
            this.id = id;
            this.code = code;
            this.realName = realName;
            for (int brand : brands) {
                this.brands.add(brand);
            }
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    /** phone + "/" + smsType → the last code issued. */
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** token → phone + "/" + brand. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Paths whose next request fails with HTTP 500, as a backend fault does; each is taken once. */
    public final java.util.Set<String> failNext = ConcurrentHashMap.newKeySet();
    private final PrintStream log;
    private HttpServer server;
    /** The other parts of the backend, each answering its own paths. */
    private final List<Area> areas = new ArrayList<>();
    /** merchant/location and merchant/place. */
    public final LocationArea location = new LocationArea();

    /** A part of the backend: answers its paths for the merchant of the session (null if none), or returns null. */
    public interface Area {
        Object answer(String path, JsonObject body, Merchant merchant);
    }

    public BackendServer(PrintStream log) {
        this.log = log;
        areas.add(new AuthArea(log));
        areas.add(new HomeArea());
        SvipArea svip = new SvipArea();
        areas.add(svip);
        areas.add(new TradeArea(svip));
        areas.add(new SettingArea(this));
        areas.add(new RewardArea());
        areas.add(new MachineArea());
        areas.add(location);
    }

    /** The area of the given type. */
    public <T extends Area> T area(Class<T> type) {
        for (Area area : areas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        throw new IllegalArgumentException("no area " + type.getName());
    }

    public void addMerchant(Merchant merchant) {
        merchants.put(merchant.phone, merchant);
    }

    public Merchant merchant(String phone) {
        return merchants.get(phone);
    }

    /** The last SMS code issued to phone for smsType, or null. */
    public String lastSmsCode(String phone, int smsType) {
        return smsCodes.get(phone + "/" + smsType);
    }

    /** Whether token names a live session. */
    public boolean hasSession(String token) {
        return tokens.containsKey(token);
    }

    /** Moves merchant to newPhone; its sessions go on. */
    public synchronized void changePhone(Merchant merchant, String newPhone) {
        String old = merchant.phone;
        tokens.replaceAll((token, session) -> session.startsWith(old + "/") ? newPhone + session.substring(old.length()) : session);
        merchants.remove(old);
        merchant.phone = newPhone;
        merchants.put(newPhone, merchant);
    }

    /** Ends every session of phone, as the backend does when a session times out. */
    public void expireSessions(String phone) {
        tokens.values().removeIf(session -> session.startsWith(phone + "/"));
    }

    /** Starts on 127.0.0.1 at port (0 = a free one) and returns the base URL. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        log.println("[backend] listening on " + baseUrl());
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/static/")) {
                serveStatic(exchange, path.substring("/static/".length()));
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject body = type != null && type.startsWith("multipart/form-data")
                    ? readParts(exchange.getRequestBody(), type.substring(type.indexOf("boundary=") + 9))
                    : readBody(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("token");
            if (token == null && body.has("token")) {
                token = str(body, "token");
            }
            if (failNext.remove(path)) {
                throw new IllegalStateException("backend fault");
            }
            Object answer;
            switch (path) {
                case "/send_sms_code":
                    answer = sendSmsCode(body);
                    break;
                case "/merchant/login":
                    answer = login(body);
                    break;
                case "/merchant/logout":
                    answer = logout(token);
                    break;
                case "/merchant/resetPassword":
                    answer = resetPassword(body);
                    break;
                case "/merchant/merchantDetail":
                    answer = merchantDetail(token);
                    break;
                case "/appConfig/resource":
                    answer = envelope(OK, "成功", staticResources());
                    break;
                default:
                    answer = areaAnswer(path, body, token);
                    break;
            }
            log.println("[backend] " + path + " " + body + " -> " + gson.toJson(answer));
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object areaAnswer(String path, JsonObject body, String token) {
        String session = token == null ? null : tokens.get(token);
        Merchant merchant = session == null ? null : merchants.get(session.split("/")[0]);
        for (Area area : areas) {
            Object answer = area.answer(path, body, merchant);
            if (answer != null) {
                return answer;
            }
        }
        return envelope(BAD_REQUEST, "未知接口", null);
    }

    private Map<String, Object> sendSmsCode(JsonObject body) {
        String phone = str(body, "phone");
        int smsType = body.has("smsType") ? body.get("smsType").getAsInt() : 0;
        if (smsType != SMS_LOGIN && smsType != SMS_FORGET) {
            return envelope(BAD_REQUEST, "短信类型错误", null);
        }
        if (!merchants.containsKey(phone)) {
            return envelope(UNKNOWN_PHONE, "该手机号未注册", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone + "/" + smsType, code);
        log.println("[backend] SMS to " + phone + " (type " + smsType + "): " + code);
        return envelope(OK, "发送成功", null);
    }

    /** Checks a code and uses it up. */
    private boolean takeSmsCode(String phone, int smsType, String code) {
        String key = phone + "/" + smsType;
        String issued = smsCodes.get(key);
        if (issued == null || !issued.equals(code)) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private Map<String, Object> login(JsonObject body) {
        String phone = str(body, "phone");
        Merchant merchant = merchants.get(phone);
        if (merchant == null) {
            return envelope(UNKNOWN_PHONE, "该手机号未注册", null);
        }
        int loginType = body.has("loginType") ? body.get("loginType").getAsInt() : 0;
        if (loginType == LOGIN_BY_PASSWORD) {
            if (!merchant.password.equals(str(body, "password"))) {
                return envelope(WRONG_PASSWORD, "账号或密码错误", null);
            }
        } else if (loginType == LOGIN_BY_CODE) {
            if (!takeSmsCode(phone, SMS_LOGIN, str(body, "smsCode"))) {
                return envelope(WRONG_CODE, "验证码错误或已失效", null);
            }
        } else {
            return envelope(BAD_REQUEST, "登录方式错误", null);
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (int brand : merchant.brands) {
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens here never lapse with time: a session ends only on logout, a password reset
            // or expireSessions, whereas the backend times sessions out.
            tokens.put(token, phone + "/" + brand);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("token", token);
            result.put("id", merchant.id);
            result.put("code", merchant.code);
            result.put("status", merchant.status);
            result.put("isBind", merchant.bind);
            result.put("isOpenVip", merchant.openVip);
            result.put("userType", merchant.userType);
            result.put("phone", merchant.phone);
            result.put("isAuthorization", true);
            result.put("brandType", brand);
            results.add(result);
        }
        return envelope(OK, "登录成功", results);
    }

    private Map<String, Object> logout(String token) {
        if (token == null || tokens.remove(token) == null) {
            return envelope(SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        return envelope(OK, "退出成功", null);
    }

    private Map<String, Object> resetPassword(JsonObject body) {
        String phone = str(body, "phone");
        Merchant merchant = merchants.get(phone);
        if (merchant == null) {
            return envelope(UNKNOWN_PHONE, "该手机号未注册", null);
        }
        String newPwd = str(body, "newPwd");
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            return envelope(BAD_REQUEST, "密码长度应为6~20位", null);
        }
        if (!takeSmsCode(phone, SMS_FORGET, str(body, "smsCode"))) {
            return envelope(WRONG_CODE, "验证码错误或已失效", null);
        }
        merchant.password = newPwd;
        expireSessions(phone);
        return envelope(OK, "修改成功", null);
    }

    private Map<String, Object> merchantDetail(String token) {
        String session = token == null ? null : tokens.get(token);
        if (session == null) {
            return envelope(SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        String[] parts = session.split("/");
        Merchant merchant = merchants.get(parts[0]);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("code", merchant.code);
        info.put("pyCode", merchant.code);
        info.put("merchantId", merchant.id);
        info.put("merchantName", merchant.realName);
        info.put("realName", merchant.realName);
        info.put("phone", merchant.phone);
        info.put("isBind", merchant.bind);
        info.put("isVip", merchant.openVip);
        info.put("isOpenVip", merchant.openVip);
        info.put("isHistoryOpenVip", merchant.openVip);
        info.put("isSuperVip", merchant.openVip && merchant.vipValidityPeriod != null
                && merchant.vipValidityPeriod.compareTo(java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)) >= 0);
        info.put("vipValidityPeriod", merchant.vipValidityPeriod);
        info.put("isAutoRenewal", merchant.autoRenewal);
        info.put("isMandatoryOpenVip", merchant.mandatoryOpenVip);
        info.put("accountException", area(AuthArea.class).isFrozen(merchant.phone));
        info.put("sn", area(MachineArea.class).sn(merchant));
        info.put("isSettleEntryOpen", merchant.settleEntryOpen);
        info.put("isHaveScanCode", merchant.haveScanCode);
        info.put("isOpenCToB", merchant.openCToB);
        info.put("isOpenBToC", merchant.openBToC);
        info.put("isDualMode", merchant.dualMode);
        info.put("zfScanForwardFlashFlag", merchant.scanForward);
        info.put("brandType", Integer.parseInt(parts[1]));
        info.put("status", commonEnum(merchant.status, merchant.status == 400 ? "已认证" : "未认证"));
        info.put("userType", commonEnum(merchant.userType, "商户"));
        info.put("level", commonEnum(1, "普通"));
        info.put("source", commonEnum(1, "APP"));
        info.put("terminalId", "T" + merchant.id);
        info.put("settleCardNo", merchant.settleCardNo);
        info.put("settleBankName", merchant.settleBankName);
        return envelope(OK, "成功", info);
    }

    private Map<String, Object> staticResources() {
        String base = baseUrl() + "static/";
        List<Map<String, Object>> protocols = new ArrayList<>();
        protocols.add(resource("APP_PROTOCOL_KQ_MER", "商户服务协议", base + "merchant-protocol.html", 1));
        protocols.add(resource("APP_PROTOCOL_KQ_MER_PRIVACY", "商户隐私协议", base + "merchant-privacy.html", 1));
        protocols.add(resource("APP_PROTOCOL_KSS_USER", "用户服务协议", base + "user-protocol.html", 1));
        protocols.add(resource("APP_PROTOCOL_KSS_USER_PRIVACY", "隐私政策", base + "user-privacy.html", 1));
        protocols.add(resource("APP_PROTOCOL_KQ_MER_AUTH_PRIVACY", "用户授权协议", base + "auth-privacy.html", 1));
        protocols.add(resource("APP_KSS_SUPPORT_BANK_SIGN", "支持签约的银行", base + "sign-banks.html", 1));
        protocols.add(resource("APP_KSS__BANK_SIGN_PROTOCOL", "银行卡签约协议", base + "sign-protocol.html", 1));
        List<Map<String, Object>> descs = new ArrayList<>();
        descs.add(resource("APP_CONSUMER_PHONE", "客服电话", "4000000000", 0));
        descs.add(resource("APP_CONSUMER_WORK_DATE", "客服时间", "9:00-18:00", 0));
        descs.add(resource("APP_KYS_REGISTER", "注册开关", "0", 0));
        descs.add(resource("APP_STATION_DESC", "支付宝/微信入驻", "去入驻", 0));
        descs.add(resource("APP_SETTLE_ENTRY_DESC", "合并入账说明", "开启后，各产品的交易款合并结算到同一张结算卡", 0));
        descs.add(resource("APP_SETTLE_ENTRY_OPEN_DESC", "开通合并入账",
                "开通后次日生效|合并入账|交易款合并结算到同一张结算卡|随时关闭|关闭后恢复分别结算", 0));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("protocolList", protocols);
        data.put("descList", descs);
        List<Map<String, Object>> icons = new ArrayList<>();
        icons.add(resource("APP_KSS_INTEGRAL_SIGN", "每日签到", SettingArea.SIGN_IN, 0));
        data.put("appHomeIconList", icons);
        return data;
    }

    private void serveStatic(HttpExchange exchange, String name) throws IOException {
        if (!name.matches("[a-z-]+\\.html")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + name.replace(".html", "")
                + "</h1></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> resource(String key, String name, String value, int property) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("resKey", key);
        bean.put("resName", name);
        bean.put("resValue", value);
        bean.put("remark", name);
        bean.put("resProperty", property);
        return bean;
    }

    static Map<String, Object> commonEnum(int id, String name) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("id", id);
        value.put("name", name);
        return value;
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    static String str(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString(StandardCharsets.UTF_8.name()).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * A multipart/form-data body as JSON: a text part under its name, a file part as an object
     * with its filename and its content in base64.
     */
    private static JsonObject readParts(InputStream in, String boundary) throws IOException {
        byte[] all = in.readAllBytes();
        byte[] delimiter = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject body = new JsonObject();
        int start = indexOf(all, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length + 2;
            int next = indexOf(all, delimiter, from);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            String headers = new String(all, from, headersEnd - from, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(all, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (file.find()) {
                    JsonObject part = new JsonObject();
                    part.addProperty("filename", file.group(1));
                    part.addProperty("content", Base64.getEncoder().encodeToString(content));
                    body.add(name.group(1), part);
                } else {
                    body.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        return body;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Merchants known from the start: phone 13800138000, password 123456. */
    public void seed() {
        Merchant merchant = new Merchant("13800138000", "123456", "10001", "M10001", "张三", 100);
        merchant.settleCardNo = "6222021234567890123";
        merchant.settleBankName = "中国工商银行";
        addMerchant(merchant);
    }

    /** Runs the stand-in: java standin.backend.BackendServer [port] (default 8780). */
    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(System.out);
        server.seed();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
    }
}
