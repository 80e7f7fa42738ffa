/*
 * Shared string constants: three fixed name values and four single-digit codes, the codes held as
 * strings rather than integers.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

public class AuthConstants {
    public static final String CPIC_GROUP = "CPIC-GROUP";
    public static final String JIANGSU_AUTH = "JiangSuAuth";
    public static final String QUANGUO_AUTH = "QuanGuoAuth";

    public static final String CODE_ZERO = "0";
    public static final String CODE_ONE = "1";
    public static final String CODE_TWO = "2";
    public static final String CODE_FOUR = "4";
}
