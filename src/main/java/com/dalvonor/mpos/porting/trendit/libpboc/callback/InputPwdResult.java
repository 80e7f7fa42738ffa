/*
 * Answer to a PIN request; EmvL2 maps hasSuccess to OK or FAIL and maps isBypass to the reply "0"
 * (bypass) or "1".
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class InputPwdResult extends Status {

    private boolean isBypass;

    public InputPwdResult() {
        super();
    }

    public InputPwdResult(int status) {
        super(status);
    }

    /**
     * Chains to the status constructor, then sets the flag; the other constructors leave it false.
     */
    public InputPwdResult(int status, boolean isBypass) {
        this(status);
        this.isBypass = isBypass;
    }

    public boolean isBypass() {
        return isBypass;
    }

    public void setIsBypass(boolean isBypass) {
        this.isBypass = isBypass;
    }
}
