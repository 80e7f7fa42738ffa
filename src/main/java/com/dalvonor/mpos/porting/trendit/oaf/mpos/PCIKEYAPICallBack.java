/*
 * Receives PCIKEYResult events from the default EventBus and forwards each one to the
 * CallBackPCIKeyInterface set through PCIKEYAPI, choosing the callback method from the result's
 * instruction. Delivery runs on an EventBus background thread, so the callback must not assume the
 * UI thread. Results that arrive before a callback is set are dropped.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPCIKeyInterface;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;
import com.dalvonor.mpos.porting.trendit.oaf.device.UpdateProgress;
import com.dalvonor.mpos.porting.trendit.oaf.key.PCIKEYResult;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Module: PCIKEYAPICallBack
 *
 */

public class PCIKEYAPICallBack {
    /**
     * Null until setCallback is called; while it is null every result is ignored.
     */
    private CallBackPCIKeyInterface callBackPCIKeyInterface;
    public UpdateProgress process = new UpdateProgress();

    public PCIKEYAPICallBack() {
    }

    private void writeData(byte[] header, byte[] data) {
        EventBus.getDefault().post(new RequestData(header, data));
    }

    /**
     * Dispatches a PCI key result to the registered callback.
     *
     * @param pcikeyResult parameter
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(PCIKEYResult pcikeyResult) {
        // Results are dropped, not queued, while no callback is set.
        if (callBackPCIKeyInterface != null) {

            System.out.println("pcikeyResult-->" + pcikeyResult.getPCIKEYInstruction());
            // Working-key results and manage-key results pass the whole PCIKEYResult, while
            // check-value and encrypted-data results are split into state and data, plus length
            // for encrypted data. Any instruction not matched by the first three tests, including
            // the TEK, TMK and authentication-key loads, falls through to
            // onReceiveUpdatemanageKey.
            if (pcikeyResult.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_LOADWK) {
                //【1】调用终端刷卡加载工作密钥函数
                callBackPCIKeyInterface.onReceiveUpdateWorkingKey(pcikeyResult);
            } else if (pcikeyResult.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE) {
                //【2】调用终端获取KCV函数
                callBackPCIKeyInterface.onReceiveGetKeyCheckValue(pcikeyResult.getresultstate(), pcikeyResult.getresponsedata());

            } else if (pcikeyResult.getPCIKEYInstruction() == PCIKEYResult.PCIKEYINSTRUCTION.INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA) {
                //【3】调用终端刷卡获得加密后的数据函数
                callBackPCIKeyInterface.onReceiveEncryptedData(pcikeyResult.getresultstate(), pcikeyResult.getresponsedataLength(), pcikeyResult.getresponsedata());

            } else {
                // INSTRUCTION_PCIKEYMANAGE_LOADTEK
                // INSTRUCTION_PCIKEYMANAGE_LOADTMK
                // INSTRUCTION_PCIKEYMANAGE_LOADAUTHENKEY
                callBackPCIKeyInterface.onReceiveUpdatemanageKey(pcikeyResult);
            }
        }
    }

    /**
     * setCallback
     *
     * @param callback
     */
    public void setCallback(CallBackPCIKeyInterface callback) {
        // This overwrites any earlier callback, because only one receiver is held at a time.
        this.callBackPCIKeyInterface = callback;
    }

}
