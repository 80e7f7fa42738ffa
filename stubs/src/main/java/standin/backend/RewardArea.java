// Part of the backend stand-in (see BackendServer): the merchant's reward account. Each merchant's
// account opens with the activation reward of its device; withdrawals are checked against the
// withdrawal rule and taken from the balance.
package standin.backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RewardArea implements BackendServer.Area {

    /** Entry types of the balance details: 200 in, 100 out. */
    public static final int INCOME = 200;
    public static final int WITHDRAW = 100;
    public static final long ACTIVATION_REWARD = 10000;
    public static final long LOW_AMOUNT = 1000;
    public static final long MAX_AMOUNT = 5000000;
    public static final long TRADE_FEE = 200;

    private static final class Account {
        long balance;
        final List<Map<String, Object>> entries = new ArrayList<>();
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/account/info":
            case "/account/balanceDetails":
            case "/account/merCashConfig":
            case "/account/applyCash":
                break;
            default:
                return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        Account account = account(merchant);
        synchronized (account) {
            switch (path) {
                case "/account/info": {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("balanceAmount", account.balance);
                    return BackendServer.envelope(BackendServer.OK, "成功", info);
                }
                case "/account/balanceDetails": {
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("data", new ArrayList<>(account.entries));
                    return BackendServer.envelope(BackendServer.OK, "成功", page);
                }
                case "/account/merCashConfig": {
                    Map<String, Object> rule = new LinkedHashMap<>();
                    rule.put("beforeArrivalTime", "T+1到账");
                    rule.put("isCashAmount", account.balance / 100.0);
                    rule.put("lowAmount", LOW_AMOUNT);
                    rule.put("manageRate", 0.0);
                    rule.put("maxAmount", MAX_AMOUNT);
                    rule.put("tradeFee", TRADE_FEE);
                    return BackendServer.envelope(BackendServer.OK, "成功", rule);
                }
                default:
                    return applyCash(account, body);
            }
        }
    }

    private Account account(BackendServer.Merchant merchant) {
        return accounts.computeIfAbsent(merchant.phone, phone -> {
            Account account = new Account();
            account.balance = ACTIVATION_REWARD;
            account.entries.add(entry("激活奖励", ACTIVATION_REWARD, INCOME, "SN" + merchant.id));
            return account;
        });
    }

    private Map<String, Object> applyCash(Account account, JsonObject body) {
        long amount = body.has("tradeAmount") ? body.get("tradeAmount").getAsLong() : 0;
        if (amount < LOW_AMOUNT || amount > MAX_AMOUNT) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "提现金额不在单笔限额内", null);
        }
        if (amount > account.balance) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "可提现金额不足", null);
        }
        account.balance -= amount;
        account.entries.add(0, entry("提现", amount, WITHDRAW, null));
        return BackendServer.envelope(BackendServer.OK, "提现申请已提交", null);
    }

    private static Map<String, Object> entry(String title, long amount, int type, String sn) {
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("id", type);
        name.put("name", title);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        entry.put("title", name);
        entry.put("tradeAmount", amount);
        entry.put("type", type);
        entry.put("sn", sn);
        return entry;
    }
}
