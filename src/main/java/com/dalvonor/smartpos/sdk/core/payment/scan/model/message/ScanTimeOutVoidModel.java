package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

/**
 * Description: 原交易撤销处理
 */
public class ScanTimeOutVoidModel extends ScanBaseModel {

}
