package com.dalvonor.mpos.porting.smit;

/**
 * 读卡监听
 * 
 */
public interface ReadCardListener {
    /**
     * 读取卡信息成功.
     * 
     * @param cardInfo 卡信息
     */
    void onSuccess(CardInfo cardInfo);

    /**
     * 读取卡信息失败.
     * 
     * @param exception 异常
     */
    void onError(MPOSException exception);
}
