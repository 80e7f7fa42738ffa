/*
 * Packs a refund request into an Android Parcel, namely the inherited CpPaymentMsg fields plus
 * originalIdTxn; the private Parcel constructor is reached only through CREATOR.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPRefundMsg extends CpPaymentMsg implements Parcelable {

    public String originalIdTxn;

    public static final Parcelable.Creator<CPRefundMsg> CREATOR = new Parcelable.Creator<CPRefundMsg>() {

		@Override
		public CPRefundMsg createFromParcel(Parcel source) {
			return new CPRefundMsg(source);
		}

		@Override
		public CPRefundMsg[] newArray(int size) {
			return new CPRefundMsg[size];
		}
	};

	/**
	 * No-argument constructor for building a request in code; all fields start null.
	 */
	public CPRefundMsg(){

	}

	/**
	 * Reads the five base fields first and originalIdTxn last, matching writeToParcel. The
	 * pre-authorisation void types instead place originalIdTxn after merchName.
	 */
	private CPRefundMsg(Parcel source){
		this.parentOrderId = source.readString();
    	this.orderId = source.readString();
    	this.merchName = source.readString();
    	this.amt = source.readString();
    	this.terminalOperId = source.readString();
    	this.originalIdTxn = source.readString();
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
    	dest.writeString(this.originalIdTxn);
	}
}
