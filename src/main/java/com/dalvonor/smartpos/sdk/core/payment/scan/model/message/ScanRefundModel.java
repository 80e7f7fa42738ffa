package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

/**
 * Description: 退货处理
 */
public class ScanRefundModel extends ScanBaseModel {

}
