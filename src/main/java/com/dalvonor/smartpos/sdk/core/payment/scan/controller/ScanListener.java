/*
 * Stage hooks for ScanConsumeWithListener: auth code, pending on query success, and finished when
 * the payment ends.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.controller;

public interface ScanListener {

    /**
     * @param authCode 支付认证码
     */
    void onAuthCode(String authCode);

    /**
     * 查询成功时回调
     */
    void onPending();

    /**
     * 交易出错、查询结束或倒计时结束时回调，可以处理支付成功，失败UI相关的事情
     */
    void onFinished();

}
