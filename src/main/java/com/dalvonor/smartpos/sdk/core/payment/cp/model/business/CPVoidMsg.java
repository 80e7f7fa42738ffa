/*
 * Packs a void request into an Android Parcel, namely the inherited CpPaymentMsg fields plus
 * originalIdTxn; the private Parcel constructor is reached only through CREATOR.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPVoidMsg extends CpPaymentMsg implements Parcelable {

    public String originalIdTxn;

    public static final Parcelable.Creator<CPVoidMsg> CREATOR = new Parcelable.Creator<CPVoidMsg>() {

		@Override
		public CPVoidMsg createFromParcel(Parcel source) {
			return new CPVoidMsg(source);
		}

		@Override
		public CPVoidMsg[] newArray(int size) {
			return new CPVoidMsg[size];
		}
	};

	public CPVoidMsg(){

	}

	/**
	 * Uses the same six-string order as CPRefundMsg, with originalIdTxn last; writeToParcel must
	 * change in step with this constructor.
	 */
	private CPVoidMsg(Parcel source){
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

	/**
	 * The flags argument goes unused because only strings are written.
	 */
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
