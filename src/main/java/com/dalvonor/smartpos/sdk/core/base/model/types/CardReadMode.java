package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * 刷卡模式
 */
public enum CardReadMode {
    NONE("012", "无磁无密"),
    MAGNETIC_PWD("021", "磁条卡有密"),
    MAGNETIC("022", "磁条卡无密"),
    IC_PWD("051", "iC卡有密"),
    IC("052", "iC卡无密"),
    RF_PWD("071", "挥卡有密"),
    RF("072", "挥卡无密");

    /**
     * Getter for property 'code'.
     *
     * @return Value for property 'code'.
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter for property 'label'.
     *
     * @return Value for property 'label'.
     */
    public String getLabel() {
        return label;
    }

    private final String code;

    private final String label;

    CardReadMode(String code, String label) {
        this.code = code;
        this.label = label;
    }


}
