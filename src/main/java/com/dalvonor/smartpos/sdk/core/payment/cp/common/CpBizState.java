/*
 * Stages of the payment flow, listed from device search and connection through sign-up, card
 * reading, PIN entry, signature and trade to finish; CP_BIZ_NONE is the unknown value.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

public enum CpBizState {

    /**
     * 未知
     */
    CP_BIZ_NONE,
    /**
     * 搜索设备
     */
    CP_BIZ_SEARCH_DEVICE,
    /**
     * 展示搜索结果
     */
    CP_BIZ_SHOW_SEARCH_DEVICE_RESULT,
    /**
     * 连接设备
     */
    CP_BIZ_CONNECT_DEVICE,
    /**
     * 用户注册
     */
    CP_BIZ_SIGN_UP,
    /**
     * 读取用户银行卡
     */
    CP_BIZ_READ_CARD,
    /**
     * 密码键盘
     */
    CP_BIZ_INPUT_PIN,
    /**
     * 电子签名
     */
    CP_BIZ_SIGNATURE,
    /**
     * 交易
     */
    CP_BIZ_TRADE,
    /**
     * 完成
     */
    CP_BIZ_FINISH,

}
