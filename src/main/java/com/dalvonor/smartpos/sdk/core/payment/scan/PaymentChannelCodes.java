/*
 * Groups the scan payment channel codes as string constants. Most channels come in pairs: a
 * merchant-scans-customer (B扫C) code and a customer-scans-merchant (C扫B) code. Each C扫B value ends
 * in CSB. Most values match the codes held by ScanChannel, but the BESTPAY pair and NO_SUPPORT
 * appear only here. The class holds no state and has no methods.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan;

/**
 * 支付渠道类别
 */
public class PaymentChannelCodes {
    /**
     * 快钱B扫
     */
    public static final String BILL99 = "99BILL";
    /**
     * 快钱C扫
     */
    public static final String BILL99_CSB = "99BILLCSB";
    /**
     * 微信B扫
     */
    public static final String WECHAT = "WECHAT";
    /**
     * 微信C扫
     */
    public static final String WECHAT_CSB = "WECHATCSB";
    /**
     * 支付宝B扫
     */
    public static final String ALIPAY = "ALIPAY";
    /**
     * 支付宝C扫
     */
    public static final String ALIPAY_CSB = "ALIPAYCSB";
    /**
     * 百度B扫
     */
    public static final String BAIDU = "BAIDU";
    /**
     * 百度C扫
     */
    public static final String BAIDU_CSB = "BAIDUCSB";
    /**
     * 飞凡B扫
     */
    public static final String FFAN = "FFAN";
    /**
     * 飞凡C扫
     */
    public static final String FFAN_CSB = "FFANCSB";
    /**
     * 银联B扫
     */
    public static final String CUP_BSC = "CUPBSC";
    /**
     * 银联C扫
     */
    public static final String CUP_CSB = "CUPCSB";

    /**
     * 翼支付 B扫
     * */
    public static final String BESTPAY_BSC = "BESTPAYBSC";
    /**
     * 翼支付C扫
     * */
    public static final String BESTPAY_CSB = "BESTPAYCSB";

    /**
     * This constant belongs to no B/C pair and has no ScanChannel counterpart; its value is the
     * same text as its name.
     */
    public static final String NO_SUPPORT = "NO_SUPPORT";

}
