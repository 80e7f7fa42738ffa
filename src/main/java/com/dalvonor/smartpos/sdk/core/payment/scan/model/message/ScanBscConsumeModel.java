/*
 * Carries one consume request, with its order ids, amount, currency, auth code and attached data,
 * between Android components as a Parcelable. A Parcel stores no field names, so writeToParcel and
 * the private Parcel constructor must handle exactly the same fields in exactly the same order.
 * CREATOR gives the framework access to that constructor. A new field has to go into both methods
 * at the same position.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ScanBscConsumeModel implements Parcelable {

    public String                      parentOrderId;

    public String                      orderId;

    public String                      settleMerchantId;

    public String                      cur;                   // 币种

    public String                      payType;

    public String                      amt;                   // 金额

    public String                      authCode;              // 授权码

    public String                      merchName;             //商户名称

    public String                      idCardNo;

    public String                      terminalOperId;

    /**
     * Written with writeList and read back as a plain ArrayList.
     */
    public ArrayList<String>           mosOrders;
    
    public String                      isNeedAuthentication;
    
    /**
     * Null by default; ScanMessageMapper overwrites it only when the incoming value is non-empty.
     */
    public String termSettleDays = null;
    
    public  AuthMsg                authData;
    
    /**
     * Travels through writeSerializable, so it comes back as a LinkedHashMap with its insertion
     * order, and the cast on read is unchecked.
     */
    public LinkedHashMap<String, String> printData;

    public String ffanTradeInfo;

    public ScanBscConsumeModel() {
    }

    private ScanBscConsumeModel(Parcel in){
        parentOrderId = in.readString();
        orderId = in.readString();
        settleMerchantId = in.readString();
        cur = in.readString();
        payType = in.readString();
        amt = in.readString();
        authCode = in.readString();
        merchName = in.readString();
        idCardNo = in.readString();
        termSettleDays = in.readString();
        terminalOperId = in.readString();
        ffanTradeInfo = in.readString();
        isNeedAuthentication = in.readString();
        // AuthMsg's class loader is needed to rebuild the nested Parcelable.
        authData = in.readParcelable(AuthMsg.class.getClassLoader());
        // ArrayList's class loader is enough here because the list holds Strings.
        mosOrders = in.readArrayList(ArrayList.class.getClassLoader());
        printData = (LinkedHashMap<String, String>) in.readSerializable();

    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentOrderId);
        dest.writeString(orderId);
        dest.writeString(settleMerchantId);
        dest.writeString(cur);
        dest.writeString(payType);
        dest.writeString(amt);
        dest.writeString(authCode);
        dest.writeString(merchName);
        dest.writeString(idCardNo);
        dest.writeString(termSettleDays);
        dest.writeString(terminalOperId);
        dest.writeString(ffanTradeInfo);
        dest.writeString(isNeedAuthentication);
        // flags are passed on to the nested AuthMsg so it writes under the same context as this
        // object.
        dest.writeParcelable(authData, flags);
        dest.writeList(mosOrders);
        dest.writeSerializable(printData);
    }

    /**
     * The framework finds this static field by name to rebuild instances from a Parcel; newArray
     * lets it create typed arrays.
     */
    public static final Creator<ScanBscConsumeModel> CREATOR = new Creator<ScanBscConsumeModel>() {
        @Override
        public ScanBscConsumeModel createFromParcel(Parcel in) {
            return new ScanBscConsumeModel(in);
        }

        @Override
        public ScanBscConsumeModel[] newArray(int size) {
            return new ScanBscConsumeModel[size];
        }

    };


}
