/*
 * String constants for payment requests: currency "CNY", request source "spos", a trade type code,
 * enable and disable flags "1" and "0", and two channel codes.
 */
package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * 通用交易BM 常量
 */
public class PaymentConstants {

    /**
     * 交易币种
     */
    public static final String CURRENCY_CODE = "CNY";

    /**
     * 请求来源
     */
    public static final String APP_SOURCE = "spos";

    public static final String TRANS_TYPE_CODE = "14";

    /**
     * 状态启用
     */
    public static final String ENABLED_FLAG = "1";

    /**
     * 状态停用
     */
    public static final String DISABLED_FLAG = "0";

    public static final String CHANNEL_CODE_FIVE = "5";

    public static final String CHANNEL_CODE_SIX = "6";
}
