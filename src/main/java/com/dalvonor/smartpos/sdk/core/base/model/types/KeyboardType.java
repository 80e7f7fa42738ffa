package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * Pos机键盘类型
 */
public enum KeyboardType {

    /**
     * 软件键盘
     */
    APP("2", "软件键盘"),

    /**
     * 密码键盘
     */
    POS("1", "密码键盘");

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

    KeyboardType(String code, String label) {
        this.code = code;
        this.label = label;
    }


}
