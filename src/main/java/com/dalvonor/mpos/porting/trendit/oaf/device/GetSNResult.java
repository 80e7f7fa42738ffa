/*
 * Reports 0 when the respond code signals success and 1 otherwise. On success, a non-empty payload
 * is decoded as ASCII into SN. A null or empty payload leaves SN null even though result is 0.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;

public class GetSNResult implements Serializable {
    private int result = 0;

    private String SN;

    public GetSNResult(byte[] result_str, byte[] respondCode)
    {
        // Failure is assumed first, so a non-success respond code leaves result at 1.
        result = 1;
        if (ParseRespondCode.isRespondSuccess(respondCode))
        {
            result = 0;
            if (result_str == null || result_str.length == 0)
            {
                return;
            }
            SN=ByteUtils.asciiByteArray2String1(result_str);

        }
    }

    public int getResult()
    {
        return result;
    }
    public String getSN()
    {
        return SN;
    }
}
