/*
 * Serializable record of one found device; DeviceSearchController fills it and keys it by address.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

import java.io.Serializable;

public class DeviceInfo2 implements Serializable {

    public String name; // device name
    public String address; // bluetooth address
    public int bondState;
    public int type;

}
