/*
 * Sends management commands and firmware uploads to the device by posting RequestData events (a
 * command code plus payload) on the default EventBus. Replies come back through a shared
 * DeviceAPICallBack, which the constructor registers. Most request methods are a single post with
 * an empty or small payload; the QR-code and PSAM requests pack multi-field payloads. A firmware
 * upload is a chain: onDownloadFileStart sends a start packet, and each acknowledgement received
 * by DeviceAPICallBack calls onDownloadFileMeddle to send the next 256-byte chunk, then an end
 * packet. The chunk counter, package count, file bean and isLoading flag are instance state shared
 * by these steps, so uploads must not overlap.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.FileBean;
import com.dalvonor.mpos.porting.trendit.common.FileOperation;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackDeviceInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestDeviceInterface;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.device.IProcess;
import com.dalvonor.mpos.porting.trendit.oaf.device.ResultUpdateAppFirmware;
import com.dalvonor.mpos.porting.trendit.oaf.device.UpdateProgress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceAPI implements RequestDeviceInterface, IProcess {

    /**
     * Set by every constructor call, so getInit returns the most recently constructed instance;
     * DeviceAPICallBack reaches the upload chain through it.
     */
    private static DeviceAPI deviceAPI;
    /**
     * Shared by all instances: the first constructor creates it and registers it on the bus, and
     * setCallback later hands it the caller's callback.
     */
    private static DeviceAPICallBack deviceAPICallBack;

    private FileBean fileBean;
    private CallBackDeviceInterface callBackDeviceInterface;
    private IProcess process = this;
    private File file;
    private int packageCount = 1;
    private int result = 1;
    private int state = -1;
    /**
     * Chunk size in bytes for firmware upload; packageCount is the file length divided by this,
     * rounded up.
     */
    private int maxLength = 256;

    /**
     * Index of the last chunk sent: 0 before the first chunk, and packageCount + 1 once the end
     * packet has gone out.
     */
    private int startReadPoint = 0;
    /**
     * Set by onDownloadFileStart and cleared by requestCancelOTA; onDownloadFileToPOS checks it
     * before every packet.
     */
    private boolean isLoading = false;

    private int downloadState = 1;
    private UpdateProgress progress;
    private DecimalFormat df;
    /**
     * True once the end packet has been sent, so that the next acknowledgement reports success
     * instead of sending more data.
     */
    private boolean downloadEnded = false;

    public DeviceAPI() {
        if (deviceAPICallBack == null) {
            deviceAPICallBack = new DeviceAPICallBack();
        }
        deviceAPI = this;
        // Both objects must be on the bus: the callback receives the device's replies, and this
        // instance declares its own subscriber method.
        if (!EventBus.getDefault().isRegistered(deviceAPICallBack)) {
            EventBus.getDefault().register(deviceAPICallBack);
        }
        if (!EventBus.getDefault().isRegistered(deviceAPI)) {
            EventBus.getDefault().register(deviceAPI);
        }
    }

    public static DeviceAPI getInit() {
        return deviceAPI;
    }

    public static void unRegister() {
        EventBus.getDefault().unregister(deviceAPICallBack);
        if (EventBus.getDefault().isRegistered(deviceAPI)) {
            EventBus.getDefault().unregister(deviceAPI);
        }
    }

    /**
     * 写命令数据
     */
    private void writeData(byte[] cmd, byte[] data) {
        // The command leaves only as a bus event; nothing is returned here, and the reply arrives
        // later as an event handled in DeviceAPICallBack.
        RequestData requestData = new RequestData(cmd, data);
        EventBus.getDefault().post(requestData);
    }

    /**
     * 写命令数据 可指定超时时间
     */
    private void writeData(byte[] cmd, byte[] data, int timeout) {
        // Same as the two-argument form, but passes a timeout to RequestData; the QR-code request
        // uses 10000.
        RequestData requestData = new RequestData(cmd, data, timeout);
        EventBus.getDefault().post(requestData);
    }

    @Override
    public void onRequestBatteryState() {
        writeData(PackageUtils.CMD_GET_BAT, new byte[0]);
    }

    @Override
    public void requestDeviceInfo() {
        writeData(PackageUtils.CMD_DEVICE_INFO, new byte[0]);
    }

    @Override
    public void requestRandom() {
        writeData(PackageUtils.CMD_DEVICE_RANDOM, new byte[0]);
    }

    /**
     * 下发二维码数据：前 12 字节为各参数，其后为 GB2312 编码的二维码内容
     */
    @Override
    public void requestDevQRCode(int attribute, int mpost, int mdate,
                                 int mtime, int bcdBatch, int bcdTrace, int bcdAmount, String qrcode) {
        byte[] qrcodeGB2312 = null;
        try {
            qrcodeGB2312 = qrcode.getBytes("GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Payload layout: byte 0 is attribute and byte 1 is mpost, then five two-byte fields for
        // date, time, batch, trace and amount, then the encoded text from byte 12.
        byte[] data = new byte[12 + qrcodeGB2312.length];
        // Only the low 8 bits of attribute and mpost are kept, so 0x1FF becomes 0xFF.
        data[0] = (byte) (0xFF & attribute);
        data[1] = (byte) (0xFF & mpost);

        // Each two-byte field converts the int's hex digits with hexString2BCDByteArray and keeps
        // only the first two result bytes; the conversion must yield at least two bytes or the
        // indexing throws.
        byte[] temp = ByteUtils.hexString2BCDByteArray(Integer.toHexString(mdate));
        data[2] = temp[0];
        data[3] = temp[1];

        temp = ByteUtils.hexString2BCDByteArray(Integer.toHexString(mtime));
        data[4] = temp[0];
        data[5] = temp[1];

        temp = ByteUtils.hexString2BCDByteArray(Integer.toHexString(bcdBatch));
        data[6] = temp[0];
        data[7] = temp[1];

        temp = ByteUtils.hexString2BCDByteArray(Integer.toHexString(bcdTrace));
        data[8] = temp[0];
        data[9] = temp[1];

        temp = ByteUtils.hexString2BCDByteArray(Integer.toHexString(bcdAmount));
        data[10] = temp[0];
        data[11] = temp[1];

        int k = 12;
        for (int i = 0; i < qrcodeGB2312.length; i++, k++) {
            data[k] = qrcodeGB2312[i];
        }
        writeData(PackageUtils.CMD_MANAGE_QRCODE, data, 10000);
    }

    @Override
    public void requestCloseDevice() {
        writeData(PackageUtils.CMD_MANAGE_CLOSEDEVICE, new byte[]{0x01});
    }

    @Override
    public void requestMposReset() {
        writeData(PackageUtils.CMD_MANAGE_MPOSRESET, new byte[0]);
    }

    @Override
    public void requestMposBackMain() {
        writeData(PackageUtils.CMD_MANAGE_MPOSHOME, new byte[0]);
    }

    @Override
    public void requestGetDeviceSn() {
        writeData(PackageUtils.CMD_MANAGE_GETSN, new byte[0]);
    }

    @Override
    public void requestSetSn(String sn) {
        // The serial number is sent as its bytes in the platform default charset.
        writeData(PackageUtils.CMD_MANAGE_SETSN, sn.getBytes());
    }

    @Override
    public void requestBTMacAddressAndName() {
        writeData(PackageUtils.CMD_MANAGE_GETMACADDRNAME, new byte[0]);
    }

    @Override
    public void requestSetBleName(String name) {
        writeData(PackageUtils.CMD_MANAGE_SETBLENAME, name.getBytes());
    }

    @Override
    public void requestSetBleMac(String mac) {
        writeData(PackageUtils.CMD_MANAGE_SETBLEMAC, mac.getBytes());
    }

    @Override
    public void requestSetPsam(String pid, String psam) {
        byte[] cmd = PackageUtils.CMD_MANAGE_SETPSAM;

        // pid 长度值
        int temInt = pid.length();
        // The length byte is the string's char count, so the payload is well formed only if
        // string2ASCIIByteArray yields one byte per char.
        byte pidLength = ByteUtils.intByte(temInt);

        // 各个要素的内容值
        byte[] pidBytes = ByteUtils.string2ASCIIByteArray(pid);

        // psam 长度值
        temInt = psam.length();
        byte psamLength = ByteUtils.intByte(temInt);

        // 各个要素的内容值
        byte[] psamBytes = ByteUtils.string2ASCIIByteArray(psam);

        // Layout is [pid length][pid bytes][psam length][psam bytes]; for example, pid "01" and
        // psam "ABC" give 02 30 31 03 41 42 43, seven bytes.
        byte[] data = new byte[1 + pidBytes.length+ 1 + psamBytes.length];
        data[0] = pidLength;
        int f = 1;
        for (int i = 0; i < pidBytes.length; i++) {
            data[f] = pidBytes[i];
            f++;
        }
        data[f] = psamLength;
        f++;

        for (int i = 0; i < psamBytes.length; i++) {
            data[f] = psamBytes[i];
            f++;
        }

        writeData(cmd, data);
    }

    @Override
    public void requestStartOTA(String filePath) {
        // Starts the acknowledgement-driven upload chain; progress and status are reported later
        // through the callback.
        onDownloadFileStart(208, filePath);
    }

    @Override
    public void requestCancelOTA() {
        // Cancellation takes effect at the next packet: onDownloadFileToPOS then sends nothing and
        // reports status 2, so no further acknowledgement arrives to continue the chain.
        isLoading = false;
    }

    public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
        // A null callback detaches both objects from the bus instead of storing null.
        if (callBackDeviceInterface == null) {
            unRegister();
        } else {
            this.callBackDeviceInterface = callBackDeviceInterface;
            deviceAPICallBack.setCallback(callBackDeviceInterface);
            // Re-registers the shared callback in case an earlier setCallback(null) removed it;
            // this instance itself is not re-registered here.
            if (!EventBus.getDefault().isRegistered(deviceAPICallBack)) {
                EventBus.getDefault().register(deviceAPICallBack);
            }
        }
    }

    @Override
    public void updateProgress(UpdateProgress update) {

    }

    @Override
    public void onOTAUpdate(String filePath) {
        // Only fills the file bean and packageCount, with fixed 256-byte chunks; nothing is sent
        // to the device, and a failure reports the current value of result.
        if (callBackDeviceInterface != null) {
            file = new File(filePath);
            fileBean = new FileBean();
            try {
                fileBean.setFilePath(filePath);
                fileBean.setFileName(file.getName());
                fileBean.setFileLength(FileOperation.getFileSizes(file));
            } catch (Exception e) {
                e.printStackTrace();
                callBackDeviceInterface.onOTAUpdateStatus(result);
                return;
            }
            packageCount = fileBean.getFileLength() % 256 == 0 ? fileBean.getFileLength() / 256 : fileBean.getFileLength() / 256 + 1;


        }

    }

    /**
     * A callback must already be set, because every failure calls it directly; a missing, empty or
     * unreadable file reports status 2.
     */
    public void onDownloadFileStart(int CMD_ENTERUPDATA, String filePath) {
        isLoading = true;

        try {
            file = new File(filePath);
            if (!file.exists()) {
                callBackDeviceInterface.onOTAUpdateStatus(2);
                return;
            }
            if (FileOperation.getFileSizes(file) == 0) {
                callBackDeviceInterface.onOTAUpdateStatus(2);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            callBackDeviceInterface.onOTAUpdateStatus(2);
            return;
        }

        fileBean = new FileBean();
        try {
            fileBean.setFilePath(filePath);
            fileBean.setFileName(file.getName());
            fileBean.setFileLength(FileOperation.getFileSizes(file));
        } catch (Exception e) {
            e.printStackTrace();
            callBackDeviceInterface.onOTAUpdateStatus(2);
            return;
        }

        byte[] buffer = new byte[8];
        byte[] fileSize = ByteUtils.int2ByteArray(fileBean.getFileLength());
        int temFileSize = fileBean.getFileLength();
        // Rounds up: a 1000-byte file gives three full chunks plus one of 232 bytes, so
        // packageCount is 4.
        packageCount = (temFileSize % maxLength == 0) ? temFileSize / maxLength : temFileSize / maxLength + 1;
        // Start packet: four fixed header bytes, followed by the four bytes that int2ByteArray
        // gives for the file length.
        buffer[0] = 0x00;
        buffer[1] = 0x00;
        buffer[2] = 0x07;
        buffer[3] = 0x5A;
        int k = 4;
        for (int i = 0; i < 4; i++, k++) {
            buffer[k] = fileSize[i];
        }
        // Resetting the counter and end flag here lets a new upload run after an earlier one
        // finished or was cancelled.
        startReadPoint = 0;
        downloadEnded = false;
        onDownloadFileToPOS(buffer);
    }

    /**
     * 收到设备应答后发送下一包升级数据，全部发完后发送结束包
     */
    public void onDownloadFileMeddle(ResultUpdateAppFirmware result) {
        // This is the acknowledgement of the end packet: report status 0 and reset for the next
        // upload.
        if (downloadEnded) {
            // 成功代码
            callBackDeviceInterface.onOTAUpdateStatus(0);
            downloadEnded = false;
            startReadPoint = 0;
            return;
        }
        // The integer division happens before widening to double, so progress moves in whole
        // steps; with packageCount 4, successive acknowledgements give 20, 40, 60, 80 and then 100
        // when the end packet is sent.
        double realValue = (++startReadPoint * 100) / (packageCount + 1);
        LogUtils.debug("总包：" + packageCount + "，，现包：" + startReadPoint + "-------->" + realValue);
        progress = new UpdateProgress();
        df = new DecimalFormat("#.#");
        progress.setProgress(Double.parseDouble( df.format(realValue)));
        callBackDeviceInterface.onReceiveOTAProgress(progress);

        // The counter passes packageCount only after the final data chunk has been acknowledged,
        // so this branch sends the end packet.
        if (startReadPoint > packageCount) {
            onDownloadFileEnd();
            downloadEnded = true;
        } else {
            int dataLen = 0;
            byte[] buffer = null;
            // Chunks 1 to packageCount-1 are full, and the last carries the remainder; for a
            // 1000-byte file, chunk 4 is 1000 - 3 * 256 = 232 bytes.
            if (startReadPoint < packageCount) {
                dataLen = maxLength;
                buffer = new byte[4 + dataLen];
            } else if (startReadPoint == packageCount) {
                dataLen = fileBean.getFileLength() - (startReadPoint - 1) * maxLength;
                buffer = new byte[4 + dataLen];
            }
            // Data header: the first two bytes of intByteArray for the chunk index, then 0x07 and
            // 0x00.
            byte[] tempResultBuffer = ByteUtils.intByteArray(startReadPoint);
            buffer[0] = tempResultBuffer[0];
            buffer[1] = tempResultBuffer[1];
            buffer[2] = 0x07;
            buffer[3] = (byte) (0x00);
            LogUtils.trace("当前数据长度：" + dataLen);
            // readFileByRandomAccess is given the 1-based chunk index, this chunk's length and the
            // full chunk size.
            byte[] temData = FileOperation.readFileByRandomAccess(fileBean, startReadPoint, dataLen, maxLength);
            int k = 4;
            for (int i = 0; i < temData.length; i++, k++) {
                buffer[k] = temData[i];
            }
            onDownloadFileToPOS(buffer);
        }
    }

    /**
     * Function:结束升级
     */
    public void onDownloadFileEnd() {
        // End packet: the same 0x00 0x00 0x07 prefix as the other packets, with 0xA5 as the fourth
        // byte.
        onDownloadFileToPOS(new byte[]{0x00, 0x00, 0x07, (byte) 165});
    }

    public void onDownloadFileToPOS(byte[] packet) {
        // Every upload packet passes through this gate, which is where cancellation stops the
        // chain.
        if (isLoading) {
            writeData(PackageUtils.CMD_MANAGE_DOWNLOADBIN, packet);
        } else {
            startReadPoint = 0;
            callBackDeviceInterface.onOTAUpdateStatus(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResultUpdateAppFirmware response) {
    }
}
