// Part of the backend stand-in (see BackendServer): the trade side. Each merchant's limits and
// quotas, its orders and the trades they make: the codes a customer pays (C-to-B, and the UnionPay
// dimension code), the customer's payment codes the merchant scans (B-to-C), and the pre-orders
// that the payment SDK pays through the payment gateway (card, UnionPay code, the SVIP card order).
// A pre-order's outTradeNo is the gateway's orderId: linked to a gateway stand-in, the area reads
// the order's outcome from the gateway's order store. The payer side of the codes is here.
package standin.backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.gateway.PaymentGateway;

public final class TradeArea implements BackendServer.Area {

    /** Order statuses of the app. */
    public static final int SUCCESS = 100;
    public static final int FAILED = 200;
    public static final int PROCESSING = 300;

    /** Pay channels of merchant/paymentLimit: card, the QR codes, the UnionPay code. */
    public static final int CHANNEL_CARD = 100;
    public static final int CHANNEL_SCAN = 400;
    public static final int CHANNEL_UNION = 500;

    /** Pay types of the orders: C-to-B code, B-to-C code, discount swipe, swipe, UnionPay code. */
    public static final int PAY_C2B = 100;
    public static final int PAY_B2C = 200;
    public static final int PAY_DISCOUNT_SWIPE = 300;
    public static final int PAY_SWIPE = 400;
    public static final int PAY_UNION = 500;

    private static final Map<Integer, String> PAY_TYPES = Map.of(PAY_C2B, "支付宝/微信收款码", PAY_B2C, "扫码收款",
            PAY_DISCOUNT_SWIPE, "优惠刷卡", PAY_SWIPE, "刷卡收款", PAY_UNION, "云闪付收款码");

    /** What a shown code carries: the address of the order's payment page (nothing serves it here). */
    public static final String CODE_URL = "https://pay.standin.invalid/qr/";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A merchant's single-payment limits per channel ({min, max} in fen) and its quotas (fen). */
    public static final class Limits {
        public final Map<Integer, long[]> single = new ConcurrentHashMap<>();
        public long transDayQuota = 10000000, transMonthQuota = 200000000;
        public long payCardDayQuota = 5000000, payCardMonthQuota = 100000000;
        public long scanDayQuota = 5000000, scanMonthQuota = 100000000;

        Limits() {
            single.put(CHANNEL_CARD, new long[]{100, 5000000});
            single.put(CHANNEL_SCAN, new long[]{100, 500000});
            single.put(CHANNEL_UNION, new long[]{100, 100000});
        }
    }

    private static final class Order {
        final long id;
        final String outTradeNo;
        final BackendServer.Merchant merchant;
        final int payType;
        final long amount;
        final String payOrderTime;
        /** The shown code, or the customer's code; null for a pre-order (paid through the gateway). */
        final String code;
        /** The SVIP plan a VIP order opens, its trade type (100 open, 200 renew) and renewal. */
        String vipConfigId;
        int vipTradeType;
        boolean autoRenewal;
        int status = PROCESSING;
        String paySuccessTime = "";

        Order(long id, BackendServer.Merchant merchant, int payType, long amount, String code) {
            this.id = id;
            this.payOrderTime = LocalDateTime.now().format(TIME);
            this.outTradeNo = "T" + payOrderTime + id;
            this.merchant = merchant;
            this.payType = payType;
            this.amount = amount;
            this.code = code;
        }
    }

    private final SvipArea svip;
    private final Map<String, Limits> limits = new ConcurrentHashMap<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> payerCodes = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1);
    /** The guide banners the backend publishes to the quota and rate sheet (none at first). */
    public final List<Map<String, Object>> guides = new CopyOnWriteArrayList<>();
    /** The gateway whose order store holds the pre-orders' payments; null when none is linked. */
    public volatile PaymentGateway gateway;

    TradeArea(SvipArea svip) {
        this.svip = svip;
    }

    /** The merchant's limits and quotas, which may be changed. */
    public Limits limits(BackendServer.Merchant merchant) {
        return limits.computeIfAbsent(merchant.id, id -> new Limits());
    }

    // ---------------------------------------------------------------- payer side

    /**
     * The payer scans a shown code and pays it, or confirms the payment of its payment code that a
     * merchant has scanned; false if no open order has it.
     */
    public boolean pay(String code) {
        return finish(code, SUCCESS);
    }

    /** The payer's payment of a shown code or of its payment code fails (as a short balance ends it); false if no open order has it. */
    public boolean fail(String code) {
        return finish(code, FAILED);
    }

    private boolean finish(String code, int status) {
        for (Order order : orders) {
            if (code.equals(order.code) && finish(order, status)) {
                return true;
            }
        }
        return false;
    }

    /** A customer's payment code that a merchant may scan; each pays once. */
    public void addPayerCode(String code) {
        payerCodes.put(code, SUCCESS);
    }

    /** A payment code whose payment waits until the payer confirms it (pay with the code). */
    public void addPayerCodeAwaitingPassword(String code) {
        payerCodes.put(code, PROCESSING);
    }

    // ---------------------------------------------------------------- the app's calls

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/merchant/paymentLimit":
            case "/merchant/quota":
            case "/merchant/guide/resource":
            case "/amount/transCount":
            case "/amount/trans":
            case "/amount/trans_detail":
            case "/pay/preOrder":
            case "/pay/placeCToBOrder":
            case "/pay/placeBToCOrder":
            case "/pay/scanPay":
            case "/pay/orderQuery":
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        long amount = body.has("amount") ? body.get("amount").getAsLong() : 0;
        switch (path) {
            case "/merchant/paymentLimit": {
                int channel = body.has("payChannel") ? body.get("payChannel").getAsInt() : 0;
                long[] limit = limits(merchant).single.get(channel);
                if (limit == null) {
                    return BackendServer.envelope(BackendServer.BAD_REQUEST, "支付渠道错误", null);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("singlePayTransLimitAmount", limit[1]);
                data.put("singlePayTransLimitMinAmount", limit[0]);
                data.put("payChannel", channel);
                return ok(data);
            }
            case "/merchant/quota":
                return ok(quota(limits(merchant)));
            case "/merchant/guide/resource":
                return ok(new ArrayList<>(guides));
            case "/amount/transCount":
                return ok(transCount(merchant));
            case "/amount/trans":
                return trans(body, merchant);
            case "/amount/trans_detail":
                Order trade = find(merchant, o -> String.valueOf(o.id).equals(BackendServer.str(body, "id")));
                return trade == null || trade.vipConfigId != null
                        ? BackendServer.envelope(BackendServer.BAD_REQUEST, "交易不存在", null) : ok(tradeInfo(trade));
            case "/pay/preOrder":
                return preOrder(body, merchant, amount);
            case "/pay/placeCToBOrder":
                return place(merchant, CHANNEL_SCAN, PAY_C2B, amount, shownCode(), "payQrCodeUrl");
            case "/pay/scanPay":
                return place(merchant, CHANNEL_UNION, PAY_UNION, amount, shownCode(), "dimensionCode");
            case "/pay/placeBToCOrder": {
                String authCode = BackendServer.str(body, "authCode");
                Integer state = payerCodes.get(authCode);
                if (state == null) {
                    return BackendServer.envelope(BackendServer.BAD_REQUEST, "付款码无效", null);
                }
                Map<String, Object> answer = place(merchant, CHANNEL_SCAN, PAY_B2C, amount, authCode, null);
                if (answer.get("code").equals(BackendServer.OK) && payerCodes.remove(authCode) == SUCCESS) {
                    pay(authCode);
                }
                return answer;
            }
            default: {
                Order order = find(merchant, o -> o.outTradeNo.equals(BackendServer.str(body, "outTradeNo")));
                return order == null ? BackendServer.envelope(BackendServer.BAD_REQUEST, "订单不存在", null) : ok(orderResult(order));
            }
        }
    }

    private static Map<String, Object> ok(Object data) {
        return BackendServer.envelope(BackendServer.OK, "成功", data);
    }

    private static String shownCode() {
        return CODE_URL + UUID.randomUUID().toString().replace("-", "");
    }

    /** A card or UnionPay-code pre-order, or the VIP order of the card path (it names its SVIP plan). */
    private Object preOrder(JsonObject body, BackendServer.Merchant merchant, long amount) {
        int payType = body.has("payType") ? body.get("payType").getAsInt() : 0;
        if (!body.has("vipConfigId")) {
            return place(merchant, payType == PAY_UNION ? CHANNEL_UNION : CHANNEL_CARD, payType, amount, null, "dimensionCode");
        }
        Object refused = svip.checkPrice(body);
        if (refused != null) {
            return refused;
        }
        Order order = new Order(ids.getAndIncrement(), merchant, payType, amount, null);
        order.vipConfigId = BackendServer.str(body, "vipConfigId");
        order.vipTradeType = body.has("openVipTradeType") ? body.get("openVipTradeType").getAsInt() : 100;
        order.autoRenewal = BackendServer.str(body, "autoRenewal").equals("1");
        orders.add(order);
        return ok(orderDetail(order, "dimensionCode"));
    }

    /** An order within the channel's single-payment limits; codeName names its code in the answer. */
    private Map<String, Object> place(BackendServer.Merchant merchant, int channel, int payType, long amount, String code, String codeName) {
        long[] limit = limits(merchant).single.get(channel);
        if (amount < limit[0] || amount > limit[1]) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "不在单笔限额内", null);
        }
        Order order = new Order(ids.getAndIncrement(), merchant, payType, amount, code);
        orders.add(order);
        return ok(orderDetail(order, codeName));
    }

    private static Map<String, Object> orderDetail(Order order, String codeName) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("outTradeNo", order.outTradeNo);
        data.put("payOrderTime", order.payOrderTime);
        if (codeName != null) {
            data.put(codeName, order.code == null ? "" : order.code);
        }
        return data;
    }

    private Order find(BackendServer.Merchant merchant, java.util.function.Predicate<Order> which) {
        for (Order order : orders) {
            if (order.merchant == merchant && which.test(order)) {
                return order;
            }
        }
        return null;
    }

    /** Ends an open order; a paid VIP order opens its SVIP. False if the order had ended. */
    private boolean finish(Order order, int status) {
        synchronized (order) {
            if (order.status != PROCESSING) {
                return false;
            }
            order.status = status;
            if (status == SUCCESS) {
                order.paySuccessTime = LocalDateTime.now().format(TIME);
            }
        }
        if (status == SUCCESS && order.vipConfigId != null) {
            svip.open(order.merchant, order.vipConfigId, order.autoRenewal);
        }
        return true;
    }

    /** The order's status; a pre-order's open status as the linked gateway's order store has it. */
    private int status(Order order) {
        PaymentGateway linked = gateway;
        PaymentGateway.Order payment = order.code == null && linked != null ? linked.order(order.outTradeNo) : null;
        if (payment != null) {
            String state;
            synchronized (payment) {
                state = payment.state;
            }
            if (PaymentGateway.PAID.equals(state) || PaymentGateway.REFUNDED.equals(state)) {
                finish(order, SUCCESS);
            } else if (!PaymentGateway.PENDING.equals(state)) {
                finish(order, FAILED);
            }
        }
        synchronized (order) {
            return order.status;
        }
    }

    private Map<String, Object> orderResult(Order order) {
        int status = status(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("payOrderTime", order.payOrderTime);
        data.put("amount", order.amount);
        data.put("payMsg", status == SUCCESS ? "支付成功" : status == FAILED ? "支付失败" : "支付中");
        data.put("outTradeNo", order.outTradeNo);
        data.put("orderStatus", status);
        data.put("paySuccessTime", order.paySuccessTime);
        data.put("payType", order.payType);
        data.put("payTypeMsg", PAY_TYPES.getOrDefault(order.payType, ""));
        data.put("vipTradeType", order.vipTradeType);
        data.put("id", order.id);
        return data;
    }

    /** A trade as the trade list and its detail show it. */
    private Map<String, Object> tradeInfo(Order order) {
        int status = status(order);
        boolean card = order.payType == PAY_SWIPE || order.payType == PAY_DISCOUNT_SWIPE;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("amount", order.amount);
        data.put("cardNum", "");
        data.put("channel", BackendServer.commonEnum(order.payType, PAY_TYPES.get(order.payType)));
        data.put("createTime", Long.parseLong(order.payOrderTime));
        data.put("entryMode", BackendServer.commonEnum(card ? 1 : 2, card ? "刷卡" : "扫码"));
        data.put("id", String.valueOf(order.id));
        data.put("isDeduct", false);
        data.put("isSuccess", status == SUCCESS ? 1 : status == FAILED ? 0 : 2);
        data.put("settleType", BackendServer.commonEnum(1, "实时结算"));
        data.put("transStatus", BackendServer.commonEnum(status, status == SUCCESS ? "交易成功" : status == FAILED ? "交易失败" : "交易中"));
        data.put("transTime", Long.parseLong(order.paySuccessTime.isEmpty() ? order.payOrderTime : order.paySuccessTime));
        data.put("isSVipTrans", order.merchant.openVip);
        return data;
    }

    /** The merchant's trades (its VIP orders aside), newest first, in the month tradeDate (yyyyMM) if given, paged. */
    private Object trans(JsonObject body, BackendServer.Merchant merchant) {
        String month = BackendServer.str(body, "tradeDate");
        int pageIndex = body.has("pageIndex") ? body.get("pageIndex").getAsInt() : 1;
        int pageSize = body.has("pageSize") ? body.get("pageSize").getAsInt() : 10;
        List<Map<String, Object>> found = new ArrayList<>();
        long successAmount = 0;
        long successNo = 0;
        for (Order order : orders) {
            if (order.merchant == merchant && order.vipConfigId == null && order.payOrderTime.startsWith(month)) {
                Map<String, Object> trade = tradeInfo(order);
                found.add(0, trade);
                if (trade.get("isSuccess").equals(1)) {
                    successAmount += order.amount;
                    successNo++;
                }
            }
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", found.subList(Math.min(found.size(), (pageIndex - 1) * pageSize), Math.min(found.size(), pageIndex * pageSize)));
        page.put("dataTotal", found.size());
        page.put("pageTotal", (found.size() + pageSize - 1) / pageSize);
        page.put("pageIndex", pageIndex);
        page.put("pageSize", pageSize);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pageData", page);
        data.put("successAmount", successAmount);
        data.put("successNo", successNo);
        return ok(data);
    }

    /** Today's and this month's paid trades, by code and all, with the share (%) of their quotas used. */
    private Map<String, Object> transCount(BackendServer.Merchant merchant) {
        Limits limit = limits(merchant);
        String now = LocalDateTime.now().format(TIME);
        String[] names = {"scanToday", "scanMonth", "today", "month"};
        long[] quotas = {limit.scanDayQuota, limit.scanMonthQuota, limit.transDayQuota, limit.transMonthQuota};
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i < 4; i++) {
            String from = now.substring(0, i % 2 == 0 ? 8 : 6);
            long sum = 0;
            long count = 0;
            for (Order order : orders) {
                boolean card = order.payType == PAY_SWIPE || order.payType == PAY_DISCOUNT_SWIPE;
                if (order.merchant == merchant && order.vipConfigId == null && order.payOrderTime.startsWith(from)
                        && (i >= 2 || !card) && status(order) == SUCCESS) {
                    sum += order.amount;
                    count++;
                }
            }
            data.put(names[i] + "TradeSum", sum);
            data.put(names[i] + "Trans", count);
            data.put(names[i] + "TradePer", sum * 100.0 / quotas[i]);
        }
        return data;
    }

    /** The quotas, the rates (the discount ones are the best SVIP plan's) and each channel's limits. */
    private Map<String, Object> quota(Limits limit) {
        Map<String, Object> config = svip.rateConfig("3");
        config.put("transDayQuota", limit.transDayQuota);
        config.put("transMonthQuota", limit.transMonthQuota);
        config.put("payCardDayQuota", limit.payCardDayQuota);
        config.put("payCardMonthQuota", limit.payCardMonthQuota);
        config.put("scanDayQuota", limit.scanDayQuota);
        config.put("scanMonthQuota", limit.scanMonthQuota);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rateConfig", config);
        data.put("transCollect", Arrays.asList(
                collect("银联", "借记卡", limit.single.get(CHANNEL_CARD)[1], limit.payCardDayQuota, limit.payCardMonthQuota),
                collect("银联", "贷记卡", limit.single.get(CHANNEL_CARD)[1], limit.payCardDayQuota, limit.payCardMonthQuota)));
        data.put("scanCollect", Arrays.asList(
                collect("支付宝", "", limit.single.get(CHANNEL_SCAN)[1], limit.scanDayQuota, limit.scanMonthQuota),
                collect("微信", "", limit.single.get(CHANNEL_SCAN)[1], limit.scanDayQuota, limit.scanMonthQuota),
                collect("云闪付", "", limit.single.get(CHANNEL_UNION)[1], limit.scanDayQuota, limit.scanMonthQuota)));
        return data;
    }

    private static Map<String, Object> collect(String channel, String product, long single, long day, long month) {
        Map<String, Object> collect = new LinkedHashMap<>();
        collect.put("payChannel", channel);
        collect.put("payProduct", product);
        collect.put("singleDayTransLimitAmount", day);
        collect.put("singleMonthTransLimitAmount", month);
        collect.put("singlePayTransLimitAmount", single);
        return collect;
    }
}
