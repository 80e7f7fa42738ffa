/*
 * Offers one lazily created entry point for BLE work and forwards scan calls to a BleScanInternal
 * and connect and send calls to a BleConnectInternal. initBleCtrl must run before any other
 * method, because the forwarding methods dereference those two fields, which start as null. The
 * sendOrder overloads without a length pass 32 as recLens.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dalvonor.mpos.porting.dynamic.bluetooth4.internal.BleConnectInternal;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.internal.BleScanInternal;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleConnectListener;
import com.dalvonor.mpos.porting.dynamic.bluetooth4.listener.BleScanListener;

public  class BLECtrl {
	/**
	 * Volatile so that getInstance's double-checked locking hands out a fully built object.
	 */
	private static volatile BLECtrl mInstance = null;
	private BleConnectInternal mConnectInternal = null;
	private BleScanInternal mBleScanInternal = null;
	public static BLECtrl getInstance() {
		if(mInstance == null) {
			synchronized (BLECtrl.class) {
				if(mInstance == null) {
					mInstance = new BLECtrl();
				}
			}
		}
		return mInstance;
	}
	
	/**
	 * Each helper is created only once, so later calls with a different Context keep the first
	 * helpers and their Context.
	 */
	public void initBleCtrl(Context context) {
		if(mConnectInternal == null) {
			mConnectInternal = new BleConnectInternal(context);
		}
		if(mBleScanInternal == null) {
			mBleScanInternal = new BleScanInternal(context);
		}
	}
	
	public void scanBleDevices(boolean enable, int scanPeriod) {
		mBleScanInternal.scanBleDevices(enable, scanPeriod);
	}
	
	public void scanBleDevices(boolean enable) {
		mBleScanInternal.scanBleDevices(enable);
	}
	
	public void setScanListener(BleScanListener scanListener) {
		mBleScanInternal.setScanListener(scanListener);
	}
	
	public void connectDevice(String macAddress) {
		mConnectInternal.connectDevice(macAddress);
	}
	
	public void disconnectDevice() {
		mConnectInternal.disconnectDevice();
	}
	
	public void setConnectListener(BleConnectListener connectListener) {
		mConnectInternal.setConnectListener(connectListener);
	}
	
	public BluetoothDevice getConnectBlueDev() {
		return mConnectInternal.getCurrentDevice();
	}
	
	/**
	 * Passes 32 as the receive length. The byte[] overload below does the same, while the
	 * two-argument overloads let the caller choose.
	 */
	public byte[] sendOrder(String orderStr) {
		return mConnectInternal.sendOrder(orderStr, 32);
	}
	
	public byte[] sendOrder(byte[] orderStrByte) {
		return mConnectInternal.sendOrder(orderStrByte, 32);
	}
	
	public byte[] sendOrder(String orderStr, int recLens) {
		return mConnectInternal.sendOrder(orderStr, recLens);
	}
	
	public byte[]sendOrder(byte[] orderStrByte, int recLens) {
		return mConnectInternal.sendOrder(orderStrByte, recLens);
	}
}
