package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>ReadCardListener
 * <p/>
 * <b>描述:</b>读卡监听器
 */
public interface ReadCardListener {


    /**
     * 读卡成功的回调方法
     *
     * @param cardInfo 读卡结果
     */
    void onSuccess(final CardInfo cardInfo);

    /**
     * 读卡失败的回调方法
     *
     * @param exception 读卡失败信息
     */
    void onError(final MPOSException exception);
}
