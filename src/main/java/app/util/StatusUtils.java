package app.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUtils {

    /** The "progress" of a firmware-upgrade answer ("100" when done), or "" when it has none. */
    public static String getProgress(String json) {
        try {
            return new JSONObject(json).optString("progress");
        } catch (JSONException e) {
            return "";
        }
    }
}
