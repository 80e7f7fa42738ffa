/*
 * Carries a name, ID number, phone number and ID type as nullable strings across an Android
 * Parcel, with writeToParcel and the Parcel constructor sharing one field order.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

/**
 * 鉴权认证信息
 */
public class AuthMsg implements Parcelable, BaseModel {
	
	public AuthMsg(){}
	
	/**
	 * Reads name, idCardNo, phoneNo and idType in the exact order writeToParcel writes them;
	 * changing the order on one side alone shifts values into the wrong fields.
	 */
	public AuthMsg(Parcel source){
		this.name = source.readString();
		this.idCardNo = source.readString();
		this.phoneNo = source.readString();
		this.idType = source.readString();
	}
	
	/**
	 * 姓名
	 */
	public String name;
	/**
	 * 证件号码
	 */
	public String idCardNo;
	/**
	 * 电话号码
	 */
	public String phoneNo;
	/**
	 * 证件类型
	 */
	public String idType;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.idCardNo);
		dest.writeString(this.phoneNo);
		dest.writeString(this.idType);
	}
	
	public static final Creator<AuthMsg> CREATOR = new Creator<AuthMsg>(){
		@Override
		public AuthMsg createFromParcel(Parcel source) {
			return new AuthMsg(source);
		}

		@Override
		public AuthMsg[] newArray(int size) {
			return new AuthMsg[size];
		}
	};
}
