/*
 * Parcelable carrier of eight string fields describing an order: channel, merchant, creation time
 * and amounts. The Parcel constructor and writeToParcel must handle the fields in the same order,
 * because a Parcel holds values by position, not by name.
 */
package com.dalvonor.smartpos.sdk.core.base.model.http;

import android.os.Parcel;
import android.os.Parcelable;

public class FFanTradeInfo implements Parcelable {

    /**
     * 运营机构 channelId
     */
    public String channelId;

    /**
     * 运营机构的商户Id
     */
    public String channelMerchantid;

    /**
     * 订单创建时间
     */
    public String orderCreattime;

    /**
     * 消费金额
     */
    public String orderAmount;

    /**
     * 优惠金额
     */
    public String orderDiscountamt;

    /**
     * 积分抵扣金额
     */
    public String integralDedamt;

    /**
     * 优惠券抵扣
     */
    public String couponDedamt;

    /**
     * 积分情况
     */
    public String inTegral;

    /**
     * The only constructor, so every instance is made from a Parcel; a field added on one side
     * must be added at the same position on the other, or later values shift.
     */
    public FFanTradeInfo(Parcel in) {
        channelId = in.readString();
        channelMerchantid = in.readString();
        orderCreattime = in.readString();
        orderAmount = in.readString();
        orderDiscountamt = in.readString();
        integralDedamt = in.readString();
        couponDedamt = in.readString();
        inTegral = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelMerchantid);
        dest.writeString(orderCreattime);
        dest.writeString(orderAmount);
        dest.writeString(orderDiscountamt);
        dest.writeString(integralDedamt);
        dest.writeString(couponDedamt);
        dest.writeString(inTegral);
    }


    /**
     * Used by Android to rebuild instances from a Parcel; newArray returns an array of nulls.
     */
    public static final Creator<FFanTradeInfo> CREATOR = new Creator<FFanTradeInfo>() {
        @Override
        public FFanTradeInfo createFromParcel(Parcel in) {
            return new FFanTradeInfo(in);
        }

        @Override
        public FFanTradeInfo[] newArray(int size) {
            return new FFanTradeInfo[size];
        }
    };
}
