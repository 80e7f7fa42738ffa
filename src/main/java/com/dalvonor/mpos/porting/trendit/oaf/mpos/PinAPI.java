/*
 * Builds PIN-pad requests for a MAC and for a PIN block, and posts them on the default EventBus as
 * RequestData with a time value attached. One static PinCallBack, registered on construction,
 * receives the PinBlock and PinpadMacData replies. It passes them to the callback set through
 * setCallback, which is shared by all instances.
 */
package com.dalvonor.mpos.porting.trendit.oaf.mpos;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.CallBackPinpadInterface;
import com.dalvonor.mpos.porting.trendit.oaf.apiv2.RequestPinpadInterface;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.PackageUtils;
import com.dalvonor.mpos.porting.trendit.oaf.datahub.protocol.RequestData;

import org.greenrobot.eventbus.EventBus;

/** 
 * Module: PinAPI
 */
public class PinAPI implements RequestPinpadInterface {
	private CallBackPinpadInterface callback;
	/**
	 * Static and shared by every instance, so setCallback on any instance changes where replies go
	 * for all of them.
	 */
	private static PinCallBack mCallBack;

	public PinAPI() {
		if (mCallBack == null) {
			mCallBack = new PinCallBack();
		}
		if (!EventBus.getDefault().isRegistered(mCallBack)) {
			EventBus.getDefault().register(mCallBack);
		}
	}

	/**
	 * 注销EventBus事件
	 */
	public static void unRegister() {
		EventBus.getDefault().unregister(mCallBack);
	}

	private void writeData(byte[] header, byte[] data) {
		EventBus.getDefault().post(new RequestData(header, data));
	}

	/**
	 * This variant also passes a time value into RequestData; both request methods use it.
	 */
	private void writeData(byte[] header, byte[] data, int time) {
		EventBus.getDefault().post(new RequestData(header, data, time));
	}

	@Override
	public void requestGetMacData(int btScheme, int btKeyIndex, byte[] pDataMsg) {
		byte[] macData = pDataMsg;
		byte[] requestHeader = PackageUtils.CMD_PIN_DATA_MAC;
		// The body is scheme, key index, two length bytes and the message itself, so an 8-byte
		// message gives a 12-byte body.
		byte[] requestBody = new byte[macData.length + 4];
		int z = 0;

		requestBody[z++] = ByteUtils.intByte(btScheme);
		requestBody[z++] = ByteUtils.intByte(btKeyIndex);

		// Only the first two bytes returned by int2BCDByteArray are written as the length field.
		byte[] len = ByteUtils.int2BCDByteArray(macData.length);
		requestBody[z++] = len[0];
		requestBody[z++] = len[1];

		int i = 0;
		while (i < macData.length) {
			requestBody[z++] = macData[i++];
		}

		// The time value is fixed at 10 * 1000 whatever the message size.
		writeData(requestHeader, requestBody, 10 * 1000);
	}

	@Override
	public void requestGetPinBlock(int btKeyIndex, int delaytime, int cardNOLen) {

		// These values are sent in every PIN-block request and are not taken from the caller.
		int msgtype = 4;
		int maxPinInputLength = 12;

		byte[] requestHeader = PackageUtils.CMD_PIN_BLOCK;
		byte[] requestBody = new byte[]{ByteUtils.intByte(btKeyIndex), ByteUtils.intByte(msgtype),
				ByteUtils.intByte(maxPinInputLength), // 最大输入PIN密码长度
				ByteUtils.intByte(delaytime), ByteUtils.intByte(cardNOLen)
		};
		// The time scales with delaytime, so a delaytime of 60 gives 60000; delaytime itself is
		// also sent as a body byte.
		int operatetime = 1000 * delaytime;
		writeData(requestHeader, requestBody, operatetime);

	}

	public void setCallback(CallBackPinpadInterface callback) {
		// Null unregisters the shared subscriber but keeps its old callback; a later non-null
		// callback registers it again.
		if (callback == null)
			PinAPI.unRegister();
		else {
			this.callback = callback;
			mCallBack.setCallback(callback);
			if (!EventBus.getDefault().isRegistered(mCallBack)) {
				EventBus.getDefault().register(mCallBack);
			}
		}

	}

}
