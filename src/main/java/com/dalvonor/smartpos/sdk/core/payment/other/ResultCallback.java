package com.dalvonor.smartpos.sdk.core.payment.other;

/**
 * 异步返回数据的回调接口
 *
 */
public interface ResultCallback {

    /**
     * 处理成功
     */
    void notifySuccess(String msg);

    /**
     * 处理失败
     */
    void notifyError(String msg);

    /**
     * 取消
     */
    void notifyCancel(String msg);
}
