/*
 * Bundles a bank account ID, order ID, amount and currency with the payer's name, ID number, ID
 * type and phone number, all as strings, and moves them across an Android Parcel. The Parcel
 * constructor and writeToParcel must keep the same eight-field order, and CREATOR is the hook
 * Android uses to rebuild instances.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class AuthenticateMsg implements Parcelable, BaseModel {

	public AuthenticateMsg() {
		super();
	}
	
	/**
	 * Reads idType before phoneNo, the reverse of AuthMsg's order, so the two parcel layouts are
	 * not interchangeable even though they share four fields.
	 */
	public AuthenticateMsg(Parcel source){
		this.bankAcctId = source.readString();
		this.orderId = source.readString();
		this.amt = source.readString();
		this.cur = source.readString();
		this.name = source.readString();
		this.idCardNo = source.readString();
		this.idType =source.readString();
		this.phoneNo = source.readString();
	}
	
	/**
	 * 银行卡号
	 */
	public String bankAcctId;
	/**
	 * 商户订单号
	 */
	public String orderId; 
	/**
	 * 交易金额
	 */
	public String amt;
	/**
	 * 交易币种
	 */
	public String cur;
	/**
	 * 姓名
	 */
	public String name;
	/**
	 * 证件号码
	 */
	public String idCardNo;
	/**
	 * 证件类型
	 */
	public String idType;
	/**
	 * 电话号码
	 */
	public String phoneNo;


	/**
	 * Returns 0 because only strings are written and no file descriptors are in the contents.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.bankAcctId);
		dest.writeString(this.orderId);
		dest.writeString(this.amt);
		dest.writeString(this.cur);
		dest.writeString(this.name);
		dest.writeString(this.idCardNo);
		dest.writeString(this.idType);
		dest.writeString(this.phoneNo);
	}
	
	public static final Creator<AuthenticateMsg> CREATOR = new Creator<AuthenticateMsg>(){
		@Override
		public AuthenticateMsg createFromParcel(Parcel source) {
			return new AuthenticateMsg(source);
		}

		@Override
		public AuthenticateMsg[] newArray(int size) {
			return new AuthenticateMsg[size];
		}
		
	};
}
