/*
 * Builds the device-information request frame and turns the device's tag-keyed reply into a map
 * with named keys. Both parsers strip 0xFF chars from the KSN, rewrite tag "06" in the caller's
 * map, copy selected tags under new keys, and store tag "0C" in the static fields DcConstant.is0C
 * and DcConstant.mTag0C. dealDeviceInfoData differs only in leaving out tags "11" and "12".
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import android.text.TextUtils;

import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DcConstant;

import java.util.HashMap;
import java.util.Map;

public class RxDevInfoSendOrRecUtil {

	/**发送获取设备信息指令
	 * @return byte[]
	 */
	public static byte[] sendDevOrder(char seq){
		// No payload is sent: the data argument is null, so only the command bytes 0xF1, 0x01 and
		// the caller's seq go into the frame.
		return DCPackageOrder.getLRCSendOrder('L', 'K','/',
				((char) 0xF1), ((char)0x01), seq, null,((char) 0x03));
	}
	/**
	 * 处理设备信息的返回结果
	 */
	public static Map<String, String> dealDeviceInfo(Map<String, String> map) {
		// A null reply yields null; otherwise the caller's map is changed in place, because tag
		// "06" is overwritten below.
		if (null == map) {
			return null;
		}
		Map<String, String> resultMap = new HashMap<String, String>();

		// Every char equal to 0xFF is dropped, e.g. "12AB" followed by two 0xFF chars becomes
		// "12AB". When "06" is absent the length stays 0 and an empty string is stored, so KSN is
		// always present in the result.
		String ksn = map.get("06");
		// 从字符串里面去掉掉所有的FF
		int len = 0;
		if (ksn != null) {
			len = ksn.length();
		}
		StringBuilder stringBuilder = new StringBuilder();

		for (int i = 0; i < len; i++) {
			char value = ksn.charAt(i);
			if (value != (char) 0xFF) {
				stringBuilder.append("");
				stringBuilder.append(value);
			}
		}
		map.put("06", stringBuilder.toString());
		ksn = map.get("06");

		// 获取设备CBTNo
		String cbtNo = map.get("01");
		// 设备POSTYPE
		String postype = map.get("08");

		// FIRMWARE VERSION
		String firmwareVersoin = map.get("0E");
		// Tag "08" is read twice, so POSTYPE and KEY_RESERVE_08 carry the same value.
		String reserve08 = map.get("08");
		String reserve09 = map.get("09");
		String reserve0A = map.get("0A");
		String reserve0B = map.get("0B");
		String reserve0C = map.get("0C");
		String reserve0D = map.get("0D");
		String reserve11 = map.get("11");
		String reserve12 = map.get("12");

		if (ksn != null) {
			resultMap.put("KSN", ksn);
		}
		if (cbtNo != null) {
			resultMap.put("01", cbtNo);
		}
		if (postype != null) {
			resultMap.put("POSTYPE", postype);
		}

		// Unlike KSN, "01" and POSTYPE, these keys are put even when the tag is missing, so they
		// may map to null.
		resultMap.put("FIRMARE_VERSION", firmwareVersoin);

		resultMap.put("KEY_RESERVE_08", reserve08);
		resultMap.put("KEY_RESERVE_09", reserve09);
		resultMap.put("KEY_RESERVE_0A", reserve0A);
		resultMap.put("KEY_RESERVE_0B", reserve0B);
		resultMap.put("KEY_RESERVE_0C", reserve0C);
		resultMap.put("KEY_RESERVE_0D", reserve0D);
		resultMap.put("KEY_RESERVE_11", reserve11);
		resultMap.put("KEY_RESERVE_12", reserve12);
		// Shared static state: the flag is set on every non-null reply, and mTag0C becomes "" when
		// tag "0C" is null or empty.
		DcConstant.is0C = true;
		if(TextUtils.isEmpty(reserve0C)){
			DcConstant.mTag0C = "";
		}else{
			DcConstant.mTag0C = reserve0C;
		}
		return resultMap;

	}

    /**
     * Description 处理ksn,读取ksn及设备描述信息
     */
    public static Map<String, String> dealDeviceInfoData(Map<String, String> map) {
	// Same steps as dealDeviceInfo, including the in-place rewrite of "06" and the DcConstant
	// updates, but tags "11" and "12" are not copied.
	if (null == map) {
	    return null;
	}
	Map<String, String> resultMap = new HashMap<String, String>();

	String ksn = map.get("06");
	// 从字符串里面去掉掉所有的FF
	int len = 0;
	if (ksn != null) {
	    len = ksn.length();
	}
	StringBuilder stringBuilder = new StringBuilder();

	for (int i = 0; i < len; i++) {
	    char value = ksn.charAt(i);
	    if (value != (char) 0xFF) {
		stringBuilder.append("");
		stringBuilder.append(value);
	    }
	}
	map.put("06", stringBuilder.toString());
	ksn = map.get("06");

	// 获取设备CBTNo
	String cbtNo = map.get("01");
	// 设备POSTYPE
	String postype = map.get("08");

	// FIRMWARE VERSION
	String firmwareVersoin = map.get("0E");
	String reserve08 = map.get("08");
	String reserve09 = map.get("09");
	String reserve0A = map.get("0A");
	String reserve0B = map.get("0B");
	String reserve0C = map.get("0C");
	String reserve0D = map.get("0D");
	if (ksn != null) {
	    resultMap.put("KSN", ksn);
	}
	if (cbtNo != null) {
	    resultMap.put("01", cbtNo);
	}
	if (postype != null) {
	    resultMap.put("POSTYPE", postype);
	}

	resultMap.put("FIRMARE_VERSION", firmwareVersoin);

	resultMap.put("KEY_RESERVE_08", reserve08);
	resultMap.put("KEY_RESERVE_09", reserve09);
	resultMap.put("KEY_RESERVE_0A", reserve0A);
	resultMap.put("KEY_RESERVE_0B", reserve0B);
	resultMap.put("KEY_RESERVE_0C", reserve0C);
	resultMap.put("KEY_RESERVE_0D", reserve0D);
	DcConstant.is0C = true;
	if(TextUtils.isEmpty(reserve0C)){
		DcConstant.mTag0C = "";
    }else{
		DcConstant.mTag0C = reserve0C;
    }
	return resultMap;

    }
}
