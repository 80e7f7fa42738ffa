package com.dalvonor.smartpos.sdk.api.model;

public class BLCPPreAuthVoidMsg extends BLCPPreAuthBaseMsg {

    public String merchName;
}
