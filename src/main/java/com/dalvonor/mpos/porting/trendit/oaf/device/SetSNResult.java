/*
 * Reports whether a set-serial-number command succeeded: result starts at 1 and becomes 0 only
 * when the respond code signals success.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

public class SetSNResult  implements Serializable {
    private int result = 0;

    public SetSNResult(byte[] result_SN, byte[] respondCode)
    {
        result = 1;
        if (ParseRespondCode.isRespondSuccess(respondCode))
        {
            result = 0;
        }
    }

    public int getResult()
    {
        return result;
    }

}
