package com.dalvonor.smartpos.sdk.api.model;

public class BLCPVoidMsg extends BLCancelMsg {

    public String merchName;
}
