/*
 * Mutable holder for the data read from one bank card: account number, magnetic track contents and
 * lengths, expiry, IC-card data, key serial number and several descriptive codes. It has no logic
 * beyond getters and setters, so nothing keeps related fields consistent. For example, a track
 * string and its length are set independently and can disagree.
 */
package com.dalvonor.mpos.porting.dynamic.impl.constant;

public class DCReadCardInfo {

    private String randomFac;// 银联标准卡--加密因子
    /**
     * Starts null, unlike the track strings, which default to an empty string.
     */
    private String strPAN;
    /**
     * Tracks 2 and 3 default to an empty string rather than null, so reading them before they are
     * set yields "".
     */
    private String strTrack2 ="";
    private String strTrack3 ="";
    private String strTrackData59;// 磁道59域数据--银联标准卡
    private String appVerNum;//  应用版本号--银联标准卡
    private String expiryDate;
    private String strPanSeqNo;// 卡片序列号--银联标准卡
    /**
     * Null until set, and independent of the isIC flag.
     */
    private String iccData;
    /**
     * Defaults to false and is exposed as isIC() and setIC(), not through a getIC method.
     */
    private boolean isIC;
    private String cardType;// 借/贷卡类型--银联标准卡
    private String deviceType;// 设备类型--银联标准卡
    private String handBrushWay;// 刷卡方式--银联标准卡
    private String termSeqNum;// 银行卡内部序列号--银联标准卡
    /**
     * Also defaults to an empty string rather than null.
     */
    private String ksn ="";
    private String track1="";
    /**
     * Lengths default to 0 and are stored apart from track1, strTrack2 and strTrack3; setting
     * either side does not update the other.
     */
    private int track1Length =0;
    private int track2Length =0;
    private int track3Length =0;
    /**
     * Starts as "A2" and keeps that value unless setA2 replaces it.
     */
    private String a2 = "A2";
    private String trackrandomStr;
    private String hardwareNum;

    public String getA2() {
        return a2;
    }
    public void setA2(String a2) {
        this.a2 = a2;
    }
    public String getAppVerNum() {
        return appVerNum;
    }


    public void setAppVerNum(String appVerNum) {
        this.appVerNum = appVerNum;
    }


    public String getCardType() {
        return cardType;
    }


    public void setCardType(String cardType) {
        this.cardType = cardType;
    }


    public String getDeviceType() {
        return deviceType;
    }


    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }


    public String getExpiryDate() {
        return expiryDate;
    }


    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }


    public String getHandBrushWay() {
        return handBrushWay;
    }


    public void setHandBrushWay(String handBrushWay) {
        this.handBrushWay = handBrushWay;
    }


    public String getHardwareNum() {
        return hardwareNum;
    }


    public void setHardwareNum(String hardwareNum) {
        this.hardwareNum = hardwareNum;
    }


    public String getIccData() {
        return iccData;
    }


    public void setIccData(String iccData) {
        this.iccData = iccData;
    }


    public String getKsn() {
        return ksn;
    }


    public void setKsn(String ksn) {
        this.ksn = ksn;
    }


    public String getRandomFac() {
        return randomFac;
    }


    public void setRandomFac(String randomFac) {
        this.randomFac = randomFac;
    }


    public String getStrPAN() {
        return strPAN;
    }


    public void setStrPAN(String strPAN) {
        this.strPAN = strPAN;
    }


    public String getStrPanSeqNo() {
        return strPanSeqNo;
    }


    public void setStrPanSeqNo(String strPanSeqNo) {
        this.strPanSeqNo = strPanSeqNo;
    }


    public String getStrTrack2() {
        return strTrack2;
    }


    public void setStrTrack2(String strTrack2) {
        this.strTrack2 = strTrack2;
    }


    public String getStrTrack3() {
        return strTrack3;
    }


    public void setStrTrack3(String strTrack3) {
        this.strTrack3 = strTrack3;
    }


    public String getStrTrackData59() {
        return strTrackData59;
    }


    public void setStrTrackData59(String strTrackData59) {
        this.strTrackData59 = strTrackData59;
    }


    public String getTermSeqNum() {
        return termSeqNum;
    }


    public void setTermSeqNum(String termSeqNum) {
        this.termSeqNum = termSeqNum;
    }


    public String getTrack1() {
        return track1;
    }


    public void setTrack1(String track1) {
        this.track1 = track1;
    }


    public int getTrack1Length() {
        return track1Length;
    }


    public void setTrack1Length(int track1Length) {
        this.track1Length = track1Length;
    }


    public int getTrack2Length() {
        return track2Length;
    }


    public void setTrack2Length(int track2Length) {
        this.track2Length = track2Length;
    }


    public int getTrack3Length() {
        return track3Length;
    }


    public void setTrack3Length(int track3Length) {
        this.track3Length = track3Length;
    }


    public String getTrackrandomStr() {
        return trackrandomStr;
    }


    public void setTrackrandomStr(String trackrandomStr) {
        this.trackrandomStr = trackrandomStr;
    }


    public boolean isIC() {
        return isIC;
    }


    /**
     * Sets only the flag; IC data, track fields and card type are left unchanged.
     */
    public void setIC(boolean isIC) {
        this.isIC = isIC;
    }
}
