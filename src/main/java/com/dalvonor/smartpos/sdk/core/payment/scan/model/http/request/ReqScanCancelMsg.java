/*
 * HTTP request body of a scan cancel: the new orderId and parentOrderId, the original order's ids
 * and pay type, amt, cancelType, the operator and invoice numbers, a mosOrders list and an
 * FFanTradeInfo object.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.model.http.request;

import com.dalvonor.smartpos.sdk.core.base.model.BaseModel;
import com.dalvonor.smartpos.sdk.core.base.model.http.FFanTradeInfo;
import java.util.ArrayList;

public class ReqScanCancelMsg implements BaseModel {

    public String amt;

    public String cancelType;

    public String originalOrderId;

    public String originalIdTxn;

    public String orderId;

    public String parentOrderId;

    public String terminalOperId;

    public String termInvoiceNo;

    public ArrayList<String> mosOrders;

    public String originalPayType;

    /**
     * A typed FFanTradeInfo object here, whereas ScanBaseModel keeps its ffanTradeInfo as JSON
     * text.
     */
    public FFanTradeInfo ffanTradeInfo;
}
