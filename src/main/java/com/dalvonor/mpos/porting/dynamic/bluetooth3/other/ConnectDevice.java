/*
 * Keeps one shared Bluetooth connection object (BlueCom) and exchanges byte commands over it.
 * connectDevice closes any open link and then swaps in a new BlueCom, so every later call acts on
 * the most recent connection. Each send method first checks isConnect and returns early if the
 * link is down. It then writes the command in one or more packets and, except for
 * sendData_cancleTrans, reads one reply through ReceiveData_StopFlg. Small static helpers compute
 * an XOR checksum and test for digit-only strings, and an instance helper packs bytes into an int.
 */
package com.dalvonor.mpos.porting.dynamic.bluetooth3.other;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dalvonor.mpos.porting.dynamic.model.DcBlueDevice;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;

import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ConnectDevice extends Thread {

	private static final String TAG = "ConnectDevice";
	
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built object to
	 * other threads.
	 */
	private static volatile ConnectDevice mConnectDevice;
	/**
	 * Starts as BlueCom.getInstance(), but connectDevice replaces it with a new BlueCom bound to
	 * the given MAC.
	 */
	private BlueCom bluecon; // 蓝牙连接类
	/**
	 * Caches the last isConnect or createConn result, and is refreshed at the start of each send
	 * method.
	 */
	private boolean isConnecion = false;

	/**
	 * The outer check skips locking once the instance exists; the inner check stops two racing
	 * threads from both constructing one.
	 */
	public static ConnectDevice getInstance() {
		if (mConnectDevice == null) {
			synchronized (ConnectDevice.class) {
				if (mConnectDevice == null) {
					mConnectDevice = new ConnectDevice();
				}
			}
		}
		return mConnectDevice;
	}
	public ConnectDevice(){
		bluecon = BlueCom.getInstance();
	}
	public void StopCancelTrans() {
		this.bluecon.StopCancelTrans();
	}

	/** 连接设备 **/
	public void connectDevice(String bluetoothMac, Context context, long connTime) {
		// 如果已经连接，则先断开连接
		this.isConnecion = bluecon.isConnect();
		// The old link is closed before bluecon is replaced, since afterwards this class no longer
		// holds a reference to it.
		if (this.isConnecion == true) // 如果存在连接则先关闭
		{
			DCLogUtils.showLogD("connectDevice is connection begfore");
			bluecon.closeConn();
			DCLogUtils.showLogD("connectDevice is connection after");
		}
		DCLogUtils.showLogD("connectDevice::new BlueCom");
		// 连接设备
		this.bluecon = new BlueCom(bluetoothMac, context);
		this.isConnecion = this.bluecon.createConn(connTime);
	}

	/** 断开连接设备 **/
	public boolean disconnectDevice() {
		// 断开连接设备
		DCLogUtils.showLogD("disconnectDevice before");
		// The receive side is stopped before the connection is closed.
		bluecon.killReceiveData_StopFlg();
		bluecon.closeConn();
		DCLogUtils.showLogD("disconnectDevice after");
		// Returns false whatever happened during the close.
		return false;
	}

	/** 得到已连接的设备 **/
	public DcBlueDevice getConnDevice() {
		// Stays null when there is no connection, so callers must handle a null device.
		DcBlueDevice devi = null;
		if (bluecon.isConnect()) {
			String name = bluecon.getBlueName();
			String mac = bluecon.getBlueAddress();
			int rssi = bluecon.getBlueRssi();
			devi = new DcBlueDevice(name, mac, String.valueOf(rssi), null);
		}
		return devi;
	}

	/** 得到设备连接状态 **/
	public int getConnectState() {
		return bluecon.getState();
	}

	/** 判断蓝牙设备是否已连接 **/
	public boolean isDeviceConnected() {
		return bluecon.isConnect();
	}

	// 按指令发送数据
	public void onKeepWrite() 
	    throws Exception {
		bluecon.onKeepWrite();
	}

	// 发送数据并取得返回值
	public byte[] sendData(byte[] orderStrData, int waitTime) {
		// Stays 0 for an empty array because the loop never runs, so the reply read afterwards is
		// dropped and null is returned.
		int status = 0;
		this.isConnecion = bluecon.isConnect();
		if (this.isConnecion) {
			if (orderStrData == null) {
				return null;
			} else {
				DCLogUtils.showLogD("connectDevice orderStr::" + DCCharUtils.showResult16Str(orderStrData));
			}
			int StringLen = orderStrData.length;

			int orderStrStart = 0;
			// Splits the command into packets of at most 100 bytes. For example, 250 bytes go out
			// as 100 from offset 0, 100 from 100 and 50 from 200, and then the offset reaches 300
			// and the loop ends.
			while (StringLen > orderStrStart) {
				// 每包最多 100 字节分包发送
				int orderStrEnd = StringLen - orderStrStart;
				if (orderStrEnd >= 100) {
					orderStrEnd = 100;
				}
				byte[] orderStrPacket = new byte[orderStrEnd];
				DCLogUtils.showLogD("connectDevice offset::" + orderStrStart + " endL::" + orderStrEnd + " orderStrPacket1::" + orderStrPacket.length);
				System.arraycopy(orderStrData, orderStrStart, orderStrPacket, 0, orderStrEnd);
				DCLogUtils.showLogD( DCCharUtils.showResult16Str(orderStrPacket));
				status = bluecon.SendData(orderStrPacket, waitTime);
				// A zero or negative result stops the remaining packets, and the reply read next
				// is then thrown away by the status check.
				if (status <= 0) {
					break;
				}
				orderStrStart = orderStrStart + 100;
				DCLogUtils.showLogD("normal c::" + status);
			}
			// 接收返回数据
			byte[] uBuffer = bluecon.ReceiveData_StopFlg();
			// Only the status of the last packet sent counts here.
			if (status > 0 && uBuffer != null) {
				DCLogUtils.showLogD( "connectDevice jieshou::" + DCCharUtils.showResult16Str(uBuffer));
				return uBuffer;
			}
		}
		DCLogUtils.showLogD("blueCom disConnected");
		return null;

	}

	// 发送数据并取得返回值
	public void sendData_cancleTrans(byte[] orderStrData, int waitTime) {
		this.isConnecion = bluecon.isConnect();
		if (this.isConnecion) {
			if (orderStrData == null) {
				return;
			} else {
				DCLogUtils.showLogD("orderStr::" + DCCharUtils.showResult16Str(orderStrData));
			}
			int StringLen = orderStrData.length;
			// Sends at most two packets. For 350 bytes that is 200 bytes and then 150 from offset
			// 200; for 500 bytes it is 200 and then the remaining 300 in one piece.
			int lenFlg = 200;
			int c1 = 0;
			int c2 = 0;
			// 这里也要分包发
			if (StringLen > lenFlg) {
				byte[] orderStrPacket = new byte[lenFlg];
				System.arraycopy(orderStrData, 0, orderStrPacket, 0, lenFlg);
				StringLen = StringLen - lenFlg;
				c1 = bluecon.SendData(orderStrPacket, waitTime);
				DCLogUtils.showLogD("cancel c::" + c1);
			} else {
				// Reset to 0 so that the single copy below starts at offset 0 and sends the whole
				// array.
				lenFlg = 0;
			}
			byte[] orderStrPacket2 = new byte[StringLen];
			System.arraycopy(orderStrData, lenFlg, orderStrPacket2, 0, StringLen);
			c2 = bluecon.SendData(orderStrPacket2, waitTime);
			// Logs the summed send results; the method returns nothing and reads no reply.
			DCLogUtils.showLogD("cancel c::" + (c1 + c2));
		}
	}
	

	// 发送数据并取得返回值
	public byte[] sendOrderUpdateFirmware(byte[] orderStrData, int waitTime) {
		this.isConnecion = bluecon.isConnect();
		if (this.isConnecion) {
			if (orderStrData == null) {
				return null;
			} else {
				DCLogUtils.showLogD("connectDevice orderStr::" + DCCharUtils.showResult16Str(orderStrData));
			}
			
			int StringLen = orderStrData.length;
			
			// The whole array goes in one SendData call with no splitting, unlike sendData.
			int c = bluecon.SendData(orderStrData, waitTime);
			DCLogUtils.showLogD("normal c::" + c);
			// 接收返回数据
			byte[] uBuffer = bluecon.ReceiveData_StopFlg();
			if (c > 0 && uBuffer != null) {
				DCLogUtils.showLogD("connectDevice jieshou::" + DCCharUtils.showResult16Str(uBuffer));
				return uBuffer;
			}
		}
		DCLogUtils.showLogD("blueCom disConnected");
		return null;

	}
	

	/**对字节数组逐字节异或，求出LRC校验值*/
	public static byte LRC(byte[] bytes) {
		// XORs all bytes together, for example {0x01, 0x03} gives 0x02; an empty array gives 0.
		byte ret = 0;
		for (byte b : bytes) {
			ret ^= b;
		}
		return ret;
	}
	

	/**
	 * 把四个字节转换成一个int型数据
	 */
	public int ByteToInt1(byte[] b) {
		// Packs the bytes big-endian, so {0x01, 0x02} gives 0x0102 = 258. With more than four
		// bytes the earliest ones are shifted out, and an empty array gives 0.
		int shift = 8;
		int ret = 0;
		for (int i = 0, n = b.length; i < n; i++) {
			ret = (ret << shift) | (b[i] & 0xFF);
		}

		return ret;
	}
	

	/**
	 * 是数字字符串
	 * @param str 字符串
	 * @return 是否是整数字符串
	 */
	public static boolean isNumeric(String str) {
		// The empty string is rejected here because "[0-9]*" would otherwise match it. Only ASCII
		// digits pass, so "-5" and "1.0" give false.
		if (!"".equals(str)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			return pattern.matcher(str).matches();
		} else {
			return false;
		}
	}
	

}
