package com.dalvonor.smartpos.sdk.api.model;

public class BLCPRefundMsg extends BLCancelMsg {

    public String merchName;
}
