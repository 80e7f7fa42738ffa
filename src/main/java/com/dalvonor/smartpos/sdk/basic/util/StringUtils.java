package com.dalvonor.smartpos.sdk.basic.util;

public class StringUtils {

    /** Text for a TextView */
    public static CharSequence format(String text) {
        return text;
    }
}
