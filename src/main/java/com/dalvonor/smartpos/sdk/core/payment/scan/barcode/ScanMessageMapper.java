/*
 * Converts the SDK's public scan request messages into internal message models, with one static
 * method for each message kind. Each method copies fields one at a time and returns null for null
 * input; otherwise it returns a new model. Some optional strings are copied only when they are
 * non-empty, so an empty value leaves the model field at its default. Any field a method does not
 * assign also keeps its default.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.barcode;

import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.api.model.BLScanBSCConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanCSBConsumeMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanRefundMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanTimeOutVoidMsg;
import com.dalvonor.smartpos.sdk.api.model.BLScanVoidMsg;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanRefundModel;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanTimeOutVoidModel;
import com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanVoidModel;

/**
 * Description: Scan消息转换类
 */
public class ScanMessageMapper {

    /**
     * Copies the auth code together with the order, amount and merchant fields. payType,
     * terminalOperId, mosOrders, isNeedAuthentication, authData and printData are left unset here.
     */
    public static com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel toBscConsumeModel(BLScanBSCConsumeMsg params){

        com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel model = null;

        if(params != null) {
            model = new com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanBscConsumeModel();

            model.parentOrderId = params.parentOrderId;
            model.orderId = params.orderId;
            model.cur = params.cur;
            model.amt = params.amt;
            model.authCode = params.authCode;
            model.merchName = params.merchName;
            model.idCardNo = params.idCardNo;

            // termSettleDays defaults to null in the model, so an empty string from params ends up
            // as null rather than "".
            if(!TextUtils.isEmpty(params.termSettleDays)) {
                model.termSettleDays = params.termSettleDays;
            }

            if(!TextUtils.isEmpty(params.ffanTradeInfo)) {
                model.ffanTradeInfo = params.ffanTradeInfo;
            }

            if(!TextUtils.isEmpty(params.settleMerchantId)) {
                model.settleMerchantId = params.settleMerchantId;
            }
        }

        return model;
    }

    /**
     * Unlike toBscConsumeModel, this copies termSettleDays unconditionally, so an empty string
     * stays empty; payType is copied and no auth code is copied.
     */
    public static com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel toCsbConsumeModel(BLScanCSBConsumeMsg params){

        com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel model = null;

        if(params != null) {
            model = new com.dalvonor.smartpos.sdk.core.payment.scan.model.message.ScanCsbConsumeModel();

            model.parentOrderId = params.parentOrderId;
            model.orderId = params.orderId;
            model.merchName =params.merchName;
            model.cur = params.cur;
            model.payType = params.payType;
            model.idCardNo = params.idCardNo;
            model.amt = params.amt;
            model.termSettleDays = params.termSettleDays;

            // settleMerchantId keeps its default when params holds an empty or null value.
            if(!TextUtils.isEmpty(params.settleMerchantId)) {
                model.settleMerchantId = params.settleMerchantId;
            }
        }
        return model;
    }

    /**
     * Links the new model to the earlier transaction through originalIdTxn and originalPayType.
     * amt is copied unchanged.
     */
    public static ScanRefundModel toRefundModel(BLScanRefundMsg params){

        ScanRefundModel model = null;

        if(params != null) {
            model = new ScanRefundModel();

            model.parentOrderId = params.parentOrderId;
            model.orderId = params.orderId;
            model.amt = params.amt;
            model.originalIdTxn = params.originalIdTxn;
            model.originalPayType = params.originalPayType;

            if(!TextUtils.isEmpty(params.ffanTradeInfo)) {
                model.ffanTradeInfo = params.ffanTradeInfo;
            }
        }

        return model;
    }

    public static ScanTimeOutVoidModel toTimeOutVoidModel(BLScanTimeOutVoidMsg params){

        ScanTimeOutVoidModel model = null;

        if(params != null) {
            model = new ScanTimeOutVoidModel();

            // Unlike the refund and void mappers, this one refers to the earlier order through
            // originalOrderId and copies no parentOrderId or pay type.
            model.orderId = params.orderId;
            model.originalOrderId = params.originalOrderId;
            model.amt = params.amt;
        }

        return model;
    }

    /**
     * Copies the same fields as toRefundModel and applies the same non-empty rule to
     * ffanTradeInfo.
     */
    public static ScanVoidModel toVoidModel(BLScanVoidMsg params){

        ScanVoidModel model = null;

        if(params != null) {
            model = new ScanVoidModel();

            model.parentOrderId = params.parentOrderId;
            model.orderId = params.orderId;
            model.originalIdTxn = params.originalIdTxn;
            model.amt = params.amt;
            model.originalPayType = params.originalPayType;

            if(!TextUtils.isEmpty(params.ffanTradeInfo)) {
                model.ffanTradeInfo = params.ffanTradeInfo;
            }
        }

        return model;
    }
}
