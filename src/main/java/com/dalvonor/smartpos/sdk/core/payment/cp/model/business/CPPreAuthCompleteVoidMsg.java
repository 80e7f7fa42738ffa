/*
 * Packs a void of a pre-authorisation completion into an Android Parcel, namely the inherited
 * CpPaymentMsg fields plus originalIdTxn, and rebuilds it through CREATOR.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPPreAuthCompleteVoidMsg extends CpPaymentMsg implements Parcelable {

    public String originalIdTxn;

    public static final Parcelable.Creator<CPPreAuthCompleteVoidMsg> CREATOR = new Parcelable.Creator<CPPreAuthCompleteVoidMsg>() {

		@Override
		public CPPreAuthCompleteVoidMsg createFromParcel(Parcel source) {
			return new CPPreAuthCompleteVoidMsg(source);
		}

		@Override
		public CPPreAuthCompleteVoidMsg[] newArray(int size) {
			return new CPPreAuthCompleteVoidMsg[size];
		}
	};

	public CPPreAuthCompleteVoidMsg(){

	}

	/**
	 * Reads six strings with originalIdTxn after merchName and before amt, matching writeToParcel.
	 * This matches CPPreAuthVoidMsg's layout field for field, and nothing in the parcel records
	 * which type wrote it.
	 */
	public CPPreAuthCompleteVoidMsg(Parcel source){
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
