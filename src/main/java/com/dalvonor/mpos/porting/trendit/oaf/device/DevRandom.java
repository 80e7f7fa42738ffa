/*
 * Copies the reply into an array of its own, so later writes to the caller's array don't reach it.
 * An empty reply leaves randomData null.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

public class DevRandom implements Serializable
{

    private byte[] randomData;

    public DevRandom(byte[] datas)
    {
        if (datas.length < 1)
        {
            return;
        }
        randomData = new byte[datas.length];
        System.arraycopy(datas, 0, randomData, 0, datas.length);
    }

    public byte[] getRandomData()
    {
        return randomData;
    }

}
