/*
 * Holds the result of one card read together with identity data for the device that read it. It is
 * a plain object whose public fields callers fill and read directly. toString renders every field
 * on one line and converts the TAG55 bytes to hex through HexUtil.
 */
package com.dalvonor.mpos.porting.smit;

import app.pos.bridge.HexUtil;

/**
 * 卡信息
 * 
 */
public class CardInfo {
    public CardType cardType;              // 卡类型
    public String cardNo;                  // 卡号
    public String cardExpDate;             // 卡效期
    public String track1Data;              // 轨道1数据
    public String track2Data;              // 轨道2数据
    public String track3Data;              // 轨道3数据
    /**
     * Kept as raw bytes, unlike the other card fields; toString is the only place here that turns
     * them into text.
     */
    public byte[] icTag55Data;             // IC TAG55 数据
    public String icCardSeqNumber;         // IC卡序列号

    // deviceInfo
    public String deviceType;              // 设备型号
    public String sn;                      // 设备序列号
    public String encryFactor;             // 加密因子
    public String encrySN;                 // 加密序列号
    public String appVersion;              // App版本

    @Override
    public String toString() {
        // String fields are printed inside quotes, cardType prints its enum constant name, and
        // null fields appear as the text null.
        return "CardInfo{" +
                "cardType=" + cardType +
                ", cardNo='" + cardNo + '\'' +
                ", cardExpDate='" + cardExpDate + '\'' +
                ", track1Data='" + track1Data + '\'' +
                ", track2Data='" + track2Data + '\'' +
                ", track3Data='" + track3Data + '\'' +
                ", icTag55Data=" + HexUtil.bytesToHex(icTag55Data) +
                ", icCardSeqNumber='" + icCardSeqNumber + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", sn='" + sn + '\'' +
                ", encryFactor='" + encryFactor + '\'' +
                ", encrySN='" + encrySN + '\'' +
                ", appVersion='" + appVersion + '\'' +
                '}';
    }
}
