package com.dalvonor.smartpos.sdk.core.base.model;

/**
 * Outcome of a message check; message names the first bad field.
 */
public class ValidationResult {

    public boolean valid;

    public String message;

    public ValidationResult(boolean valid) {
        this.valid = valid;
    }

    public ValidationResult(boolean valid, String message) {
        this.valid = valid;
        this.message = message;
    }

    public static String requiredMessage(String field) {
        return "[" + field + "]不能为空";
    }

    public static String invalidMessage(String field) {
        return "[" + field + "]格式错误";
    }

    public static String missingParam(String field) {
        return "缺少参数[" + field + "]";
    }
}
