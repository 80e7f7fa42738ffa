/*
 * Holds the five string fields that every CP request type here inherits; it is not Parcelable, so
 * each subclass writes them itself.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.model.business;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class CpPaymentMsg implements BaseModel {

    public String parentOrderId;
	/**
	 * 商户订单号
	 */
	public String orderId;
	/**
	 * 商户名称
	 */
	public String merchName;
	/**
	 * 交易金额
	 */
	public String amt;
	/**
	 * 操作员号
	 */
	public String terminalOperId;

}
