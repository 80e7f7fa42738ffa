package com.dalvonor.smartpos.sdk.api.model;

public class BLCPConsumeMsg extends BLConsumeMsg {

    public String settleMerchantId;
}
