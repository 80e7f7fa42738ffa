package app.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages between PosTerminal and the device-protocol page (assets/js/file/smit-sdk-js-v2.2.5.js).
 * A command goes to the page as {"cmd":id,"data":"its JSON parameters"}; the page answers either
 * with a JSON response for the caller or with the hex frame that is to go to the reader.
 */
public class ProtocolCodec {

    public String buildFrame(int cmdId, String data) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("cmd", cmdId);
            frame.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return frame.toString();
    }

    /** The page's set-up: the bridge protocol version, the customer's terminal type and the auth level. */
    public static String buildInitFrame(int version, int posType, int initLevel) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("version", version);
            frame.put("pos_type", posType);
            frame.put("init_level", initLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return frame.toString();
    }

    /** A response is a JSON object; anything else the page hands over is a frame for the reader. */
    public boolean isResponse(String data) {
        return data != null && data.startsWith("{");
    }

    /** An answer to a firmware-upgrade step, which carries the upgrade's progress. */
    public boolean isUpgradeProgress(String data) {
        return isResponse(data) && data.contains("\"progress\"");
    }
}
