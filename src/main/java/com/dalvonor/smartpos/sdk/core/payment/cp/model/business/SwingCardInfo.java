/*
 * Holds a card ID, short card number and card type as private strings behind getters and setters,
 * and moves them across an Android Parcel. writeToParcel and the Parcel constructor share one
 * three-field order, and CREATOR rebuilds instances from it.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 刷卡信息
 */
public class SwingCardInfo implements Parcelable {

    /**
     * Must stay public, static, final and named CREATOR for Android to find it when unparcelling a
     * SwingCardInfo.
     */
    public static final Parcelable.Creator<SwingCardInfo> CREATOR = new Parcelable.Creator<SwingCardInfo>() {

        @Override
        public SwingCardInfo createFromParcel(Parcel source) {
            return new SwingCardInfo(source);
        }

        @Override
        public SwingCardInfo[] newArray(int size) {
            return new SwingCardInfo[size];
        }
    };
    private String cardId;
    private String shortCardNo;
    private String swingCardType;

    public SwingCardInfo() {

    }

    /**
     * Reads cardId, shortCardNo and swingCardType in writeToParcel's order; adding a field means
     * changing both sides at the same position.
     */
    public SwingCardInfo(Parcel source){
       this.cardId = source.readString();
       this.shortCardNo = source.readString();
       this.swingCardType = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCardId() {
        return this.cardId;
    }

    public String getShortCardNo() {
        return this.shortCardNo;
    }

    public String getSwingCardType() {
        return this.swingCardType;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setShortCardNo(String shortCardNo) {
        this.shortCardNo = shortCardNo;
    }

    public void setSwingCardType(String swingCardType) {
        this.swingCardType = swingCardType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.cardId);
		dest.writeString(this.shortCardNo);
		dest.writeString(this.swingCardType);
    }
}
