/*
 * Catalogue of business request types: each constant carries a display name, an SDK request code
 * and a protocol version string, read through getTypeName, getValue and getTypeVersion. Codes are
 * not unique per constant: CP_SIGN_UP and CP_SIGN_UP_PRE both use "SDK020" and differ only in
 * version, so a code alone does not identify a constant. Three constants use version "2.1"
 * (CP_SIGN_UP, CP_QUERY and QUERY_TRANS_DETAILS); all others use "2.0".
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

/**
 * 业务类型
 */
public enum BizType {
    /**
     * 1 初始化
     */
    INIT("初始化", "SDK001", "2.0"),
    /**
     * 14 下发收单主密钥
     */
    CP_UPDATE_MAIN_KEY("下发收单主密钥", "SDK014", "2.0"),
    /**
     * 20 有卡签到
     */
    CP_SIGN_UP("有卡签到", "SDK020", "2.1"),
    /**
     * 20 有卡签到(2.0)
     */
    CP_SIGN_UP_PRE("有卡签到", "SDK020", "2.0"),
    /**
     * 233 灌装密钥通知
     */
    CP_SIGN_UP_NOTICE("灌装密钥通知", "SDK233", "2.0"),
    /**
     * 21 有卡支付
     */
    CP_CONSUME("有卡支付", "SDK021", "2.0"),
    /**
     * 22 有卡退货/ 撤销
     */
    CP_CANCEL("有卡退货/撤销", "SDK022", "2.0"),
    /**
     * 23 有卡查询
     */
    CP_QUERY("有卡查询", "SDK023", "2.1"),
    /**
     * 24 电子小票下载
     */
    RECEIPT_QUERY("电子小票下载", "SDK024", "2.0"),
    /**
     * 235 签名小票下载
     */
    AUTOGRAPH_QUERY("签名小票下载", "SDK235", "2.0"),
    /**
     * 40 扫码支付
     */
    SCAN_CONSUME("扫码支付", "SDK040", "2.0"),
    /**
     * 41 扫码支付查询
     */
    SCAN_QUERY("扫码支付查询", "SDK041", "2.0"),
    /**
     * 42 扫码退货/撤销
     */
    SCAN_CANCEL("扫码退货/撤销", "SDK042", "2.0"),
    /**
     * 43 扫码交易确认结算
     */
    SCAN_SETTLE_CONFIRM("扫码确认结算", "SDK043", "2.0"),
    /**
     * 44 支付宝直连授权请求码
     */
    ALIPAY_AUTHORIZE("支付宝直连授权请求码", "SDK044", "2.0"),
    /**
     * 45 支付宝直连授权查询
     */
    ALIPAY_AUTHORIZATION_QUERY("支付宝直连授权查询", "SDK045", "2.0"),

    /**
     * 230 独立鉴权
     */
    INDEPENDENT_AUTH("独立鉴权", "SDK230", "2.0"),

    /**
     * 231 保险实名认证
     */
    AUTHENTICATE("保险实名认证", "SDK231", "2.0"),

    /**
     * 234 X项目支付前卡状态查询
     */
    QUERYCARDSTATUS("X项目支付前卡状态查询", "SDK234", "2.0"),
    /**
     * 10 参数查询
     */
    UPDATE_PARAMS("参数查询", "SDK010", "2.0"),
    /**
     * 12  交易汇总
     */
    SUMMARY_TRANS("交易汇总", "SDK012", "2.0"),
    /**
     * 13  交易结算
     */
    SUMMARY_SETTLEMENT("交易结算", "SDK013", "2.0"),
    /**
     * 15  上送定位
     */
    UPLOAD_LOCATION("上送定位", "SDK015", "2.0"),
    /**
     * 2   汇率查询
     */
    EXCHANGE_RATE_QUERY("汇率查询", "SDK002", "2.0"),
    /**
     * 3   交易记录查询
     */
    QUERY_TRANS_RECORD("交易记录查询", "SDK003", "2.0"),

    /**
     * Trade detail query, code "SDK004", sent with version "2.1".
     */
    QUERY_TRANS_DETAILS("交易详情查询", "SDK004", "2.1"),
    /**
     * dts交易记录查询
     */
    DTS_QUERY_TRANS_RECORD("DTS交易记录查询", "SDK0010", "2.0"),
    /**
     * 16 交易汇总查询
     */
    QUERY_SETTLEMENT("交易汇总查询", "SDK016", "2.0"),
    /**
     * OQS  5  OQS订单查询
     */
    QUERY_OQS_ORDER("OQS订单查询", "SDK005", "2.0"),
    /**
     * 预授权查询接口
     */
    PRE_AUTH_QUERY("预授权查询接口", "SDK028", "2.0"),

    /**
     * 订单归集查询
     */
    QUERY_CASH_SWEEP("订单归集查询", "SDK025", "2.0"),
    /**
     * 资金归集签约
     */
    SIGN_CASH_SWEEP("资金归集签约", "SDK026", "2.0"),
    /**
     * 资金归集审核
     */
    CHECK_CASH_SWEEP("资金归集审核", "SDK027", "2.0"),

    /**
     * 资金归集签约查询
     */
    SIGN_CASH_QUERY("资金归集签约查询", "SDK232", "2.0"),
    /**
     * 资金归集消费
     */
    CONSUME_CASH_SWEEP("资金归集消费", "SDK029", "2.0"),
    /**
     * 电子发票
     */
    E_INVOICE("电子发票", "SDK007", "2.0"),

    /**
     * Transaction receipt type, code "SDK006".
     */
    TRANS_RECEIPT("交易回执", "SDK006", "2.0"),
    /**
     * MOS订单查询
     */
    MOS_ORDER_QUERY("MOS订单查询", "SDK050", "2.0"),
    /**
     * MOS订单列表查询
     */
    MOS_ORDER_LIST_QUERY("MOS订单列表查询", "SDK052", "2.0"),
    /**
     * MOS订单校验
     */
    MOS_ORDER_CHECK("MOS订单校验", "SDK051", "2.0"),

    /**
     * Cash payment type, code "SDK030".
     */
    CASH_PAYMENT("现金交易", "SDK030", "2.0"),


    /**
     * Error-code dictionary type, code "SDK236"; as the last constant it ends the list, so new
     * constants are added before the closing semicolon.
     */
    RES_CODE("错误码数据字典", "SDK236", "2.0");

    /**
     * Display name, passed in as the first constructor argument named key.
     */
    private final String typeName;

    /**
     * The SDK request code, returned by getValue.
     */
    private final String typeValue;

    /**
     * Protocol version string, either "2.0" or "2.1" in the constants above.
     */
    private final String typeVersion;

    /**
     * Arguments are taken in the order name, code, version, matching every constant above.
     */
    BizType(String key, String value, String version) {
        typeName = key;
        this.typeValue = value;
        this.typeVersion = version;
    }

    /**
     * Getter for property 'typeName'.
     *
     * @return Value for property 'typeName'.
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     * Getter for property 'typeVersion'.
     *
     * @return Value for property 'typeVersion'.
     */
    public String getTypeVersion() {
        return typeVersion;
    }

    /**
     * Getter for property 'value'.
     *
     * @return Value for property 'value'.
     */
    public String getValue() {
        // Returns the request code, such as "SDK001" for INIT, not the display name.
        return typeValue;
    }
}
