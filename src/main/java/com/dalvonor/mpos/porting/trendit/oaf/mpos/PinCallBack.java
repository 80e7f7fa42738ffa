/*
 * Forwards PinBlock and PinpadMacData events from the EventBus to the CallBackPinpadInterface set
 * by PinAPI, on the main thread. Both events are dropped while no callback is set.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.LogUtils;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPinpadInterface;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinBlock;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinpadMacData;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class PinCallBack {
	private CallBackPinpadInterface callBackPinInterface;

	public PinCallBack() {
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PinBlock pinblock) {
		// Missing block data is only logged and the event is still forwarded, so the callback must
		// cope with a PinBlock whose data is null.
		if(pinblock != null){
			if(pinblock.getpinblockdata() == null)
				LogUtils.debug("pinblock not exist");
		}else{
			LogUtils.debug("pinblock null");
		}
			
		if (callBackPinInterface != null)
			callBackPinInterface.onReceivePinPadPinBlock(pinblock);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PinpadMacData macdata) {
		if (callBackPinInterface != null)
			callBackPinInterface.onReceivePinpadMacData(macdata);
	}

	public void setCallback(CallBackPinpadInterface callback) {

		// This replaces any earlier receiver; null stops delivery without unregistering.
		this.callBackPinInterface = callback;

	}



}
