package com.dalvonor.smartpos.sdk.core.payment.scan.model.message;

/**
 * Description: VOID报文
 */
public class ScanVoidModel extends ScanBaseModel {

}
