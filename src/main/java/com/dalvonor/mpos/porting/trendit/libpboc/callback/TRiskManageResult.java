/*
 * Carries a result string; the implicit super() call sets the inherited status to OK (0).
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class TRiskManageResult extends Status {

    private String result;

    public TRiskManageResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
