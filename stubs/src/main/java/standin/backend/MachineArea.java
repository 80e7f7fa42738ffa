// Stand-in for the backend's device part (paths machine/*): the devices each merchant has bound,
// the promotion plans a device can be bound under, and each device's activation reward, earned once
// the trades made on the device reach its plan's target.
package standin.backend;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MachineArea implements BackendServer.Area {

    /** zfDeviceType values of the app. */
    public static final int MPOS = 100;
    public static final int KPOS = 200;

    /** Answer codes. */
    public static final int DEVICE_BOUND = 7001;
    public static final int UNKNOWN_DEVICE = 7002;
    public static final int UNKNOWN_PLAN = 7003;
    public static final int NO_ACTIVITY = 7004;

    /** A plan a device can be bound under: the device activates once its trades reach target (fen) and earns reward. */
    private static final class Plan {
        final String planId;
        final int type;
        final String name;
        final long target;
        final long reward;
        final long service;

        Plan(String planId, int type, String name, long target, long reward, long service) {
            this.planId = planId;
            this.type = type;
            this.name = name;
            this.target = target;
            this.reward = reward;
            this.service = service;
        }
    }

    private static final class Device {
        final String id;
        final BackendServer.Merchant owner;
        final int deviceType;
        final Plan plan;
        String sn;
        long dealAmount;
        String firstTradeDay;
        long activeTime;

        Device(String id, BackendServer.Merchant owner, int deviceType, Plan plan, String sn) {
            this.id = id;
            this.owner = owner;
            this.deviceType = deviceType;
            this.plan = plan;
            this.sn = sn;
        }
    }

    private final List<Plan> plans = new ArrayList<>();
    private final List<Device> devices = new ArrayList<>();

    public MachineArea() {
        plans.add(new Plan("P1001", 1, "激活返现：累计交易满1000元返100元", 100_000, 10_000, 0));
        plans.add(new Plan("P1002", 2, "服务费返还：缴纳99元服务费，累计交易满5000元全额返还", 500_000, 9_900, 9_900));
    }

    @Override
    public synchronized Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        if (!path.startsWith("/machine/")) {
            return null;
        }
        if (merchant == null) {
            return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
        }
        switch (path) {
            case "/machine/bindActivity":
                return bindActivity(body);
            case "/machine/bindSn":
                return bindSn(body, merchant);
            case "/machine/changeBindSn":
                return changeBindSn(body, merchant);
            case "/machine/posList":
                return posList(merchant);
            case "/machine/rewardPosList":
                return rewardPosList(merchant);
            case "/machine/rewardInfo":
                return rewardInfo(body, merchant);
            default:
                return null;
        }
    }

    /** A trade of amount fen made on the device sn, as its terminal reports it. */
    public synchronized void trade(String sn, long amount) {
        Device device = bySn(sn);
        if (device == null) {
            throw new IllegalArgumentException("no device " + sn);
        }
        LocalDateTime now = LocalDateTime.now();
        if (device.firstTradeDay == null) {
            device.firstTradeDay = now.format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        }
        device.dealAmount += amount;
        if (device.plan != null && device.activeTime == 0 && device.dealAmount >= device.plan.target) {
            device.activeTime = Long.parseLong(now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        }
    }

    /** Binds the device sn of deviceType to merchant under no plan, as the back office does. */
    public synchronized void bind(BackendServer.Merchant merchant, int deviceType, String sn) {
        bind(merchant, deviceType, null, sn);
    }

    private void bind(BackendServer.Merchant merchant, int deviceType, Plan plan, String sn) {
        devices.add(new Device("POS" + (devices.size() + 1), merchant, deviceType, plan, sn));
        merchant.bind = true;
    }

    /** The SN of the merchant's first bound device, or "" when it has none. */
    public synchronized String sn(BackendServer.Merchant merchant) {
        for (Device device : devices) {
            if (device.owner == merchant) {
                return device.sn;
            }
        }
        return "";
    }

    private Map<String, Object> bindActivity(JsonObject body) {
        String sn = BackendServer.str(body, "sn");
        if (sn.isEmpty() || deviceType(body) == null) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "请填写sn号", null);
        }
        if (bySn(sn) != null) {
            return BackendServer.envelope(DEVICE_BOUND, "该设备已被绑定", null);
        }
        List<Map<String, Object>> types = new ArrayList<>();
        for (Plan plan : plans) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("planId", plan.planId);
            type.put("type", plan.type);
            type.put("name", plan.name);
            types.add(type);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("configFreeMarket", !types.isEmpty());
        info.put("activityTypes", types);
        return BackendServer.envelope(BackendServer.OK, "成功", info);
    }

    private Map<String, Object> bindSn(JsonObject body, BackendServer.Merchant merchant) {
        String sn = BackendServer.str(body, "sn");
        Integer deviceType = deviceType(body);
        if (sn.isEmpty() || deviceType == null) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "请填写sn号", null);
        }
        if (bySn(sn) != null) {
            return BackendServer.envelope(DEVICE_BOUND, "该设备已被绑定", null);
        }
        Plan plan = null;
        String planId = BackendServer.str(body, "planId");
        if (!planId.isEmpty()) {
            for (Plan candidate : plans) {
                if (candidate.planId.equals(planId) && String.valueOf(candidate.type).equals(BackendServer.str(body, "type"))) {
                    plan = candidate;
                }
            }
            if (plan == null) {
                return BackendServer.envelope(UNKNOWN_PLAN, "活动不存在", null);
            }
        }
        bind(merchant, deviceType, plan, sn);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tips", plan == null ? "设备" + sn + "绑定成功" : "设备" + sn + "绑定成功，已参加活动：" + plan.name);
        return BackendServer.envelope(BackendServer.OK, "绑定成功", data);
    }

    private Map<String, Object> changeBindSn(JsonObject body, BackendServer.Merchant merchant) {
        Device device = bySn(BackendServer.str(body, "oldSn"));
        String newSn = BackendServer.str(body, "newSn");
        if (device == null || device.owner != merchant) {
            return BackendServer.envelope(UNKNOWN_DEVICE, "原设备未绑定", null);
        }
        if (newSn.isEmpty()) {
            return BackendServer.envelope(BackendServer.BAD_REQUEST, "未填写换绑SN", null);
        }
        if (bySn(newSn) != null) {
            return BackendServer.envelope(DEVICE_BOUND, "该设备已被绑定", null);
        }
        device.sn = newSn;
        return BackendServer.envelope(BackendServer.OK, "换绑成功", null);
    }

    private Map<String, Object> posList(BackendServer.Merchant merchant) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device device : devices) {
            if (device.owner == merchant) {
                Map<String, Object> pos = new LinkedHashMap<>();
                pos.put("deviceType", deviceTypeEnum(device.deviceType));
                pos.put("sn", device.sn);
                list.add(pos);
            }
        }
        return BackendServer.envelope(BackendServer.OK, "成功", list);
    }

    private Map<String, Object> rewardPosList(BackendServer.Merchant merchant) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Device device : devices) {
            if (device.owner == merchant && device.plan != null) {
                Map<String, Object> pos = new LinkedHashMap<>();
                pos.put("posId", device.id);
                pos.put("sn", device.sn);
                pos.put("isAchieve", device.activeTime != 0);
                list.add(pos);
            }
        }
        return BackendServer.envelope(BackendServer.OK, "成功", list);
    }

    /** The reward of the device posId, or of the merchant's first device in an activity when none is named. */
    private Map<String, Object> rewardInfo(JsonObject body, BackendServer.Merchant merchant) {
        String posId = BackendServer.str(body, "posId");
        Device found = null;
        for (Device device : devices) {
            if (device.owner == merchant && device.plan != null && (posId.isEmpty() || device.id.equals(posId))) {
                found = device;
                break;
            }
        }
        if (found == null) {
            return BackendServer.envelope(NO_ACTIVITY, "暂无机具活动", null);
        }
        boolean active = found.activeTime != 0;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("dealAmount", found.dealAmount);
        info.put("totalReward", active ? found.plan.reward : 0);
        info.put("merchantNo", merchant.code);
        info.put("deviceType", deviceTypeEnum(found.deviceType));
        info.put("sn", found.sn);
        info.put("firstActiveTime", found.firstTradeDay);
        info.put("service", found.plan.service);
        info.put("activeTime", found.activeTime);
        info.put("rewardRemark", found.plan.name);
        info.put("isActive", active);
        return BackendServer.envelope(BackendServer.OK, "成功", info);
    }

    private Device bySn(String sn) {
        for (Device device : devices) {
            if (device.sn.equals(sn)) {
                return device;
            }
        }
        return null;
    }

    private static Integer deviceType(JsonObject body) {
        String type = BackendServer.str(body, "zfDeviceType");
        return String.valueOf(MPOS).equals(type) ? Integer.valueOf(MPOS)
                : String.valueOf(KPOS).equals(type) ? Integer.valueOf(KPOS) : null;
    }

    private static Map<String, Object> deviceTypeEnum(int deviceType) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("id", deviceType);
        value.put("name", deviceType == MPOS ? "MPOS" : "KPOS");
        return value;
    }
}
