/*
 * Status subclass; the no-argument constructor gives code OK (0), and the other accepts any code.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class ConfirmCardNoResult extends Status {
    public ConfirmCardNoResult() {
        super();
    }

    public ConfirmCardNoResult(int status) {
        super(status);
    }
}
