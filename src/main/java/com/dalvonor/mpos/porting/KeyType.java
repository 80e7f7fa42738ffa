/*
 * Key kinds DeviceController.loadKey accepts to select which key is written.
 */
package com.dalvonor.mpos.porting;

/**
 * @title KeyType.java
 */
public enum  KeyType {

    MASTER_KEY,

    PIN_KEY,

    MAC_KEY,

    TDK_KEY;
}
