/*
 * Lists the scan channels, each pairing a wire code with a Chinese display label. The codes match
 * the PaymentChannelCodes values of the same channels. The BESTPAY pair and NO_SUPPORT have no
 * constant here.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan;

public enum ScanChannel {
    BILL99("99BILL", "快钱钱包B扫C"),
    BILL99CSB("99BILLCSB", "快钱钱包C扫B"),
    BAIDU("BAIDU", "百度B扫C"),
    BAIDUCSB("BAIDUCSB", "百度C扫B"),
    FFAN("FFAN", "飞凡B扫C"),
    FFANCSB("FFANCSB", "飞凡C扫B"),
    ALIPAY("ALIPAY", "支付宝B扫C"),
    ALIPAYCSB("ALIPAYCSB", "支付宝C扫B"),
    CUPBSC("CUPBSC", "银联B扫C"),
    CUPCSB("CUPCSB", "银联C扫B"),
    WECHAT("WECHAT", "微信B扫C"),
    WECHATCSB("WECHATCSB", "微信C扫B");

    /**
     * Matches the PaymentChannelCodes value for the same channel; for example, CUPCSB holds
     * "CUPCSB".
     */
    private final String code;
    private final String displayName;

    ScanChannel(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }
}
