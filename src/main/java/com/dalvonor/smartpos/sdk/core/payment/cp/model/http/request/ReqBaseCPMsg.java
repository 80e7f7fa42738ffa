package com.dalvonor.smartpos.sdk.core.payment.cp.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;

public class ReqBaseCPMsg implements BaseModel {

    public String elecSign;

    public String orderId;

    public String parentOrderId;

    public String terminalOperId;

    public String merchName;

    public String amt;

    public String cur;

    public String payerIp;

    public String bankAcctId;

    public String extTxnType;

    public String expiredDate;

    public String seriNo;

    public String track2;

    public String track3;

    public String serviceConditionCode;

    public String pin;

    public String pwFreeFlag;

    public String pinMode;

    public String devSn;

    public String termBatchNo;

    public String termTraceNo;

    public String termInvoiceNo;

    public String txnEntryMode;

    public String deviceType;

    public String encryFactor;

    public String encrySN;

    public String appVersion;

    public String serviceEntryMode;

    public String icCondCode;

    public String termReadCapability;

    public String icTransData;
}
