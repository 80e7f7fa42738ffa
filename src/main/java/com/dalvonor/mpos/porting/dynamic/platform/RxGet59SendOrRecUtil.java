/*
 * Sends a request with no payload under command bytes 0x80, 0x21, and renames reply tags "01",
 * "02" and "03" to TAG5902, TAG5903 and TAG5904.
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;

import java.util.HashMap;
import java.util.Map;

public class RxGet59SendOrRecUtil {
	public static byte[] sendGet59(char seq){
		return DCPackageOrder.getLRCSendOrder('L', 'K','/',
				((char) 0x80), ((char)0x21), seq, null,((char) 0x03));
	}
	/**
	 * @return Map<String,String>
	 */
	public static Map<String,String> dealGet59(Map<String, String> map) {
		if (map == null) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		String tag5902 = map.get("01");
		String tag5903 = map.get("02");
		String tag5904 = map.get("03");
		// Missing tags are stored as null values rather than left out; a null reply map returns
		// null.
		resultMap.put("TAG5902", tag5902);
		resultMap.put("TAG5903", tag5903);
		resultMap.put("TAG5904", tag5904);
		return resultMap;
	}
}
