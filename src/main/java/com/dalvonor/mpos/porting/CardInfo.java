/*
 * Plain result of one card read, handed to ReadCardListener.onSuccess; it has only public fields,
 * so any field the implementation does not fill stays null (or empty for icTag55Data only if set
 * so).
 */
package com.dalvonor.mpos.porting;

/**
 * <b>Title:</b>CardInfo
 * <p/>
 * <b>描述:</b>读卡结果
 */
public class CardInfo {

    /**
     * 应用版本
     */
    public String appVersion;

    /**
     * 卡号
     */
    public String cardNo;

    /**
     * 卡类型
     */
    public CardType cardType;

    /**
     * 只适用于行业版本，终端设备类型
     */
    public String deviceType;

    /**
     * 只适用于行业版本，使用的工作密钥的校验值
     */
    public String encryFactor;

    /**
     * 只适用于行业版本，终端设备编码
     */
    public String encrySN;

    /**
     * 卡的磁道信息
     */
    public String track1Data;
    /**
     * Tracks two and three share the track-data comment above track1Data.
     */
    public String track2Data;
    public String track3Data;

    /**
     * IC卡55域信息
     */
    public byte[] icTag55Data;

    /**
     * IC卡的卡片有效期
     */
    public String cardExpDate;

    /**
     * IC卡的卡片序列号
     */
    public String icCardSeqNumber;

    /**
     * 设备序列号
     */
    public String sn;
}
