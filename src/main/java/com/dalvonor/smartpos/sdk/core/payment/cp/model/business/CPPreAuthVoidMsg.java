/*
 * Packs a pre-authorisation void into an Android Parcel, namely the inherited CpPaymentMsg fields
 * plus originalIdTxn, and rebuilds it through CREATOR.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPPreAuthVoidMsg extends CpPaymentMsg implements Parcelable {
	
	public String originalIdTxn;

	public static final Parcelable.Creator<CPPreAuthVoidMsg> CREATOR = new Parcelable.Creator<CPPreAuthVoidMsg>() {

		@Override
		public CPPreAuthVoidMsg createFromParcel(Parcel source) {
			return new CPPreAuthVoidMsg(source);
		}

		@Override
		public CPPreAuthVoidMsg[] newArray(int size) {
			return new CPPreAuthVoidMsg[size];
		}
	};
	
	public CPPreAuthVoidMsg(){
		
	}
	
	/**
	 * This constructor is public, so a caller can build from a Parcel directly, but the parcel
	 * must be positioned at this object's data. It reads six strings with originalIdTxn after
	 * merchName, as writeToParcel writes them.
	 */
	public CPPreAuthVoidMsg(Parcel source){
		this.parentOrderId = source.readString();
		this.orderId = source.readString();
		this.merchName = source.readString();
		this.originalIdTxn = source.readString();
		this.amt = source.readString();
		this.terminalOperId = source.readString();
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
		dest.writeString(this.originalIdTxn);
		dest.writeString(this.amt);
		dest.writeString(this.terminalOperId);
	}
}
