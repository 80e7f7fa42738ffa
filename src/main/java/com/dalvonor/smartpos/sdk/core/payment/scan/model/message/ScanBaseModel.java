package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

import java.util.ArrayList;

/**
 * A scan cancel order (refund, void or time-out void): the new order and the original it cancels.
 */
public class ScanBaseModel {

    public String orderId;

    public String parentOrderId;

    public String amt;

    public String originalIdTxn;

    public String originalOrderId;

    public String originalPayType;

    /** JSON text */
    public String ffanTradeInfo;

    public String terminalOperId;

    public String merchName;

    public ArrayList<String> mosOrders;
}
