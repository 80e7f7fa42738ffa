package com.dalvonor.smartpos.sdk.api.model;

public class BLScanVoidMsg extends BLCancelMsg {

    public String originalPayType;
}
