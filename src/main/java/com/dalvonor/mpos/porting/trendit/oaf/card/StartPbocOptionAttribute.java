package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;

/**
 * What a PBOC start tells the reader: the card kind (0 IC, 1 contactless), whether to force online,
 * and the amount, date and time as the EMV tags 9F02, 9A and 9F21.
 */
public class StartPbocOptionAttribute {
    private String authAmount = "000000000000";
    private String transDate = "000000";
    private String transTime = "000000";
    private int cardType;
    private int compulsoryOnlineId;

    public void setAuthAmount(String authAmount) {
        this.authAmount = authAmount;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setcardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }

    public int getCompulsoryOnlineId() {
        return compulsoryOnlineId;
    }

    public byte[] getTlv() {
        return ByteUtils.hexString2ByteArray("9F0206" + authAmount + "9A03" + transDate + "9F2103" + transTime);
    }
}
