/*
 * Two-step send: setData supplies the bytes, and write sends them and returns success.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

/**
 * L0写数据的公共接口
 */
public interface WriteL0 {
    void setData(byte[] data);

    boolean write();
}
