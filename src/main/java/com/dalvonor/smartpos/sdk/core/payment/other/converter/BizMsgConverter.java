/*
 * Maps the SDK's public BL* query messages onto the internal business message models by copying
 * fields one at a time. Every static method follows the same pattern: a null input gives null, and
 * otherwise a new target is created and chosen fields are assigned. The methods share no state and
 * can be called in any order. Assignments copy references, so any mutable field values stay shared
 * between the source and the result.
 */
package com.dalvonor.smartpos.sdk.core.payment.other.converter;

import com.dalvonor.smartpos.sdk.api.model.BLAutographQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLOQSOrderQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.api.model.BLQueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.api.model.BLReceiptQueryMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanSettleConfirmMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.AutographQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ExchangeRateQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryOQSOrderMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryTransDetailsMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.QueryTransRecordMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ReceiptQueryMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.ScanSettleConfirmMsg;

/**
 * Holds only static conversion methods and keeps no instance state, so it needs no instance and
 * has no setup order.
 */
public class BizMsgConverter {

    /**
     * Copies only orderId. A null message returns null rather than an empty object, so callers
     * must null-check the result before using it.
     */
    public static AutographQueryMsg toAutographQuery(BLAutographQueryMsg message) {
        AutographQueryMsg temp = null;
        if (message != null) {
            temp = new AutographQueryMsg();
            temp.orderId = message.orderId;
        }
        return temp;
    }

    /**
     * Carries the currency and the foreign amount across unchanged. No validation, rounding or
     * currency lookup happens here.
     */
    public static ExchangeRateQueryMsg toExchangeRateQuery(BLExchangeRateQueryMsg message) {
        ExchangeRateQueryMsg temp = null;
        if (message != null) {
            temp = new ExchangeRateQueryMsg();
            temp.cur = message.cur;
            temp.foreignAmt = message.foreignAmt;
        }
        return temp;
    }

    public static QueryOQSOrderMsg toOqsOrderQuery(BLOQSOrderQueryMsg message) {
        QueryOQSOrderMsg temp = null;
        if (message != null) {
            temp = new QueryOQSOrderMsg();
            temp.orderId = message.orderId;
        }
        return temp;
    }

    /**
     * Two fields change name here: transType feeds orderType and txnId feeds idTxn. If either
     * model renames these, this mapping must change with it. The other six fields copy by matching
     * name.
     */
    public static QueryTransDetailsMsg toQueryTransDetails(BLQueryTransDetailsMsg message) {
        QueryTransDetailsMsg temp = null;
        if (message != null) {
            temp = new QueryTransDetailsMsg();
            temp.orderType = message.transType;
            temp.idTxn = message.txnId;
            temp.refId = message.refId;
            temp.orderId = message.orderId;
            temp.txnTypeCode = message.txnTypeCode;
            temp.termTraceNo = message.termTraceNo;
            temp.merchantId = message.merchantId;
            temp.terminalId = message.terminalId;
        }
        return temp;
    }

    /**
     * Copies the time window, paging values and identifiers as given. pageIndex and pageSize get
     * no range check, so whatever the caller set is passed straight through to the query model.
     */
    public static QueryTransRecordMsg toQueryTransRecord(BLQueryTransRecordMsg message) {
        QueryTransRecordMsg temp = null;
        if (message != null) {
            temp = new QueryTransRecordMsg();
            temp.txnType = message.txnType;
            temp.startTime = message.startTime;

            temp.endTime = message.endTime;
            temp.pageIndex = message.pageIndex;

            temp.pageSize = message.pageSize;
            temp.orderId = message.orderId;

            temp.idTxn = message.idTxn;
            temp.idTxnCtrl = message.idTxnCtrl;
        }
        return temp;
    }

    /**
     * Only idTxnCtrl is carried over; a null message yields null.
     */
    public static ReceiptQueryMsg toReceiptQuery(BLReceiptQueryMsg message) {
        ReceiptQueryMsg temp = null;
        if (message != null) {
            temp = new ReceiptQueryMsg();
            temp.idTxnCtrl = message.idTxnCtrl;
        }
        return temp;
    }

    /**
     * Like toReceiptQuery, only idTxnCtrl is copied, and a null input gives a null result.
     */
    public static ScanSettleConfirmMsg toScanSettleConfirm(BLScanSettleConfirmMsg message) {
        ScanSettleConfirmMsg temp = null;
        if (message != null) {
            temp = new ScanSettleConfirmMsg();
            temp.idTxnCtrl = message.idTxnCtrl;
        }
        return temp;
    }
}
