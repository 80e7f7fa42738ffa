/*
 * Shared business constants: two notice ids, three sign-type codes and two string keys.
 */
package com.dalvonor.smartpos.sdk.core.base.model.types;

/**
 * 业务类常量
 */
public class BizConstants {

    public static final int ADV_NOTICE_ID = 0xFF9F01;

    /**
     * Always one above ADV_NOTICE_ID, so the two ids stay adjacent.
     */
    public static final int ADV_NOTICE_ID_ALT = ADV_NOTICE_ID + 1;

    public static final String SIGN_TYPE_ONE = "01";

    public static final String SIGN_TYPE_TWO = "02";

    public static final String SIGN_TYPE_NEW = "03";

    /**
     * 广告信息key
     */
    public static final String ADV_MSG_KEY = "adv_msg";

    /**
     * 业务ID Key
     */
    public static final String BIZ_ID_KEY = "KEY_BIZ_ID";
}
