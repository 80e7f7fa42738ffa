package com.dalvonor.smartpos.sdk.api.model;

public class BLCPPreAuthMsg extends BLConsumeMsg {
}
