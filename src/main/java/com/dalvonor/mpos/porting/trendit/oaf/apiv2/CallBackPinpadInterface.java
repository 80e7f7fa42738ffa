package com.dalvonor.mpos.porting.trendit.oaf.apiv2;

import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinBlock;
import com.dalvonor.mpos.porting.trendit.oaf.pinpad.PinpadMacData;

/**
 * PIN&MAC请求回调
 */
public interface CallBackPinpadInterface {
		/**
		 * 请求PIN&BLOCK回调
		 */
		public void onReceivePinPadPinBlock(PinBlock pinBlock);
		/**
		 * 请求MAC值回调
		 */
		void onReceivePinpadMacData(PinpadMacData macData);
}
