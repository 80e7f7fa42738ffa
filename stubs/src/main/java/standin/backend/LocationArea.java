// Stand-in for the backend's merchant-location part (merchant/location, merchant/place): the
// position each merchant last reported and the business place each merchant is registered at.
package standin.backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocationArea implements BackendServer.Area {

    /** phone → {latitude, longitude} last reported. */
    private final Map<String, double[]> reported = new ConcurrentHashMap<>();
    /** phone → registered place (prov, city, district, adCode, addressDetail). */
    private final Map<String, Map<String, Object>> places = new ConcurrentHashMap<>();

    public LocationArea() {
        // the seed merchant (BackendServer.seed) is registered in Futian, Shenzhen
        register("13800138000", zone(440000, "广东省"), zone(440300, "深圳市"), zone(440304, "福田区"));
    }

    private void register(String phone, Map<String, Object> prov, Map<String, Object> city, Map<String, Object> district) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("adCode", String.valueOf(district.get("code")));
        place.put("addressDetail", "");
        place.put("prov", prov);
        place.put("city", city);
        place.put("district", district);
        places.put(phone, place);
    }

    /** The position phone last reported, or null. */
    public double[] reported(String phone) {
        return reported.get(phone);
    }

    @Override
    public Object answer(String path, JsonObject body, BackendServer.Merchant merchant) {
        switch (path) {
            case "/merchant/location":
                if (merchant == null) {
                    return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
                }
                try {
                    reported.put(merchant.phone, new double[]{
                            Double.parseDouble(BackendServer.str(body, "latitude")),
                            Double.parseDouble(BackendServer.str(body, "longitude"))});
                } catch (NumberFormatException e) {
                    return BackendServer.envelope(BackendServer.BAD_REQUEST, "经纬度错误", null);
                }
                return BackendServer.envelope(BackendServer.OK, "成功", null);
            case "/merchant/place":
                if (merchant == null) {
                    return BackendServer.envelope(BackendServer.SESSION_EXPIRED, "登录已失效，请重新登录", null);
                }
                Map<String, Object> place = places.get(merchant.phone);
                if (place == null) {
                    return BackendServer.envelope(BackendServer.BAD_REQUEST, "未登记经营地址", null);
                }
                return BackendServer.envelope(BackendServer.OK, "成功", place);
            default:
                return null;
        }
    }

    private static Map<String, Object> zone(long code, String name) {
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("code", code);
        zone.put("name", name);
        return zone;
    }
}
