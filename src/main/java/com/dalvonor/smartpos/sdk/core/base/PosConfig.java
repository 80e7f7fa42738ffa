package com.dalvonor.smartpos.sdk.core.base;

/**
 * POS terminal description sent in the X-POS-INFO header.
 */
public class PosConfig {

    public static String posSn;

    public static String posType;

    public static String posOs;
}
