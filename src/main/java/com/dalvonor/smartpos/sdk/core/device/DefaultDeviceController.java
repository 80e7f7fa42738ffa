/*
 * Stands in for a manufacturer device driver when none is configured or none could be loaded.
 * Every DeviceController method here, and the static getInstance, logs the same configuration
 * error to both Cat and LogCat and does nothing else, returning false, null or nothing. The
 * listener-based calls (connectDevice, readCard, startInputPin) never invoke their listener.
 * DeviceControllerService uses this class as a marker: if a map entry or the current controller is
 * an instance of it, no real driver has been instantiated yet, and checkDeviceInfo reports failure
 * when reflection still yields one.
 */
package com.dalvonor.smartpos.sdk.core.device;

import android.content.Context;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.mpos.porting.ConnectDeviceListener;
import com.dalvonor.mpos.porting.DeviceController;
import com.dalvonor.mpos.porting.DeviceInfo;
import com.dalvonor.mpos.porting.InputPinListener;
import com.dalvonor.mpos.porting.KeyType;
import com.dalvonor.mpos.porting.ReadCardListener;

public class DefaultDeviceController implements DeviceController {

	/**
	 * Shared text for every log call here. It points at assets trade.properties, the file from
	 * which DeviceControllerService.checkTradeProperties reads its model-to-class mappings.
	 */
	private static final String ERROR_MSG = "Device Controller instance is not manufacturer provided , please check your config file in \"assets\\trade.properties\" or manufacturer driver file whether exist!";

	@Override
	public boolean cancelReadCard() {
		Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return false;
	}

	@Override
	public void connectDevice(String deviceMac, ConnectDeviceListener listener) {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
	}

	@Override
	public boolean disconnectDevice() {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return false;
	}

	@Override
	public boolean finish() {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return false;
	}

	@Override
	public DeviceInfo getDeviceInfo() {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return null;
	}

	@Override
	public boolean loadKey(KeyType keyTypeEnum, byte[] keyBytes, byte[] keyVerifyBytes) {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return false;
	}

	@Override
	public void readCard(long timeout, int amount, ReadCardListener listener) {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
	}

	@Override
	public void startInputPin(long timeout, int cardtype, String cardnum, InputPinListener listener) {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
	}

	@Override
	public String calcMAC(String data){
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return null;
	}
	
	/**
	 * Has the static, no-argument getInstance shape that DeviceControllerService looks up
	 * reflectively on driver classes. Each call builds a new instance and logs the error again.
	 */
	public static DeviceController getInstance() {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
		return new DefaultDeviceController();
	}

	@Override
	public boolean init(Context context) {
        Cat.t("CLIENT_BIZ").e(ERROR_MSG);
        LogCat.t("CLIENT_BIZ").e(ERROR_MSG);
        return false;
	}
	
}
