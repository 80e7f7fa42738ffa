/*
 * Holds the merchant, terminal, operator and device serial values used as init request input.
 */
package com.dalvonor.smartpos.sdk.core.payment.init.model.params;

import com.dalvonor.smartpos.sdk.api.model.BLInitMsg;
import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

/**
 * 初始化参数
 *
 */
public class InitParams2 implements BaseModel {
    /**
     * 商户ID
     */
    public String merchantId;
    /**
     * 终端ID
     */
    public String terminalId;
    /**
     * 终端操作员ID
     */

    public String termOperId;
    /**
     * 设备序列号
     */
    public String devSn;

    /**
     * Copies the four identifier fields from a BLInitMsg; returns null rather than an empty object
     * when msg is null.
     */
    public static InitParams2 fromInitMsg(BLInitMsg msg) {
        InitParams2 params = null;
        if (null != msg) {
            params = new InitParams2();
            params.devSn = msg.devSn;
            params.merchantId = msg.merchantId;
            params.terminalId = msg.terminalId;
            params.termOperId = msg.termOperId;
        }
        return params;
    }
}
