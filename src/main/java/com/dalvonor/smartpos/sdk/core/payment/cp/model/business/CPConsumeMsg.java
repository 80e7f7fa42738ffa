/*
 * Describes a consume request and packs it into an Android Parcel. It carries the five inherited
 * CpPaymentMsg fields plus settleMerchantId, withPayAmt, isNeedAuthentication, a nested AuthMsg
 * and atpFlag. The private Parcel constructor is reachable only through CREATOR, and it must read
 * the ten values in the order writeToParcel writes them.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPConsumeMsg extends CpPaymentMsg implements Parcelable {

    public String settleMerchantId;
    public String withPayAmt;
    public String isNeedAuthentication;
    public AuthMsg authMsg;
    public String atpFlag;

    public static final Parcelable.Creator<CPConsumeMsg>  CREATOR = new Parcelable.Creator<CPConsumeMsg>() {

		@Override
		public CPConsumeMsg createFromParcel(Parcel source) {
			return new CPConsumeMsg(source);
		}

		@Override
		public CPConsumeMsg[] newArray(int size) {
			return new CPConsumeMsg[size];
		}
	};

	public CPConsumeMsg(){

	}

	private  CPConsumeMsg(Parcel source){
		this.parentOrderId = source.readString();
		this.orderId = source.readString();
		this.merchName = source.readString();
		this.amt = source.readString();
		this.terminalOperId = source.readString();
		this.settleMerchantId = source.readString();
		this.withPayAmt = source.readString();
		this.isNeedAuthentication = source.readString();
		// readParcelable pairs with the writeParcelable call in writeToParcel, and AuthMsg's class
		// loader lets the nested type be resolved. A null authMsg goes out as null and comes back
		// as null.
		this.authMsg = source.readParcelable(AuthMsg.class.getClassLoader());
		this.atpFlag = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.parentOrderId);
		dest.writeString(this.orderId);
		dest.writeString(this.merchName);
		dest.writeString(this.amt);
		dest.writeString(this.terminalOperId);
		dest.writeString(this.settleMerchantId);
		dest.writeString(this.withPayAmt);
		dest.writeString(this.isNeedAuthentication);
		dest.writeParcelable(this.authMsg, flags);
		dest.writeString(this.atpFlag);
	}

}
