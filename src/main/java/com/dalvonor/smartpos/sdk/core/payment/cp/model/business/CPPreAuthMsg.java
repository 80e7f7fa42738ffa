/*
 * Packs a pre-authorisation request into an Android Parcel using only the five fields inherited
 * from CpPaymentMsg, with no fields of its own.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

public class CPPreAuthMsg extends CpPaymentMsg implements Parcelable {

	public static final Parcelable.Creator<CPPreAuthMsg> CREATOR = new Parcelable.Creator<CPPreAuthMsg>() {

		@Override
		public CPPreAuthMsg createFromParcel(Parcel source) {
			return new CPPreAuthMsg(source);
		}

		@Override
		public CPPreAuthMsg[] newArray(int size) {
			return new CPPreAuthMsg[size];
		}
	};

	public CPPreAuthMsg(){

	}

	/**
	 * Reads parentOrderId, orderId, merchName, amt and terminalOperId in writeToParcel's order.
	 * The other CP request types add to this sequence, some after terminalOperId and some after
	 * merchName.
	 */
	public CPPreAuthMsg(Parcel source){
		this.parentOrderId = source.readString();
		this.orderId = source.readString();
		this.merchName = source.readString();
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
		dest.writeString(this.amt);
		dest.writeString(this.terminalOperId);
	}
}
