/*
 * Holds shared BLE settings: the scan and connect timeouts in milliseconds, the GATT service and
 * characteristic UUID strings, a data length of 20, and integer status codes for connection and
 * service-discovery events. SCAN_PERIOD is not final, and BleScanInternal overwrites it whenever a
 * positive scan period is given.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth4.constant;

public class BleConstant {
	/**************************** Ble Scan *******************************/
	
	/**
	 * 扫描设备超时时间
	 */
	public static int SCAN_PERIOD = 5000;
	
	/**************************** Ble Connect *******************************/
	public static final String SERVICE_UUID = "49535343-FE7D-4AE5-8FA9-9FAFD205E455";
	
    /**
     * A 128-bit UUID in text form that shares its leading group with SERVICE_UUID.
     */
    public static final String WRITE_CHARACT_UUID = "49535343-8841-43F4-A8D4-ECBE34729BB3";
    
    /**
     * Has the same 49535343 prefix as SERVICE_UUID and WRITE_CHARACT_UUID.
     */
    public static final String NOTIFY_CHARACT_UUID = "49535343-1E4D-4BD9-BA61-23C647249616";
	
	
    /**
     * 连接设备超时时间
     */
	public static int CONNECT_PERIOD = 10000;
		
	/**
	 * 数据包长度
	 */
	public static int DATA_LEN = 20;
	
	/**
	 * 蓝牙连接成功
	 */
	public static final int CONNECT_SUCCESSFUL = 205;
	
	/**
	 * 蓝牙连接失败
	 */
	public static final int CONNECT_FAIL = 206;

	/**
	 * 蓝牙连接超时
	 */
	public static final int CONNECT_TIMEOUT = 207;
	
	/**
	 * 蓝牙已经被立即连接
	 */
	public static final int CONNECT_AGAIN = 215;
	
	/**
	 * 蓝牙连接断开
	 */
	public static final int DISCONNECT = 208;
	
	/**
	 * 服务已经发现
	 */
	public static final int DISCOVER_SERVICE_SUCCESSFUL = 209;
	
	/**
	 * 服务发现失败
	 */
	public static final int DISCOVER_SERVICE_FAIL = 210;
	
}
