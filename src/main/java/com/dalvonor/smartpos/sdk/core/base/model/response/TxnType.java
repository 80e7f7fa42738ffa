/*
 * Enumerates transaction types, each as a code string and a Chinese description that the getters
 * return unchanged, with no configured override. Card, scan and cash types share the enum: scan
 * codes begin with 2 and cash codes with C.
 */
package com.dalvonor.smartpos.sdk.core.base.model.response;

/**
 * 交易类型
 *
 */
public enum TxnType {
    /**
     * 交易类型 00200 支付
     */
    T00000("", "未知类型"),
    T00200("00200", "有卡支付"),
    /**
     * Each reversal (冲正) type here has its base type's code with the last digit changed from 0 to
     * 1, e.g. 00200 payment and 00201 payment reversal, and likewise 00211, 00301, 00311, 00401
     * and 00411.
     */
    T00201("00201", "有卡支付冲正"),
    T20200("20200", "扫码支付"),

    /**
     * 交易类型 00500 退货
     */
    T00500("00500", "退货"),
    /**
     * Cancellation types set the tens digit to 1 instead: 00500 refund becomes 00510, 00200
     * becomes 00210, 20200 becomes 20210 and 00800 becomes 00810.
     */
    T00510("00510", "退货撤销"),

    /**
     * 交易类型 00210 撤销
     */
    T00210("00210", "有卡撤销"),
    T00211("00211", "有卡撤销冲正"),

    T20210("20210", "扫码撤销"),

    /**
     * 交易类型 00300 预授权
     */
    T00300("00300", "预授权"),
    T00301("00301", "预授权冲正"),

    /**
     * 交易类型 00310 预授权撤消
     */
    T00310("00310", "预授权撤消"),
    T00311("00311", "预授权撤消冲正"),

    /**
     * 交易类型 00400 预授权完成
     */
    T00400("00400", "预授权完成"),
    T00401("00401", "预授权完成冲正"),

    /**
     * 交易类型 00410 预授权完成撤消
     */
    T00410("00410", "预授权完成撤消"),
    T00411("00411", "预授权完成撤消冲正"),

    /**
     * 交易类型 00800 分期支付
     */
    T00800("00800", "分期支付"),

    /**
     * 交易类型 00810 分期撤销
     */
    T00810("00810", "分期撤销"),

    TC0200("C0200", "现金消费"),

    TC0500("C0500", "现金退货"),
    /**
     * The lone semicolon ends the constant list after the trailing comma, so a new type can be
     * added above it without editing the previous line.
     */
    ;

    /*===================================私有属性=====================================*/
    private final String code;
    private final String description;

    /*===================================构造器=====================================*/

    private TxnType(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /*===================================公开方法=====================================*/

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
