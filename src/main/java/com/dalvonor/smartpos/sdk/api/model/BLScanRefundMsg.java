package com.dalvonor.smartpos.sdk.api.model;

public class BLScanRefundMsg extends BLCancelMsg {

    public String originalPayType;
}
