/*
 * Callback that receives UpdateProgress objects carrying a state and a progress value.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

public interface IProcess {
    void updateProgress(UpdateProgress updateProgress);
}
