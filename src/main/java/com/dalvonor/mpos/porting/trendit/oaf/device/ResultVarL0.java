/*
 * Holds reply bytes. A null argument becomes an empty array, so getVar never returns null; a
 * non-null array, empty or not, is stored by reference.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class ResultVarL0 implements Serializable {
    private byte data[];

    public ResultVarL0(byte data[])
    {
        if (data == null || data.length == 0)
        {
            this.data = new byte[0];
        }
        if (data != null)
        {
            this.data = data;
        }
    }

    public byte[] getVar()
    {
        return data;
    }
}
