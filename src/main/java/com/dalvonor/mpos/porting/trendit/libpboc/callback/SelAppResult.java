package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import com.dalvonor.mpos.porting.trendit.libpboc.Status;

public class SelAppResult extends Status {
    private int appIndex;

    public SelAppResult() {
        super();
    }

    public SelAppResult(int status, int appIndex) {
        super(status);
        this.appIndex = appIndex;
    }

    public int getAppIndex() {
        return appIndex;
    }
}
