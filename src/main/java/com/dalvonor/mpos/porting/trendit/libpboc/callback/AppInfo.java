/*
 * Plain holder for a list of application names and a first-select flag; a new instance has a null
 * list and a false flag until the setters run.
 */
package com.dalvonor.mpos.porting.trendit.libpboc.callback;

import java.util.List;

public class AppInfo {

    private List<String> appNameList;

    private boolean isFirstSelect;

    public AppInfo() {
    }

    public List<String> getAppNameList() {
        return appNameList;
    }

    public boolean isFirstSelect() {
        return isFirstSelect;
    }

    public void setAppNameList(List<String> appNameList) {
        this.appNameList = appNameList;
    }

    public void setIsFirstSelect(boolean isFirstSelect) {
        this.isFirstSelect = isFirstSelect;
    }
}
