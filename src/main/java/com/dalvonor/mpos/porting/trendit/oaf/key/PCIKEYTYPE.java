/*
 * Holds the integer key-type codes reported through PCIKEYResult.getKeyType; PCIKEYResult assigns
 * only the TEK, TMK and authentication-key codes.
 */
package com.dalvonor.mpos.porting.trendit.oaf.key;

import java.io.Serializable;

public class PCIKEYTYPE implements Serializable {
    public static final int PCIKEY_TYPE_TPK = 5;
    public static final int PCIKEY_TYPE_TAK = 6;
    public static final int PCIKEY_TYPE_TDK = 7;
    public static final int PCIKEY_TYPE_TEK = 20;
    public static final int PCIKEY_TYPE_TMK = 17;
    public static final int PCIKEY_TYPE_AUTHENKEY = 22;

    public PCIKEYTYPE() {
    }
}
