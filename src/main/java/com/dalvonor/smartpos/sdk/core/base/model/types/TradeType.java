package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * 交易类型
 */
public enum TradeType {
     /**
     * 消费
     */
    PUR("消费"),
     /**
     * 退货
     */
    RFD("退货"),
    /**
     * 撤销
     */
    VTX("撤销"),
    /**
     * 预授权
     */
    PRE("预授权"),
    /**
     * 预授权撤销
     */
    VPA("预授权撤销"),
    /**
     * 预授权完成
     */
    CFM("预授权完成"),
    /**
     * 预授权完成撤销
     */
    VTC("预授权完成撤销"),
    /**
     * 余额查询
     */
    BQUY("余额查询"),
    /**
     * 资金归集签约
     */
    CASH_SIGN("资金归集签约"),
    /**
     * 资金归集
     */
    CSPUR("资金归集"),
    /**
     * 分期消费
     */
    INP("分期消费"),
    /**
     * 分期撤销
     */
    VINP("分期撤销");

    /**
     * Getter for property 'label'.
     *
     * @return Value for property 'label'.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Getter for property 'enumKey'.
     *
     * @return Value for property 'enumKey'.
     */
    public String getEnumKey() {
        return name();
    }

    private final String label;

    TradeType(String label) {
        this.label = label;
    }
}
