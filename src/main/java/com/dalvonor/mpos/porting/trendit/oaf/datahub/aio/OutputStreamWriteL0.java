/*
 * Sends bytes to the device by writing them to the OutputStream given to setOut, which must be
 * called before any send. setData only stores the array. write sends it on the caller's thread,
 * posts EventWrite.L0WriteDone or L0WriteFail, and returns the matching boolean. clearKey, clearSN
 * and resetMpos each write a fixed frame on a new thread and report through the same two events
 * that WriteL1 listens for.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventWrite;

import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 使用OutputStream发送数据的WriteL0实现
 */
public class OutputStreamWriteL0 implements WriteL0 {

    private OutputStream out;
    /**
     * Held by reference, not copied, so changes the caller makes to the array before write are
     * sent.
     */
    private byte[] data;

    public void clearKey() {
        // The worker thread lets the method return at once; success or failure is known only from
        // the posted event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] all = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, 0x01, 0x05, (byte) 0xfb, 0x40};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(all), new Object[0]);
                    out.write(all);
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.debug("Exception:" + e.getMessage());
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                }
            }
        }).start();

    }

    public void clearSN() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] all = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xFF, 0x00, 0x03, (byte) 0xca};
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(all), new Object[0]);
                    out.write(all);
                    EventBus.getDefault().post(new EventWrite.L0WriteDone());
                } catch (Exception e) {
                    LogUtils.debug("Exception:" + e.getMessage());
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                }
            }
        }).start();
    }

    public void resetMpos(byte[] cmd) {

        // 接收到的指令是复位Mpos指令
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(cmd), new Object[0]);
        // Acts only when the first two bytes of cmd match CMD_MANAGE_CLOSEDEVICE, so cmd needs at
        // least two bytes; other commands are only logged.
        if (cmd[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && cmd[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) { // 启动线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] finalCmd = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x07, 0x07, 0x03, 0x58};
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(finalCmd), new Object[0]);
                        out.write(finalCmd);
                        EventBus.getDefault().post(new EventWrite.L0WriteDone());
                    } catch (Exception e) {
                        LogUtils.debug("Exception:" + e.getMessage());
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    }
                }
            }).start();
        }
    }

    @Override
    public void setData(byte[] data) {
        this.data = data;
    }

    public void setOut(OutputStream out) {
        this.out = out;
    }

    @Override
    public boolean write() {
        try {
            // A null data array or an unset stream throws here and ends in the catch, which posts
            // L0WriteFail and returns false.
            out.write(data);
            LogUtils.debug("mposlib-->send data:" + ByteUtils.byteArray2HexString(data));
            EventBus.getDefault().post(new EventWrite.L0WriteDone());
            return true;
        } catch (Exception e) {
            LogUtils.debug("OutputStreamWriteL0->IOException",e.getMessage(), new Object[0]);
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
            return false;
        }
    }

}
