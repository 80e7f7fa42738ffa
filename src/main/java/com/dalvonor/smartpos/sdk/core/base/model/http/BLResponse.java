/*
 * Response envelope with code, message, sign, business type and typed data; code, message and sign
 * start as empty strings, and parseDataString serializes the whole envelope, not only data.
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * BL层应答BaseModel
 */
public class BLResponse<T extends BaseModel> implements BaseModel, Serializable {

    /**
     * 应答码
     */
    public String responseCode = "";

    /**
     * 应答信息
     */
    public String responseMsg = "";

    /**
     * 签名
     */
    public String sign = "";

    /**
     * 业务类型
     */
    public String bizType;

    /**
     * 业务应答数据
     */
    public T data;

    // 对整个应答对象生成json字符串
    public String parseDataString() {
        return new Gson().toJson(this);
    }

    /**
     * 验证应答是否成功
     *
     * @return true-应答成功,否则应答失败
     */
    public boolean isResponseSuccess() {
        // Success means exactly "00"; a null or any other code is a failure.
        return !TextUtils.isEmpty(responseCode) && "00".equals(responseCode);
    }

    /**
     * The mock has responseCode "", so isResponseSuccess returns false for it.
     */
    public static BLResponse buildMockResponse() {
        BLResponse response = new BLResponse();
        return response;
    }
}
