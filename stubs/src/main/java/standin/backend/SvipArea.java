// Stand-in for the backend's SVIP part (see BackendServer): the SVIP plans, their rates, the
// general rates, the questions and opening SVIP (which merchantDetail then shows), by svip/open or
// by the paid VIP order of the card path (kept by TradeArea).
package standin.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SvipArea implements BackendServer.Area {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** An SVIP plan: price in fen, period in days, and the rates (×10000) it gives. */
    private static final class Plan {
        final String id;
        final String name;
        final long price;
        final int period;
        final long creditRate;
        final long debitRate;
        final long cloudRate;
        final long wxAliRate;

        Plan(String id, String name, long price, int period, long creditRate, long debitRate, long cloudRate, long wxAliRate) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.period = period;
            this.creditRate = creditRate;
            this.debitRate = debitRate;
            this.cloudRate = cloudRate;
            this.wxAliRate = wxAliRate;
        }
    }

    /** The plain rates a merchant without SVIP pays. */
    private static final long PLAIN_CREDIT = 6000, PLAIN_DEBIT = 5500, PLAIN_CLOUD = 3800, PLAIN_WXALI = 3800,
            PLAIN_DEBIT_TOP = 2000, PLAIN_FEE = 300;

    private final Map<String, Plan> plans = new LinkedHashMap<>();

    SvipArea() {
        add(new Plan("1", "SVIP·月卡", 2900, 30, 5200, 5000, 3000, 3000));
        add(new Plan("2", "SVIP·季卡", 7900, 90, 5100, 5000, 2900, 2900));
        add(new Plan("3", "SVIP·年卡", 29900, 365, 5000, 5000, 2800, 2800));
    }

    private void add(Plan plan) {
        plans.put(plan.id, plan);
    }

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/svip/list":
            case "/svip/rate":
            case "/svip/rateInfo":
            case "/svip/questionList":
            case "/svip/open":
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/svip/list":
                return list();
            case "/svip/rate":
                return rate(BackendServer.str(body, "vipId"));
            case "/svip/rateInfo":
                return rateInfo();
            case "/svip/questionList":
                return questions();
            default:
                return open(body, merchant);
        }
    }

    private Object list() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Plan plan : plans.values()) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("id", plan.id);
            bean.put("vipName", plan.name);
            bean.put("vipPrice", plan.price);
            bean.put("vipPeriod", plan.period);
            list.add(bean);
        }
        return BackendServer.envelope(BackendServer.OK, "成功", list);
    }

    private Object rate(String vipId) {
        if (!plans.containsKey(vipId)) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "SVIP套餐不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rateConfig", rateConfig(vipId));
        return BackendServer.envelope(BackendServer.OK, "成功", data);
    }

    /** The plain rates and, as the discount rates, those of the plan. */
    Map<String, Object> rateConfig(String vipId) {
        Plan plan = plans.get(vipId);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("normalCreditRate", PLAIN_CREDIT);
        config.put("discountCreditRate", plan.creditRate);
        config.put("normalDebitRate", PLAIN_DEBIT);
        config.put("discountDebitRate", plan.debitRate);
        config.put("normalTop", PLAIN_DEBIT_TOP);
        config.put("discountTop", PLAIN_DEBIT_TOP);
        config.put("normalCloudRate", PLAIN_CLOUD);
        config.put("discountCloudRate", plan.cloudRate);
        config.put("normalWxAliRate", PLAIN_WXALI);
        config.put("discountWxAliRate", plan.wxAliRate);
        config.put("debitCreditNowAmount", PLAIN_FEE);
        config.put("quickQrcodeNowAmount", 0);
        config.put("wxAliNowAmount", 0);
        return config;
    }

    /** The best SVIP rates against the plain ones. */
    private Object rateInfo() {
        long credit = Long.MAX_VALUE, cloud = Long.MAX_VALUE;
        for (Plan plan : plans.values()) {
            credit = Math.min(credit, plan.creditRate);
            cloud = Math.min(cloud, plan.cloudRate);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("vipNormalCreditRate", credit);
        data.put("vipDebitCreditNowAmount", 0);
        data.put("vipNormalCloudRate", cloud);
        data.put("vipNormalCloudNowAmount", 0);
        data.put("plainNormalCreditRate", PLAIN_CREDIT);
        data.put("plainDebitCreditNowAmount", PLAIN_FEE);
        data.put("plainNormalCloudRate", PLAIN_CLOUD);
        data.put("plainNormalCloudAmount", 0);
        return BackendServer.envelope(BackendServer.OK, "成功", data);
    }

    private Object questions() {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(question("什么是SVIP？", "SVIP是商户的付费会员，有效期内交易享受SVIP费率。"));
        list.add(question("SVIP如何续费？", "开通时勾选自动续费，到期自动续费，可随时取消。"));
        return BackendServer.envelope(BackendServer.OK, "成功", list);
    }

    private static Map<String, Object> question(String subject, String content) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("subject", subject);
        bean.put("content", content);
        return bean;
    }

    /** Opens SVIP for the plan's price; svip/open and the VIP order (TradeArea) check it the same way. */
    private Object open(JsonObject body, BackendServer.Merchant merchant) {
        Object refused = checkPrice(body);
        if (refused != null) {
            return refused;
        }
        open(merchant, BackendServer.str(body, "vipConfigId"), BackendServer.str(body, "isAutoRenew").equals("1"));
        return BackendServer.envelope(BackendServer.OK, "开通成功", null);
    }

    /** The refusal of a body naming no plan, or another amount than its price; null when it fits. */
    Object checkPrice(JsonObject body) {
        Plan plan = plans.get(BackendServer.str(body, "vipConfigId"));
        if (plan == null) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "SVIP套餐不存在", null);
        }
        if (!body.has("amount") || body.get("amount").getAsLong() != plan.price) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "金额与套餐不符", null);
        }
        return null;
    }

    /** Opens (or extends) the merchant's SVIP by the plan's period. */
    void open(BackendServer.Merchant merchant, String vipId, boolean autoRenewal) {
        Plan plan = plans.get(vipId);
        synchronized (merchant) {
            LocalDate today = LocalDate.now();
            LocalDate from = today;
            if (merchant.openVip && merchant.vipValidityPeriod != null) {
                LocalDate end = LocalDate.parse(merchant.vipValidityPeriod, DAY);
                if (end.isAfter(today)) {
                    from = end;
                }
            }
            merchant.openVip = true;
            merchant.vipValidityPeriod = from.plusDays(plan.period).format(DAY);
            merchant.autoRenewal = autoRenewal;
        }
    }
}
