/*
 * Receives the device's reply events from the default EventBus and forwards each one to the
 * CallBackDeviceInterface given by setCallback. Most replies are delivered on the main thread;
 * CloseDevice and HWVer replies arrive on a background thread. OTA result events are mapped to
 * state codes on one UpdateProgress object that is reused for every report. Firmware-upload
 * acknowledgements also drive the upload: each accepted one calls back into the DeviceAPI returned
 * by getInit to send the next packet.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackDeviceInterface;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.OtaEvent;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.device.BMac;
import com.dalvonor.mpos.porting.trendit.oaf.device.BName;
import com.dalvonor.mpos.porting.trendit.oaf.device.BatteryInfo;
import com.dalvonor.mpos.porting.trendit.oaf.device.BleAddressName;
import com.dalvonor.mpos.porting.trendit.oaf.device.CloseDevice;
import com.dalvonor.mpos.porting.trendit.oaf.device.DevQrcode;
import com.dalvonor.mpos.porting.trendit.oaf.device.DevRandom;
import com.dalvonor.mpos.porting.trendit.oaf.device.GetSNResult;
import com.dalvonor.mpos.porting.trendit.oaf.device.HWVer;
import com.dalvonor.mpos.porting.trendit.oaf.device.MposHome;
import com.dalvonor.mpos.porting.trendit.oaf.device.MposReset;
import com.dalvonor.mpos.porting.trendit.oaf.device.Psam;
import com.dalvonor.mpos.porting.trendit.oaf.device.ResultUpdateAppFirmware;
import com.dalvonor.mpos.porting.trendit.oaf.device.SetSNResult;
import com.dalvonor.mpos.porting.trendit.oaf.device.UpdateProgress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceAPICallBack {

    /**
     * Set by setCallback. Most handlers skip when it is null, but the OTA and firmware handlers
     * call it directly, so it must be set before an upload starts.
     */
    private CallBackDeviceInterface callBackDeviceInterface;
    /**
     * The same instance is changed and passed on every OTA report, so a listener that keeps a
     * reference sees later state and progress changes.
     */
    public UpdateProgress process = new UpdateProgress();

    /**
     * 写命令数据
     */
    private void writeData(byte[] cmd, byte[] data) {
        // Posts a command on the bus in the same way as DeviceAPI.writeData.
        RequestData requestData = new RequestData(cmd, data);
        EventBus.getDefault().post(requestData);
    }

    /**
     * RESULT_SUCCESS,                           //ota更新成功
     * ERR_FILE_NOT_EXIST,                      //文件不存在
     * ERR_NOT_CONNECT,                         //设备未连接
     * ERR_NOT_SUPPORT_OTA,                     //当前使用协议不支持ota
     * RESULT_UPDATING,                    //更新中
     * ERR_OTHER
     *
     * @param otaResult
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OtaEvent.OtaResult otaResult) {
        // Maps result codes to a state: success and updating give 0, a missing file 1, not
        // connected 2, OTA unsupported 3, and other 4; unlisted codes are ignored.
        switch (otaResult.getResultcode()) {
            case RESULT_SUCCESS:
                LogUtils.info("RESULT_SUCCESS");
                process.setState(0);
                // Without attached progress info, success keeps whatever progress value the shared
                // object last held.
                if (null != otaResult.getInfo()) {
                    process.setProgress(otaResult.getInfo().getPersent());
                }
                callBackDeviceInterface.onReceiveOTAProgress(process);
                break;
            case RESULT_UPDATING:
                LogUtils.info("RESULT_UPDATING");
                OtaEvent.ProgressInfo info = otaResult.getInfo();
                // An updating result without progress info is logged but not reported to the
                // callback.
                if (null != info) {
                    LogUtils.info("info.getPersent()--->"+info.getPersent()+"\t info.getSpeed()"+info.getSpeed()+"\tinfo.getTime()"+info.getTime());
                    process.setState(0);
                    process.setProgress(info.getPersent());
                    callBackDeviceInterface.onReceiveOTAProgress(process);
                }
                break;
            case ERR_FILE_NOT_EXIST:
                LogUtils.info("ERR_FILE_NOT_EXIST");
                process.setState(1);
                callBackDeviceInterface.onReceiveOTAProgress(process);
                break;
            case ERR_NOT_CONNECT:
                LogUtils.info("ERR_NOT_CONNECT");
                process.setState(2);
                callBackDeviceInterface.onReceiveOTAProgress(process);
                break;
            case ERR_NOT_SUPPORT_OTA:
                LogUtils.info("ERR_NOT_SUPPORT_OTA");
                process.setState(3);
                callBackDeviceInterface.onReceiveOTAProgress(process);
                break;
            case ERR_OTHER:
                LogUtils.info("ERR_OTHER");
                process.setState(4);
                callBackDeviceInterface.onReceiveOTAProgress(process);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on a background thread, as does the HWVer handler below, so the callback must not
     * assume the main thread here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(CloseDevice closeDevice) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveCloseDevice(closeDevice.getState());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(HWVer version) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveDeviceInfo(version);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BatteryInfo response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveBatteryState(
                    response.getState(), response.getBatttery());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevRandom response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveRondom(response.getRandomData());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DevQrcode response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveDevQrcode(response.getState());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MposReset mposReset) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveMposReset(mposReset.getResult());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MposHome mposHome) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveMposBackMain(mposHome.getResult());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetSNResult response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveGetSn(
                    response.getResult(), response.getSN());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SetSNResult response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveSetSn(
                    response.getResult());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BleAddressName response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveBleAddressAndName(response.getAddress(), response.getName());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BName response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveSetBleName(response.getState());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BMac response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveSetBleMac(response.getState());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Psam response) {
        if (callBackDeviceInterface != null) {
            callBackDeviceInterface.onReceiveSetPsam(response.getState());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ResultUpdateAppFirmware response) {
        // Respond state 1 means the device accepted the last packet: the next packet is sent
        // first, then status 1 is reported. Any other value reports 2 and sends nothing, which
        // ends the upload chain.
        if (response.getRespondState() == 1) {
            // Requires that a DeviceAPI has been constructed, since getInit returns the static
            // instance.
            DeviceAPI.getInit().onDownloadFileMeddle(response);
            callBackDeviceInterface.onOTAUpdateStatus(1);
        }else {
            callBackDeviceInterface.onOTAUpdateStatus(2);
        }
    }


    public void setCallback(CallBackDeviceInterface callBackDeviceInterface) {
        // Called by DeviceAPI.setCallback; storing null here makes the null-checked handlers drop
        // their events.
        this.callBackDeviceInterface = callBackDeviceInterface;
    }
}
