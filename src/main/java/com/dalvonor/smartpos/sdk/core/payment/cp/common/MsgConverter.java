/*
 * Converts the api.model BL* messages into the internal CP payment messages and a
 * TransFeedBackMsg. Each static method takes one input and returns null for null. Otherwise it
 * creates a new target and assigns the fields one by one, so mutable field objects are shared
 * rather than duplicated. The methods keep no state and do not call each other, and only the
 * consume conversion does more than direct assignment.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.api.model.BLCPConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLCPVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLTransFeedBackMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.AuthMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPConsumeMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthCompleteVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPPreAuthVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPRefundMsg;
import com.dalvonor.smartpos.sdk.core.payment.cp.model.business.CPVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.other.model.business.TransFeedBackMsg;

public class MsgConverter {

    /**
     * BLCPConsumeMsg 转成 CPConsumeMsg
     */
    public static CPConsumeMsg toCPConsumeMsg(BLCPConsumeMsg msg) {
        // Starts as null and is replaced only for a non-null msg, so callers must null-check the
        // result.
        CPConsumeMsg consumeMsg = null;
        if (msg != null) {
            consumeMsg = new CPConsumeMsg();
            consumeMsg.parentOrderId = msg.parentOrderId;
            consumeMsg.orderId = msg.orderId;
            consumeMsg.merchName = msg.merchName;
            consumeMsg.amt = msg.amt;
            consumeMsg.withPayAmt = msg.withPayAmt;
            consumeMsg.isNeedAuthentication = msg.isNeedAuthentication;

            // set authmsg
            AuthMsg authMsg = new AuthMsg();
            // An AuthMsg is built for every non-null msg, whatever isNeedAuthentication holds, so
            // consumeMsg.authMsg is never null here. It is attached before its fields are set;
            // because the same object is referenced, the assignments below still land on
            // consumeMsg.authMsg.
            consumeMsg.authMsg = authMsg;
            authMsg.idType = msg.idType; // BLCPConsumeMsg 中的idType
            authMsg.phoneNo = msg.authPhoneNo; // BLCPConsumeMsg 中的authPhoneNo
            authMsg.name = msg.name; // BLCPConsumeMsg 中的name
            authMsg.idCardNo = msg.idCardNo; // BLCPConsumeMsg 中的idCardNo

            // settleMerchantId is set only when non-empty; for null or empty input the target
            // keeps its own initial value instead of being overwritten.
            if (!TextUtils.isEmpty(msg.settleMerchantId)) {
                consumeMsg.settleMerchantId = msg.settleMerchantId;
            }
        }
        return consumeMsg;
    }

    /**
     * BLCPPreAuthCompleteMsg 转成 CPPreAuthCompleteMsg
     */
    public static CPPreAuthCompleteMsg toCPPreAuthCompleteMsg(BLCPPreAuthCompleteMsg msg) {
        // Returns null for null input. Of the conversions here, only this one carries authCode,
        // and it keeps originalIdTxn as the void and refund conversions do.
        CPPreAuthCompleteMsg preAuthCompleteMsg = null;
        if (msg != null) {
            preAuthCompleteMsg = new CPPreAuthCompleteMsg();
            preAuthCompleteMsg.parentOrderId = msg.parentOrderId;
            preAuthCompleteMsg.orderId = msg.orderId;
            preAuthCompleteMsg.originalIdTxn = msg.originalIdTxn;
            preAuthCompleteMsg.merchName = msg.merchName;
            preAuthCompleteMsg.authCode = msg.authCode;
            preAuthCompleteMsg.amt = msg.amt;
        }
        return preAuthCompleteMsg;
    }

    /**
     * BLCPPreAuthCompleteVoidMsg 转成 CPPreAuthCompleteVoidMsg
     */
    public static CPPreAuthCompleteVoidMsg toCPPreAuthCompleteVoidMsg(BLCPPreAuthCompleteVoidMsg cpPreAuthCompleteVoidMsg) {
        // Same five-field mapping as the pre-auth void, refund and void conversions: the two order
        // ids, originalIdTxn, merchName and amt.
        CPPreAuthCompleteVoidMsg preAuthCompleteVoidMsg = null;
        if (cpPreAuthCompleteVoidMsg != null) {
            preAuthCompleteVoidMsg = new CPPreAuthCompleteVoidMsg();
            preAuthCompleteVoidMsg.parentOrderId = cpPreAuthCompleteVoidMsg.parentOrderId;
            preAuthCompleteVoidMsg.orderId = cpPreAuthCompleteVoidMsg.orderId;
            preAuthCompleteVoidMsg.originalIdTxn = cpPreAuthCompleteVoidMsg.originalIdTxn;
            preAuthCompleteVoidMsg.merchName = cpPreAuthCompleteVoidMsg.merchName;
            preAuthCompleteVoidMsg.amt = cpPreAuthCompleteVoidMsg.amt;
        }
        return preAuthCompleteVoidMsg;
    }

    /**
     * BLCPPreAuthMsg 转成 CPPreAuthMsg
     */
    public static CPPreAuthMsg toCPPreAuthMsg(BLCPPreAuthMsg cpPreAuthMsg) {
        // Carries only the two order ids, merchName and amt; unlike the void, refund and
        // completion conversions, there is no originalIdTxn to set.
        CPPreAuthMsg preAuthMsg = null;
        if (cpPreAuthMsg != null) {
            preAuthMsg = new CPPreAuthMsg();
            preAuthMsg.parentOrderId = cpPreAuthMsg.parentOrderId;
            preAuthMsg.orderId = cpPreAuthMsg.orderId;
            preAuthMsg.merchName = cpPreAuthMsg.merchName;
            preAuthMsg.amt = cpPreAuthMsg.amt;
        }

        return preAuthMsg;
    }

    /**
     * BLCPPreAuthVoidMsg 转成 CPPreAuthVoidMsg
     */
    public static CPPreAuthVoidMsg toCPPreAuthVoidMsg(BLCPPreAuthVoidMsg cpPreAuthVoidMsg) {
        // amt and the ids are assigned unchanged; no format, sign or range check happens in any of
        // these conversions.
        CPPreAuthVoidMsg preAuthVoidMsg = null;
        if (cpPreAuthVoidMsg != null) {
            preAuthVoidMsg = new CPPreAuthVoidMsg();
            preAuthVoidMsg.parentOrderId = cpPreAuthVoidMsg.parentOrderId;
            preAuthVoidMsg.orderId = cpPreAuthVoidMsg.orderId;
            preAuthVoidMsg.originalIdTxn = cpPreAuthVoidMsg.originalIdTxn;
            preAuthVoidMsg.merchName = cpPreAuthVoidMsg.merchName;
            preAuthVoidMsg.amt = cpPreAuthVoidMsg.amt;
        }
        return preAuthVoidMsg;
    }

    /**
     * BLCPRefundMsg 转成 CPRefundMsg
     */
    public static CPRefundMsg toCPRefundMsg(BLCPRefundMsg cpRefundMsg) {
        // Refund and void map the same fields. A field added to a source type needs its own
        // assignment line here, since nothing is copied generically.
        CPRefundMsg refundMsg = null;
        if (cpRefundMsg != null) {
            refundMsg = new CPRefundMsg();
            refundMsg.parentOrderId = cpRefundMsg.parentOrderId;
            refundMsg.orderId = cpRefundMsg.orderId;
            refundMsg.originalIdTxn = cpRefundMsg.originalIdTxn;
            refundMsg.merchName = cpRefundMsg.merchName;
            refundMsg.amt = cpRefundMsg.amt;
        }
        return refundMsg;
    }

    /**
     * BLCPVoidMsg 转成 CPVoidMsg
     */
    public static CPVoidMsg toCPVoidMsg(BLCPVoidMsg cpVoidMsg) {
        CPVoidMsg voidMsg = null;
        if (cpVoidMsg != null) {
            voidMsg = new CPVoidMsg();
            voidMsg.parentOrderId = cpVoidMsg.parentOrderId;
            voidMsg.orderId = cpVoidMsg.orderId;
            voidMsg.originalIdTxn = cpVoidMsg.originalIdTxn;
            voidMsg.merchName = cpVoidMsg.merchName;
            voidMsg.amt = cpVoidMsg.amt;
        }
        return voidMsg;
    }


    /**
     * Maps eleven feedback fields into a TransFeedBackMsg from the other.model package; any source
     * field not assigned below is left at the target's default.
     */
    public static TransFeedBackMsg toTransFeedBackMsg(BLTransFeedBackMsg blTransFeedBackMsg) {
        TransFeedBackMsg feedbackMsg = null;
        if (blTransFeedBackMsg != null) {
            feedbackMsg = new TransFeedBackMsg();
            feedbackMsg.orderType = blTransFeedBackMsg.orderType;
            feedbackMsg.origTxnTypeCode = blTransFeedBackMsg.origTxnTypeCode;
            feedbackMsg.originalOrderId = blTransFeedBackMsg.originalOrderId;
            feedbackMsg.clientIp = blTransFeedBackMsg.clientIp;
            feedbackMsg.originalIdTxn = blTransFeedBackMsg.originalIdTxn;
            feedbackMsg.origTxnType = blTransFeedBackMsg.origTxnType;
            feedbackMsg.termBatchNo = blTransFeedBackMsg.termBatchNo;
            feedbackMsg.terminalOperId = blTransFeedBackMsg.terminalOperId;
            feedbackMsg.termTraceNo = blTransFeedBackMsg.termTraceNo;
            feedbackMsg.mosTxnBatchId = blTransFeedBackMsg.mosTxnBatchId;
            feedbackMsg.idTxnCtrl = blTransFeedBackMsg.idTxnCtrl;
        }
        // Null when the input was null, as in every other converter here.
        return feedbackMsg;
    }
}
