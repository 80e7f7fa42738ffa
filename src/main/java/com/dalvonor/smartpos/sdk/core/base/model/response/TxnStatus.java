/*
 * Enumerates transaction status values, each holding a one-letter status code and a Chinese
 * description that the getters return unchanged.
 */
package com.dalvonor.smartpos.sdk.core.base.model.response;

/**
 * 交易状态
 */
public enum TxnStatus {
    S("S", "成功"),
    D("D", "成功"),
    F("F", "交易失败"),
    P("P", "交易处理中"),
    V("V", "交易撤销"),
    R("R", "交易冲正"),
    /**
     * Lower-case r (client-side reversal) and upper-case R (reversal) are distinct constants and
     * codes, so comparisons must stay case-sensitive; equalsIgnoreCase would merge them.
     */
    r("r", "客户端交易冲正"),
    A("A", "交易调整"),
    T("T", "存储转发中"),
    C("C", "已确认状态");

    /*===================================私有属性=====================================*/
    private final String code;
    private final String description;

    /*===================================构造器=====================================*/

    private TxnStatus(String code, String description) {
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
