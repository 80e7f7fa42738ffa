package base.net;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds the JSON bodies that every API call posts.
 */
public final class RequestHelper {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private RequestHelper() {
    }

    public static RequestBody mapToRawBody(Map<String, ?> map) {
        return RequestBody.create(JSON, GSON.toJson(map));
    }

    public static RequestBody toRawBody(Map<String, ?> map) {
        return mapToRawBody(map);
    }

    public static RequestBody commonParams() {
        return mapToRawBody(new HashMap<String, Object>());
    }

    public static RequestBody buildRequestBody() {
        return commonParams();
    }
}
