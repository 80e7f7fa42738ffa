/*
 * Builds a device-information response string for the caller. Gson serializes the data, org.json
 * parses it back, and ResponseJson wraps it with result code SDK_00. The completion and success
 * callbacks only pass through to the controller this class extends.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.pay;

import android.content.Context;

import com.dalvonor.smartpos.sdk.core.base.model.response.ResponseJson;
import com.dalvonor.smartpos.sdk.core.base.model.response.ResultCode;
import com.dalvonor.smartpos.sdk.core.device.DeviceInfoData;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTransaction extends CpPaymentController {

    public DeviceInfoTransaction(Context context, long callbackId) {
        super(context, callbackId);
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
    }

    @Override
    public void onSuccess(DeviceInfoData deviceInfoData) {
        super.onSuccess(deviceInfoData);
    }

    /**
     * Gson writes the object to text and org.json parses that text again, because the response
     * builder takes a JSONObject. A null argument serializes to the text null, which is not an
     * object, so parsing fails and this returns null.
     */
    private JSONObject toJsonObject(DeviceInfoData deviceInfoData) {
        try {
            String deviceInfoJsonStr = (new Gson()).toJson(deviceInfoData, DeviceInfoData.class);
            final JSONObject json = new JSONObject(deviceInfoJsonStr);
            return json;
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the string instead of sending it, and returns null whenever the conversion failed.
     */
    public String buildDeviceInfoMessage(DeviceInfoData deviceInfoData) {
        final JSONObject json = toJsonObject(deviceInfoData);
        if (json == null) {
//            TODO 是否进行提示
            return null;
        }
        return ResponseJson.logAndBuildJson(ResultCode.SDK_00.getCode(), ResultCode.SDK_00.getMessage(), json);
    }
}
