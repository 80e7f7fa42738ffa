package standin.gateway;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the payment gateway the SDK posts to: an HTTP server on 127.0.0.1 that speaks the
 * SDK's message protocol. It checks each request's signature with the key the terminal sent at
 * SDK001, signs each response with its own key (certificate in the SDK's assets), issues the
 * token, and keeps merchants, terminals and scan and card orders with their states. Its back
 * office sets merchants up; its payer side pays a shown code or registers a customer's payment
 * code; its card side (CardSide) signs readers up and answers card trades.
 */
public class PaymentGateway {

    /** Order states */
    public static final String PENDING = "P";
    public static final String PAID = "S";
    public static final String FAILED = "F";
    public static final String CLOSED = "C";
    public static final String VOIDED = "V";
    public static final String REFUNDED = "R";

    /** One merchant of the back office */
    public static class Merchant {
        public final String merchantId;
        public final String memberCode;
        public final String merchantName;
        /** Six function switches; char 2 scan, char 3 card */
        public String funcSwitch = "111111";
        /** The project the merchant belongs to (xProjectFlag) */
        public String projectFlag = "0";
        public final Map<String, String> params = new LinkedHashMap<>();

        Merchant(String merchantId, String memberCode, String merchantName) {
            this.merchantId = merchantId;
            this.memberCode = memberCode;
            this.merchantName = merchantName;
        }
    }

    /** One terminal: its device, the SDK key it logged in with and its token */
    public static class Terminal {
        public final String terminalId;
        public final Merchant merchant;
        public final String devSn;
        PublicKey sdkKey;
        String token;

        Terminal(String terminalId, Merchant merchant, String devSn) {
            this.terminalId = terminalId;
            this.merchant = merchant;
            this.devSn = devSn;
        }
    }

    /** A scan or card order, or a cancel of one */
    public static class Order {
        public String orderId;
        public String merchantId;
        public String terminalId;
        public String txnType;
        public String payType;
        public String cur;
        public long amt;
        public long refunded;
        public String authCode;
        public String idTxn;
        public String idTxnCtrl;
        public String termInvoiceNo;
        public String txnTime;
        public String originalIdTxn;
        /** The card a card trade was made with, and the holder's signature (hex of the image) */
        public String pan;
        public String elecSign;
        public String state;
        public String settleBatchNo;
        public boolean settleConfirmed;
        int queries;
    }

    private final PrivateKey key;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    private final Map<String, Terminal> terminals = new ConcurrentHashMap<>();
    private final Map<String, Terminal> byToken = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> payerCodes = new ConcurrentHashMap<>();
    private final Map<String, String> errorMessages = new LinkedHashMap<>();
    private final Map<String, BigDecimal> rates = new ConcurrentHashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    /** The card side: readers' keys, the issuer's cards, card trades */
    public final CardSide card = new CardSide(this);
    private HttpServer server;
    private ExecutorService threads;
    private long serial;
    private volatile long latencyMillis;

    /** A gateway signing with its certified key */
    public PaymentGateway() {
        this(GatewaySigner.loadGatewayKey());
    }

    /** A gateway signing with the given key */
    public PaymentGateway(PrivateKey key) {
        this.key = key;
    }

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        threads = Executors.newCachedThreadPool();
        server.setExecutor(threads);
        server.createContext("/gateway", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            threads.shutdownNow();
            server = null;
        }
    }

    // ---------------------------------------------------------------- back office

    public Merchant addMerchant(String merchantId, String memberCode, String merchantName) {
        Merchant merchant = new Merchant(merchantId, memberCode, merchantName);
        merchants.put(merchantId, merchant);
        return merchant;
    }

    public Terminal addTerminal(Merchant merchant, String terminalId, String devSn) {
        Terminal terminal = new Terminal(terminalId, merchant, devSn);
        terminals.put(terminalId, terminal);
        return terminal;
    }

    public synchronized void putErrorMessage(String code, String message) {
        errorMessages.put(code, message);
    }

    /** Fen of one unit of the currency, e.g. 0.92 for HKD */
    public void putRate(String cur, String rate) {
        rates.put(cur, new BigDecimal(rate));
    }

    /** Network time: each answer leaves this long after its request came in */
    public void setLatency(long millis) {
        latencyMillis = millis;
    }

    public Order order(String orderId) {
        return orders.get(orderId);
    }

    /** How many times terminals have asked for the order's state */
    public int queries(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return 0;
        }
        synchronized (order) {
            return order.queries;
        }
    }

    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    // ---------------------------------------------------------------- payer side

    /** The payer scans the code a terminal shows and pays; false if no open order has it */
    public boolean pay(String shownCode) {
        for (Order order : orders.values()) {
            synchronized (order) {
                if (shownCode.equals(order.authCode) && PENDING.equals(order.state)) {
                    order.state = PAID;
                    return true;
                }
            }
        }
        return false;
    }

    /** A payer's payment code that a terminal may scan; each pays once */
    public void addPayerCode(String code) {
        payerCodes.put(code, PAID);
    }

    /** A payment code whose payment waits until the payer confirms it (pay with the code) */
    public void addPayerCodeAwaitingPassword(String code) {
        payerCodes.put(code, PENDING);
    }

    /** The back office ends every terminal's session; each must init again */
    public synchronized void expireTokens() {
        for (Terminal terminal : byToken.values()) {
            terminal.token = null;
        }
        byToken.clear();
    }

    // ---------------------------------------------------------------- protocol

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject reply;
        try {
            reply = answer(JsonParser.parseString(body).getAsJsonObject());
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = response("96", "系统错误", null, null);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        try {
            Thread.sleep(latencyMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(JsonObject request) throws GeneralSecurityException {
        String bizType = str(request, "bizType");
        JsonObject data = request.has("data") && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        if ("SDK001".equals(bizType)) {
            return init(request, data);
        }
        String token = str(request, "token");
        if (token.isEmpty() && "SDK236".equals(bizType)) {
            return response("00", "成功", bizType, errorCodes());
        }
        Terminal terminal = byToken.get(token);
        if (terminal == null) {
            return response("SDK_0007", "token不存在或已过期", bizType, null);
        }
        if (!GatewaySigner.verify(GatewaySigner.signSource(request), str(request, "sign"), terminal.sdkKey)) {
            return response("SDK_0005", "请求验签失败", bizType, null);
        }
        switch (bizType) {
            case "SDK236":
                return response("00", "成功", bizType, errorCodes());
            case "SDK010":
                JsonObject params = new JsonObject();
                params.add("sPosParams", gson.toJsonTree(terminal.merchant.params));
                return response("00", "成功", bizType, params);
            case "SDK040":
                return consume(terminal, data, bizType);
            case "SDK041":
                return query(terminal, data, bizType);
            case "SDK042":
                return cancel(terminal, data, bizType);
            case "SDK013":
                return settle(terminal, data, bizType);
            case "SDK002":
                return exchangeRate(data, bizType);
            case "SDK003":
                return records(terminal, data, bizType);
            case "SDK004":
            case "SDK005":
            case "SDK024":
            case "SDK235":
            case "SDK043":
                return orderQuery(terminal, data, bizType);
            case "SDK020":
            case "SDK233":
            case "SDK021":
            case "SDK022":
            case "SDK023":
            case "SDK231":
            case "SDK234":
                return card.answer(terminal, data, bizType);
            case "SDK006":
                synchronized (this) {
                    feedbacks.add(data);
                }
                return response("00", "成功", bizType, new JsonObject());
            default:
                return response("12", "不支持的交易", bizType, null);
        }
    }

    /** SDK001: log the terminal in with the SDK's new key and hand it a token */
    private JsonObject init(JsonObject request, JsonObject data) throws GeneralSecurityException {
        Terminal terminal = null;
        String devSn = str(data, "devSn");
        for (Terminal t : terminals.values()) {
            if (!devSn.isEmpty() ? devSn.equals(t.devSn)
                    : t.terminalId.equals(str(data, "terminalId")) && t.merchant.merchantId.equals(str(data, "merchantId"))) {
                terminal = t;
            }
        }
        if (terminal == null) {
            return response("SDK_0001", "商户或终端不存在", "SDK001", null);
        }
        StringBuilder sdkKey = new StringBuilder();
        for (String segment : str(data, "publicKey").split(";")) {
            sdkKey.append(GatewaySigner.decrypt(segment, key));
        }
        PublicKey publicKey = GatewaySigner.parsePublicKey(sdkKey.toString());
        if (!GatewaySigner.verify(GatewaySigner.signSource(request), str(request, "sign"), publicKey)) {
            return response("SDK_0005", "请求验签失败", "SDK001", null);
        }
        String token = hex(16);
        synchronized (this) {
            if (terminal.token != null) {
                byToken.remove(terminal.token);
            }
            terminal.sdkKey = publicKey;
            terminal.token = token;
            byToken.put(token, terminal);
        }
        Merchant merchant = terminal.merchant;
        JsonObject res = new JsonObject();
        res.addProperty("merchantId", merchant.merchantId);
        res.addProperty("terminalId", terminal.terminalId);
        res.addProperty("memberCode", merchant.memberCode);
        res.addProperty("merchantName", merchant.merchantName);
        res.addProperty("xProjectFlag", merchant.projectFlag);
        res.addProperty("funcSwitch", merchant.funcSwitch);
        res.addProperty("token", GatewaySigner.encrypt(token, publicKey));
        res.add("sPosParams", gson.toJsonTree(merchant.params));
        return response("00", "成功", "SDK001", res);
    }

    /** SDK040: a shown-code order waits for its payer; a scanned payer code pays at once */
    private JsonObject consume(Terminal terminal, JsonObject data, String bizType) throws GeneralSecurityException {
        String orderId = str(data, "orderId");
        long amt = Long.parseLong(GatewaySigner.decrypt(str(data, "amt"), terminal.sdkKey));
        Order order = new Order();
        order.orderId = orderId;
        order.merchantId = terminal.merchant.merchantId;
        order.terminalId = terminal.terminalId;
        order.txnType = "PUR";
        order.payType = str(data, "payType");
        order.cur = str(data, "cur");
        order.amt = amt;
        order.termInvoiceNo = str(data, "termInvoiceNo");
        order.txnTime = now();
        order.idTxn = nextId();
        order.idTxnCtrl = nextId();
        String payerCode = str(data, "authCode");
        String codeState = payerCode.isEmpty() ? null : payerCodes.remove(payerCode);
        if (payerCode.isEmpty()) {
            order.authCode = "99" + digits(16);
            order.state = PENDING;
        } else {
            order.authCode = payerCode;
            order.state = codeState == null ? FAILED : codeState;
        }
        if (orders.putIfAbsent(orderId, order) != null) {
            return response("94", "订单号重复", bizType, null);
        }
        if (FAILED.equals(order.state)) {
            return response("CS01", "付款码无效", bizType, null);
        }
        if (!payerCode.isEmpty() && PENDING.equals(order.state)) {
            return response("68", "等待用户输入密码", bizType, null);
        }
        JsonObject res = basic(order);
        res.addProperty("amt", String.valueOf(order.amt));
        res.addProperty("authCode", order.authCode);
        res.addProperty("payType", order.payType);
        res.addProperty("txnTime", order.txnTime);
        return response("00", "成功", bizType, res);
    }

    /** SDK041: paid answers 00, waiting 68, anything else a failure */
    private JsonObject query(Terminal terminal, JsonObject data, String bizType) {
        Order order = own(terminal, orders.get(str(data, "orderId")));
        if (order == null) {
            return response("25", "订单不存在", bizType, null);
        }
        synchronized (order) {
            order.queries++;
            if (PENDING.equals(order.state)) {
                return response("68", "等待付款", bizType, null);
            }
            if (!PAID.equals(order.state)) {
                return response("CS12", "交易失败", bizType, null);
            }
            JsonObject res = basic(order);
            res.addProperty("termInvoiceNo", order.termInvoiceNo);
            return response("00", "成功", bizType, res);
        }
    }

    /** SDK042: 01 void, 02 time-out void (closes a waiting or paid order), 03 refund */
    private JsonObject cancel(Terminal terminal, JsonObject data, String bizType) throws GeneralSecurityException {
        String cancelType = str(data, "cancelType");
        Order original = null;
        for (Order o : orders.values()) {
            if ("02".equals(cancelType) ? o.orderId.equals(str(data, "originalOrderId"))
                    : o.idTxn.equals(str(data, "originalIdTxn"))) {
                original = o;
            }
        }
        original = own(terminal, original);
        if (original == null) {
            return response("25", "原交易不存在", bizType, null);
        }
        long amt = Long.parseLong(GatewaySigner.decrypt(str(data, "amt"), terminal.sdkKey));
        synchronized (original) {
            switch (cancelType) {
                case "01":
                    if (!PAID.equals(original.state) || original.refunded > 0 || amt != original.amt) {
                        return response("12", "原交易不可撤销", bizType, null);
                    }
                    original.state = VOIDED;
                    break;
                case "02":
                    if (!PENDING.equals(original.state) && !PAID.equals(original.state)) {
                        return response("12", "原交易不可冲正", bizType, null);
                    }
                    original.state = CLOSED;
                    break;
                case "03":
                    if (!(PAID.equals(original.state) || REFUNDED.equals(original.state))
                            || amt > original.amt - original.refunded) {
                        return response("12", "原交易不可退货", bizType, null);
                    }
                    original.refunded += amt;
                    original.state = REFUNDED;
                    break;
                default:
                    return response("30", "撤销类型错误", bizType, null);
            }
        }
        Order cancel = new Order();
        cancel.orderId = str(data, "orderId");
        cancel.merchantId = original.merchantId;
        cancel.terminalId = terminal.terminalId;
        cancel.txnType = "02".equals(cancelType) ? "CLS" : "01".equals(cancelType) ? "VOD" : "REF";
        cancel.payType = original.payType;
        cancel.amt = amt;
        cancel.originalIdTxn = original.idTxn;
        cancel.termInvoiceNo = str(data, "termInvoiceNo");
        cancel.txnTime = now();
        cancel.idTxn = nextId();
        cancel.idTxnCtrl = nextId();
        cancel.state = PAID;
        orders.put(cancel.orderId, cancel);
        JsonObject res = basic(cancel);
        res.addProperty("termInvoiceNo", cancel.termInvoiceNo);
        return response("00", "成功", bizType, res);
    }

    /** SDK013: totals of the terminal's unsettled, still standing payments, now settled */
    private JsonObject settle(Terminal terminal, JsonObject data, String bizType) {
        long count = 0;
        long total = 0;
        for (Order order : orders.values()) {
            synchronized (order) {
                if (terminal.terminalId.equals(order.terminalId) && "PUR".equals(order.txnType)
                        && order.settleBatchNo == null
                        && (PAID.equals(order.state) || REFUNDED.equals(order.state))) {
                    order.settleBatchNo = str(data, "termBatchNo");
                    count++;
                    total += order.amt - order.refunded;
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("termBatchNo", str(data, "termBatchNo"));
        res.addProperty("totalCount", String.valueOf(count));
        res.addProperty("totalAmt", String.valueOf(total));
        return response("00", "成功", bizType, res);
    }

    private JsonObject exchangeRate(JsonObject data, String bizType) {
        BigDecimal rate = rates.get(str(data, "cur"));
        if (rate == null) {
            return response("CS21", "不支持的币种", bizType, null);
        }
        JsonObject res = new JsonObject();
        res.addProperty("cur", str(data, "cur"));
        res.addProperty("foreignAmt", str(data, "foreignAmt"));
        res.addProperty("rate", rate.toPlainString());
        res.addProperty("amt", new BigDecimal(str(data, "foreignAmt")).multiply(rate)
                .setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString());
        return response("00", "成功", bizType, res);
    }

    /** SDK003: the merchant's orders in the time range (yyyyMMddHHmmss) or with the given ids, paged */
    private JsonObject records(Terminal terminal, JsonObject data, String bizType) {
        List<Order> found = new ArrayList<>();
        for (Order order : orders.values()) {
            if (terminal.merchant.merchantId.equals(order.merchantId) && matches(order, data)
                    && (str(data, "startTime").isEmpty() || order.txnTime.compareTo(str(data, "startTime")) >= 0)
                    && (str(data, "endTime").isEmpty() || order.txnTime.compareTo(str(data, "endTime")) <= 0)) {
                found.add(order);
            }
        }
        found.sort((a, b) -> a.idTxn.compareTo(b.idTxn));
        int pageIndex = str(data, "pageIndex").isEmpty() ? 1 : Integer.parseInt(str(data, "pageIndex"));
        int pageSize = str(data, "pageSize").isEmpty() ? 10 : Integer.parseInt(str(data, "pageSize"));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++) {
            page.add(details(found.get(i)));
        }
        JsonObject res = new JsonObject();
        res.addProperty("total", String.valueOf(found.size()));
        res.addProperty("pageIndex", String.valueOf(pageIndex));
        res.addProperty("pageSize", String.valueOf(pageSize));
        res.add("orders", page);
        return response("00", "成功", bizType, res);
    }

    /** SDK004/005/024/235/043: one of the merchant's orders, found by its ids */
    private JsonObject orderQuery(Terminal terminal, JsonObject data, String bizType) {
        Order order = null;
        for (Order o : orders.values()) {
            if (terminal.merchant.merchantId.equals(o.merchantId) && matches(o, data)) {
                order = o;
            }
        }
        if (order == null || data.entrySet().isEmpty()) {
            return response("25", "订单不存在", bizType, null);
        }
        JsonObject res;
        synchronized (order) {
            switch (bizType) {
                case "SDK005":
                    res = details(order);
                    res.addProperty("orderStatus", order.state);
                    break;
                case "SDK024":
                    res = details(order);
                    res.addProperty("merchantName", terminal.merchant.merchantName);
                    break;
                case "SDK235":
                    res = new JsonObject();
                    res.addProperty("orderId", order.orderId);
                    res.addProperty("elecSign", order.elecSign == null ? "" : order.elecSign);
                    break;
                case "SDK043":
                    order.settleConfirmed = true;
                    res = new JsonObject();
                    res.addProperty("idTxnCtrl", order.idTxnCtrl);
                    res.addProperty("settleStatus", "1");
                    break;
                default:
                    res = details(order);
            }
        }
        return response("00", "成功", bizType, res);
    }

    static boolean matches(Order order, JsonObject data) {
        return (str(data, "orderId").isEmpty() || str(data, "orderId").equals(order.orderId))
                && (str(data, "idTxn").isEmpty() || str(data, "idTxn").equals(order.idTxn))
                && (str(data, "idTxnCtrl").isEmpty() || str(data, "idTxnCtrl").equals(order.idTxnCtrl));
    }

    static Order own(Terminal terminal, Order order) {
        return order != null && terminal.merchant.merchantId.equals(order.merchantId) ? order : null;
    }

    static JsonObject basic(Order order) {
        JsonObject res = new JsonObject();
        res.addProperty("orderId", order.orderId);
        res.addProperty("idTxn", order.idTxn);
        res.addProperty("idTxnCtrl", order.idTxnCtrl);
        return res;
    }

    private static JsonObject details(Order order) {
        JsonObject res = basic(order);
        res.addProperty("txnType", order.txnType);
        res.addProperty("amt", String.valueOf(order.amt));
        res.addProperty("payType", order.payType);
        res.addProperty("txnStatus", order.state);
        res.addProperty("txnTime", order.txnTime);
        res.addProperty("merchantId", order.merchantId);
        res.addProperty("terminalId", order.terminalId);
        return res;
    }

    private synchronized JsonObject errorCodes() {
        JsonObject res = new JsonObject();
        res.add("codeMap", gson.toJsonTree(errorMessages));
        return res;
    }

    /** A response signed with the gateway's key */
    JsonObject response(String code, String msg, String bizType, JsonObject data) {
        JsonObject res = new JsonObject();
        res.addProperty("responseCode", code);
        res.addProperty("responseMsg", msg);
        if (bizType != null) {
            res.addProperty("bizType", bizType);
        }
        if (data != null) {
            res.add("data", data);
        }
        try {
            res.addProperty("sign", GatewaySigner.sign(GatewaySigner.signSource(res), key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return res;
    }

    static String str(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : "";
    }

    synchronized String nextId() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format("%010d", ++serial);
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private String hex(int bytes) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            out.append(String.format("%02x", random.nextInt(256)));
        }
        return out.toString();
    }

    private String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(random.nextInt(10));
        }
        return out.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
