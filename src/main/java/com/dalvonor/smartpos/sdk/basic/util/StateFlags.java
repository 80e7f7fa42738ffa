/*
 * Tracks two volatile flags, in use and locked, so a caller claims work only when neither is set.
 * Changes made in tryAcquire, release and lock synchronize on the class object, so all instances
 * share one lock. release clears only the in-use flag, so once lock() has run the flags stay busy
 * until reset().
 */
package com.dalvonor.smartpos.sdk.basic.util;

/**
 * 状态标记类，用于线程同步，每个实例表示一组状态标记。
 * 注意，这些状态标记只能用于随机性的状态同步，请勿用于精确同步！
 */
public class StateFlags {

    private volatile boolean inUse;
    private volatile boolean locked;

    public StateFlags() {
        inUse = false;
        locked = false;
    }

    /**
     * 尝试获取执行权
     */
    public boolean tryAcquire() {
        synchronized (StateFlags.class) {
            if (inUse || locked) {
                return false;
            }
            inUse = true;
            return true;
        }
    }

    /**
     * 释放执行权
     */
    public void release() {
        synchronized (StateFlags.class) {
            inUse = false;
        }
    }

    /**
     * 锁定
     */
    public void lock() {
        synchronized (StateFlags.class) {
            locked = true;
        }
    }

    public boolean isIdle() {
        return !locked && !inUse;
    }

    public void reset() {
        inUse = false;
        locked = false;
    }
}
