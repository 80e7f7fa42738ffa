/*
 * Requests battery status with no payload and parses the level from reply tag "01".
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;

import java.util.Map;

public class RxGetBatteryStatusUtils {

	/**发送获取电池电量指令
	 * @return byte[]
	 */
	public static byte[] sendGetBatteryStatus(char seq){
		return DCPackageOrder.getLRCSendOrder('L', 'K','/',
				((char) 0x1D), ((char)0x10), seq, null,((char) 0x03));
	}
	/**
	 * 解析电池电量，失败时返回-1
	 */
	public static int dealGetBatteryStatus(Map<String, String> map) {
		try {
			// Drops the first two chars and reads the rest as hex, so "0164" gives 100; any
			// exception, such as a missing tag, gives -1.
			String powerU = map.get("01").substring(2,map.get("01").length());
			return Integer.parseInt(powerU,16);
		}catch (Exception e){
			return -1;
		}
	}
}
