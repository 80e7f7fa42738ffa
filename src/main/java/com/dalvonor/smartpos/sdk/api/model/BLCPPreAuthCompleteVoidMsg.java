package com.dalvonor.smartpos.sdk.api.model;

public class BLCPPreAuthCompleteVoidMsg extends BLCPPreAuthBaseMsg {

    public String merchName;
}
