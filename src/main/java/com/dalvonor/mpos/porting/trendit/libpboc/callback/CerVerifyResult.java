/*
 * Status subclass whose only constructor requires an explicit code, such as Status.OK.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class CerVerifyResult extends Status {
    public CerVerifyResult(int status) {
        super(status);
    }
}
