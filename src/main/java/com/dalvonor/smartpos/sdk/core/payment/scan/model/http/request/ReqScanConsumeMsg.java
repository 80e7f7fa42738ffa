/*
 * Carries the fields of a scan-to-pay consume request and flattens them to and from an Android
 * Parcel. The Parcel constructor and writeToParcel must keep the same field order, because Parcel
 * data carries no field names: adding, removing or reordering a field on only one side shifts
 * every later read. The two nested objects travel as Parcelables and the order list travels as a
 * string list, while every other field is a plain string.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.FFanTradeInfo;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;

import java.util.ArrayList;

public class ReqScanConsumeMsg implements Parcelable, BaseModel {
    // 支付订单号
    public String orderId;

    // 主订单号(多渠道合并支付参数1需要填入单一订单号,非合并支付填null)
    public String parentOrderId;

    // 子商户商户编号, 担保交易使用
    public String settleMerchantId;

    public String cur;

    // 支付类型
    public String payType;

    // 交易金额
    public String amt;

    // 授权码(被扫是必输)
    public String authCode;

    // 终端参数
    // 子商户名称
    public String merchName;

    // 卖家身份证
    public String idCardNo;

    // 担保交易参数, “-1”表示按商户协议结算
    public String termSettleDays;

    // 操作员号
    public String terminalOperId;

    // 小票号
    public String termInvoiceNo;

    // 返利参数
    public FFanTradeInfo ffanTradeInfo;

    // 实名认证参数(通过实名认证时需要传此参数)
    public AuthMsg authData;

    // 是否需要采集身份信息
    // 1:不需要
    // 0:需要
    public String isNeedAuthentication;

    // 多渠道合并支付参数2(单渠道支付该参数填null)
    public ArrayList<String> mosOrders;

    public ReqScanConsumeMsg() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and a null that was written
     * for a string or a Parcelable comes back as null.
     */
    public ReqScanConsumeMsg(Parcel in) {
        orderId = in.readString();
        parentOrderId = in.readString();
        settleMerchantId = in.readString();
        cur = in.readString();
        payType = in.readString();
        amt = in.readString();
        authCode = in.readString();
        merchName = in.readString();
        idCardNo = in.readString();
        termSettleDays = in.readString();
        terminalOperId = in.readString();
        termInvoiceNo = in.readString();
        // Each nested Parcelable is read with its own class's loader, so that its CREATOR can be
        // found when it is rebuilt.
        ffanTradeInfo = in.readParcelable(FFanTradeInfo.class.getClassLoader());
        authData = in.readParcelable(AuthMsg.class.getClassLoader());
        isNeedAuthentication = in.readString();
        // A null list written by writeStringList comes back as null here, not as an empty list.
        mosOrders = in.createStringArrayList();
    }

    /**
     * Used by Parcel and Bundle to rebuild single instances and typed arrays of this request.
     */
    public static final Creator<ReqScanConsumeMsg> CREATOR = new Creator<ReqScanConsumeMsg>() {
        @Override
        public ReqScanConsumeMsg createFromParcel(Parcel in) {
            return new ReqScanConsumeMsg(in);
        }

        @Override
        public ReqScanConsumeMsg[] newArray(int size) {
            return new ReqScanConsumeMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads, and passes flags on to the two nested
     * Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(parentOrderId);
        dest.writeString(settleMerchantId);
        dest.writeString(cur);
        dest.writeString(payType);
        dest.writeString(amt);
        dest.writeString(authCode);
        dest.writeString(merchName);
        dest.writeString(idCardNo);
        dest.writeString(termSettleDays);
        dest.writeString(terminalOperId);
        dest.writeString(termInvoiceNo);
        dest.writeParcelable(ffanTradeInfo, flags);
        dest.writeParcelable(authData, flags);
        dest.writeString(isNeedAuthentication);
        dest.writeStringList(mosOrders);
    }
}
