package base.net;

import base.util.SpUtil;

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

    /**
     * The session's token, taken when the body is built (a request sent after the session ends still names it),
     * and the position that the location services last stored, which merchant/location reports.
     */
    public static RequestBody commonParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (!SpUtil.getToken().isEmpty()) {
            params.put("token", SpUtil.getToken());
        }
        if (!SpUtil.getString(SpUtil.LATITUDE).isEmpty()) {
            params.put("latitude", SpUtil.getString(SpUtil.LATITUDE));
            params.put("longitude", SpUtil.getString(SpUtil.LONGITUDE));
        }
        return mapToRawBody(params);
    }

    public static RequestBody buildRequestBody() {
        return commonParams();
    }
}
