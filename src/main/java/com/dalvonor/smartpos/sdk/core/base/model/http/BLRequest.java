/*
 * Request envelope pairing version, business type, channel, sign and token with a typed payload;
 * Gson serializes either the payload alone or the whole envelope.
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.google.gson.Gson;

/**
 * BL层请求BaseModel
 */
public class BLRequest<T extends BaseModel> implements BaseModel {

    /**
     * 版本号
     */
    public String version;

    /**
     * 业务类型
     */
    public String bizType;

    /**
     * 渠道类型
     */
    public String channelType;

    /**
     * 签名
     */
    public String sign = "";

    /**
     * token
     */
    public String token = "";

    /**
     * 业务数据
     */
    public T data;

    // 对data对象生成json字符串
    public String parseDataString() {
        return new Gson().toJson(data);
    }

    // 对整个请求对象生成json字符串
    public String parseString() {
        return new Gson().toJson(this);
    }

    /**
     * Returns the same JSON as parseString, so sign and token also appear wherever the request is
     * logged.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
