package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * 免密类型
 */
public enum PinFreeType {

    /**
     * 免密
     */
    FREE("1", "免密"),

    /**
     * 有密
     */
    NO_FREE("0", "有密");

    /**
     * Getter for property 'code'.
     *
     * @return Value for property 'code'.
     */
    public String getCode() {
        return code;
    }

    public String code;

    public String label;

    PinFreeType(String code, String label) {
        this.code = code;
        this.label = label;
    }
}
