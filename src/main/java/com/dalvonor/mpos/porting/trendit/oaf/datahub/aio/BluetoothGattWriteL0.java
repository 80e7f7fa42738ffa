/*
 * Sends bytes to the D101 over BLE by loading them into a GATT characteristic and calling
 * writeCharacteristic. setBluetoothGatt and setWriteChara must be called before any send, because
 * every send path uses both fields without a null check. Ordinary data goes through setData and
 * then write, which reports only failure, as EventWrite.L0WriteFail. clearKey, clearSN and
 * resetMpos each load a fixed frame and write it on a new thread, posting L0WriteFail on failure
 * and EventWrite.L2WriteDone on success.
 */
package com.dalvonor.mpos.porting.trendit.oaf.datahub.aio;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.org.scf4a.EventWrite;

import org.greenrobot.eventbus.EventBus;

/**
 * BLE 低功耗给D101发数据的连接类，实现了WriteL0接口
 */
public class BluetoothGattWriteL0 implements WriteL0 {

    private BluetoothGatt mBluetoothGatt;
    /**
     * Shared by setData and the fixed-frame methods, and each of them overwrites its value, so
     * whichever ran last decides what the next writeCharacteristic sends.
     */
    private BluetoothGattCharacteristic mWriteChara;
    /**
     * Set by setIsD101Connect; write keeps the characteristic's write type only when this is 1, so
     * the default 0 selects no-response writes.
     */
    private int connectedMachine;

    /**
     * 清除D101的公钥指令
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearKey() {
        // Runs on a new thread, so the method returns before the outcome is known; callers learn
        // it only from the posted event.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] all = {0x02, 0x00, 0x00, 0x05, (byte) 0xff, 0x05, 0x00, 0x01, 0x05, (byte) 0xfb, 0x40};
                    mWriteChara.setValue(all);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(all), new Object[0]);
                    // A false result means the write request was not started; success posts
                    // L2WriteDone directly rather than the L0 done event that WriteL1 waits for.
                    if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    } else {
                        EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    LogUtils.debug("write data fail->Exception:" + e.getMessage());
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 清除D101的序列号指令
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void clearSN() {
        // Same thread and event handling as clearKey, with a different fixed frame.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] all = {0x4c, 0x4b, 0x00, 0x04, 0x2f, 0x1d, (byte) 0xFF, 0x00, 0x03, (byte) 0xca};
                    mWriteChara.setValue(all);
                    LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(all), new Object[0]);
                    if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                    } else {
                        EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                    }
                } catch (Exception e) {
                    LogUtils.debug("write data fail->Exception:" + e.getMessage());
                    EventBus.getDefault().post(new EventWrite.L0WriteFail());
                }
            }
        }).start();
    }

    /**
     * 复位Mpos指令
     *
     * @param cmd 16进制
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void resetMpos(byte[] cmd) {

        // 接收到的指令是复位Mpos指令
        LogUtils.info("reset Mpos instruction {} ", ByteUtils.byteArray2HexStringWithSpace(cmd), new Object[0]);
        // Only a cmd whose first two bytes match CMD_MANAGE_CLOSEDEVICE sends the fixed frame, so
        // cmd needs at least two bytes; other commands are only logged.
        if (cmd[0] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[0] && cmd[1] == PackageUtils.CMD_MANAGE_CLOSEDEVICE[1]) {
            // 启动线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        byte[] finalCmd = {0x4c, 0x4b, 0x00, 0x05, 0x2f, (byte) 0xd1, (byte) 0xa0, 0x01, 0x01, 0x03, 0x58};

                        mWriteChara.setValue(finalCmd);
                        LogUtils.debug("send data: \n{}", ByteUtils.byteArray2HexStringWithSpace(finalCmd), new Object[0]);
                        if (!mBluetoothGatt.writeCharacteristic(mWriteChara)) {
                            EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        } else {
                            EventBus.getDefault().post(new EventWrite.L2WriteDone(EventWrite.TYPE.Data));
                        }
                    } catch (Exception e) {
                        LogUtils.debug("write data fail");
                        EventBus.getDefault().post(new EventWrite.L0WriteFail());
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    /**
     * 给D101发数据
     *
     * @param data 发送数据
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setData(byte[] data) {
        // Only loads the value; nothing is sent until write, and a fixed-frame method running in
        // between replaces it.
        this.mWriteChara.setValue(data);
    }

    public void setIsD101Connect(int type){
        LogUtils.debug("connect to machine is : {}",type);
        this.connectedMachine = type;
    }

    public void setWriteChara(BluetoothGattCharacteristic writeChara) {
        this.mWriteChara = writeChara;
    }

    /**
     * 发送数据
     *
     * @return 是否发送成功
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean write() {

        // This class never restores the default write type, so once it is switched, no-response
        // mode also applies to the fixed-frame writes.
        if (connectedMachine != 1) {
            // 更改设置，使用无回应的写入方法
            mWriteChara.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        }

        // Success posts nothing here, unlike OutputStreamWriteL0.write, which posts L0WriteDone
        // itself.
        boolean result = mBluetoothGatt.writeCharacteristic(mWriteChara);
        if (!result) {
            EventBus.getDefault().post(new EventWrite.L0WriteFail());
        }

        return result;
    }
}
