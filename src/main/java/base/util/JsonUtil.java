package base.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.Map;

/**
 * JSON text to a map; nested objects come as Gson's LinkedTreeMap.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static Map<String, Object> parse(String json) {
        if (json == null || json.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> map = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        // Gson returns null for input such as the literal text null, so callers never receive a
        // null map. Gson reads JSON numbers into an Object map as Double.
        return map == null ? Collections.<String, Object>emptyMap() : map;
    }

    public static Map<String, Object> parseMap(String json) {
        return parse(json);
    }
}
