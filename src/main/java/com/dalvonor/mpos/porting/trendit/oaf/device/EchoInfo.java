/*
 * Starts as ERROR and becomes OK only for a non-empty reply, recording Arrays.hashCode of its
 * bytes. An empty reply leaves hash at 0.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;
import java.util.Arrays;

public class EchoInfo extends Status implements Serializable {
    public int hash;

    public EchoInfo(byte[] result) {
        super(ERROR);
        if(result.length > 0){
            setStatus(OK);
            hash = Arrays.hashCode(result);
        }
    }

    public int getHash() {
        return hash;
    }
}
