/*
 * Ignores the reply bytes; result is set to 0 and never changed, so getResult returns 0.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class MposReset implements Serializable {
    private int result = 0;
    public MposReset(byte[] data)
    {
    }

    public int getResult()
    {
        return result;
    }
}
