/*
 * Parcelable carrier for a consume request. It has the same order, amount, merchant and settlement
 * fields as ScanBscConsumeModel but no auth data, print data, ffanTradeInfo or
 * isNeedAuthentication. The private Parcel constructor reads the fields in the order writeToParcel
 * writes them, so the two must always change together.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ScanCsbConsumeModel implements Parcelable {

    public String                    parentOrderId;

    public String                    orderId;

    public String                    settleMerchantId;

    public String                    cur;                // 币种

    public String                    payType;

    public String                    amt;                // 金额

    public String                    authCode;           // 授权码

    public String                    merchName;          //商户名称

    public String                    idCardNo;

    public String                    terminalOperId;

    public ArrayList<String>         mosOrders;

    /**
     * Null by default, although toCsbConsumeModel overwrites it with whatever params holds,
     * including empty strings.
     */
    public String termSettleDays = null;

    public ScanCsbConsumeModel() {
    }

    private ScanCsbConsumeModel(Parcel in){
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
        // mosOrders is the last value written, so it must also be read last. Its elements are
        // Strings, which ArrayList's class loader can load.
        mosOrders = in.readArrayList(ArrayList.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Returns 0 because the Parcel carries no file descriptors.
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
        dest.writeList(mosOrders);
    }

    /**
     * The framework finds this static field by name to rebuild instances; newArray supplies typed
     * arrays.
     */
    public static final Creator<ScanCsbConsumeModel> CREATOR = new Creator<ScanCsbConsumeModel>() {
        @Override
        public ScanCsbConsumeModel createFromParcel(Parcel in) {
            return new ScanCsbConsumeModel(in);
        }

        @Override
        public ScanCsbConsumeModel[] newArray(int size) {
            return new ScanCsbConsumeModel[size];
        }

    };


}
