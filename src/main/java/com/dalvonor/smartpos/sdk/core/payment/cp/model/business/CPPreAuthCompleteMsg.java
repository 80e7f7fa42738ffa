/*
 * Packs a pre-authorisation completion request into an Android Parcel, namely the inherited
 * CpPaymentMsg fields plus originalIdTxn and authCode, and rebuilds it through CREATOR.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPPreAuthCompleteMsg extends CpPaymentMsg implements Parcelable {

    public String originalIdTxn;
    public String authCode;

    public static final Parcelable.Creator<CPPreAuthCompleteMsg> CREATOR = new Parcelable.Creator<CPPreAuthCompleteMsg>() {

		@Override
		public CPPreAuthCompleteMsg createFromParcel(Parcel source) {
			return new CPPreAuthCompleteMsg(source);
		}

		@Override
		public CPPreAuthCompleteMsg[] newArray(int size) {
			return new CPPreAuthCompleteMsg[size];
		}
	};

	/**
	 * Leaves every field null until set; writeString accepts null, so an unset field still parcels
	 * and reads back as null.
	 */
	public CPPreAuthCompleteMsg(){

	}

	/**
	 * The two extra fields sit between merchName and amt in the layout, unlike CPPreAuthMsg's
	 * plain five-field sequence. writeToParcel uses the same seven-field order, so both sides must
	 * change together.
	 */
	public CPPreAuthCompleteMsg(Parcel source){
		this.parentOrderId = source.readString();
		this.orderId = source.readString();
		this.merchName = source.readString();
		this.originalIdTxn = source.readString();
		this.authCode = source.readString();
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
		dest.writeString(this.authCode);
		dest.writeString(this.amt);
		dest.writeString(this.terminalOperId);
	}
}
