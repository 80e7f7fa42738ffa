/*
 * Plain Serializable holder for one scanned Bluetooth device: name, address, signal strength as
 * text and the raw scan record, filled either through the four-argument constructor or through the
 * setters.
 */
package com.dalvonor.mpos.porting.dynamic.model;

import java.io.Serializable;

public class DcBlueDevice implements Serializable {

	private static final long serialVersionUID = -8395384722813322207L;

	private String deviceName;
	private String address;
	private String mRssi;
	/**
	 * The array is stored and returned by reference, so a caller that changes it after
	 * setScanRecord or getScanRecord changes this object too.
	 */
	private byte[] scanRecord;

	public DcBlueDevice() {

	}

	public String getAddress() {
		return address;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public byte[] getScanRecord() {
		return scanRecord;
	}

	public String getmRssi() {
		return mRssi;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}

	public void setmRssi(String mRssi) {
		this.mRssi = mRssi;
	}

	public DcBlueDevice(String deviceName, String address, String mRssi,
			byte[] scanRecord) {
		super();
		this.deviceName = deviceName;
		this.address = address;
		this.mRssi = mRssi;
		this.scanRecord = scanRecord;
	}

}
