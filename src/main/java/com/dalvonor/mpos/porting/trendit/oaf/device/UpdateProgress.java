package com.dalvonor.mpos.porting.trendit.oaf.device;

import java.io.Serializable;

/**
 * Mutable holder handed to IProcess.updateProgress. Neither setter checks ranges, so state and
 * progress are whatever the caller sets.
 */
public class UpdateProgress implements Serializable {
    private int state;// 状态

    private double progress;// 进度
    /**
     * @return The <code>progress</code>.
     *
     */
    public double getProgress() {
        return progress;
    }

    /**
     * @return The <code>state</code>.
     *
     */
    public int getState() {
        return state;
    }

    /**
     * @param progress The <code>progress</code> to set. 进度
     *
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    /**
     * @param state
     *            The <code>state</code> to set.
     *
     */
    public void setState(int state) {
        this.state = state;
    }
}
