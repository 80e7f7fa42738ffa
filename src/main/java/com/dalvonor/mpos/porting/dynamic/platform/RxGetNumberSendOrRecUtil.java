/*
 * Builds the read-card-number request and turns the device reply into named fields such as card
 * number, expiry and track 2. Rejects are reported through empty Handler messages and a null
 * return.
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import android.os.Handler;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.util.HashMap;
import java.util.Map;

public class RxGetNumberSendOrRecUtil {

	/**
	 * 
	 * send get card number order
	 */
	public static byte[] SendGetNumber(char len) {
		// The len argument goes where the other senders pass their sequence char. The payload is
		// tag "01" holding "03" and tag "02" holding a fixed hex string, sent under command bytes
		// 0xD1, 0x22.
		StringBuilder sb = new StringBuilder();
		String tagNativeTransactionTag = "03";
		String tagServiceCode = "00000000ffffff000000";

		sb.append(DCTLVUtils.packSendTLV("01", tagNativeTransactionTag));
		sb.append(DCTLVUtils.packSendTLV("02", tagServiceCode));
		String data = sb.toString();
		DCLogUtils.showLogD("发送前组装的数据::"+data);
		return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
				((char) 0xD1), ((char)0x22), len,
				DCCharUtils.hexString2ByteArray(data), ((char)0x03));
	}

	/***
	 * DealGetNumber
	 */
	public static Map<String, String> dealGetNumber(Map<String, String> map,Handler handler) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String cusrrentDataResult = map.get("01");// 状态结果
		// Only an explicit status other than "00" rejects with 1002; a missing tag "01" is let
		// through.
		if (cusrrentDataResult != null && !"00".equals(cusrrentDataResult)) {
			handler.sendEmptyMessage(1002);
			return null;
		}

		// 随机数
		String tag04 = map.get("04");
		if (tag04 != null) {
			resultMap.put("RANDOM", tag04);
		}

		// 获取卡号
		String tag05 = map.get("05");

		if (tag05 != null) {
			// Every F is stripped, so an all-F value leaves an empty CARDNUMBER.
			tag05 = tag05.replaceAll("F", "");
			resultMap.put("CARDNUMBER", tag05);
		}

		// 获取有效期
		String tag06 = map.get("06");
		if (tag06 != null) {
			// The expiry is cut to its first four chars, or set to "00" when tag "06" is missing.
			if (tag06.length() > 4) {
				resultMap.put("EXPIRED", tag06.substring(0, 4));
			} else {
				resultMap.put("EXPIRED", tag06);
			}
		}else{
            resultMap.put("EXPIRED", "00");
        }
		// 获取2磁道长度
		String tag08 = map.get("08");
		if (tag08 != null) {
			// A track 2 length of "00" or "FF" rejects with 1004; any other value is stored
			// unchanged.
			if ("00".equals(tag08) || "FF".equals(tag08)) {
				handler.sendEmptyMessage(1004);
				return null;
			} else {
				resultMap.put("TRACK2LENGTH", String.valueOf(tag08));
			}
		}

		// 获取2磁道数据
		String tag0A = map.get("0A");
		// Track 2 must exceed 18 chars or 1004 is reported. The conversion matches
		// dealPBOCStandTrans: D becomes = before the last 18 chars, and a trailing F pad is
		// removed.
		if (tag0A != null && tag0A.length() > 2) {
			String track2data = "";
			String track2NoValumeName = "";
			String volumeName = "";
			// 2磁道长度需大于 有效期+服务码等后段的18位
			if (tag0A.length() > 18) {
				String track2data0A = tag0A;

				String track2before = track2data0A.substring(0,
						track2data0A.length() - 18);
				String track2Afrer = track2data0A
						.substring(track2data0A.length() - 18);
				track2NoValumeName = track2before.replaceAll("D", "=");
				String tempEnd = track2Afrer.substring(track2Afrer.length() - 1);
				if ("F".equals(tempEnd) || "f".equals(tempEnd)) {
					volumeName = track2Afrer.substring(0,
							track2Afrer.length() - 1);
				} else {
					volumeName = track2Afrer;
				}
				track2data = track2NoValumeName + volumeName;
				resultMap.put("TRACK2", track2data);
			} else {
				handler.sendEmptyMessage(1004);
				return null;
			}
		}else{
            handler.sendEmptyMessage(1004);
            return null;
        }

		// 获取3磁道数据
		String tag0B = map.get("0B");
		// A non-empty track 3 only yields an empty TRACK3 and a TRACK3LENGTH of "0"; its content
		// is not returned.
		if (tag0B != null && tag0B.length() > 0) {
			resultMap.put("TRACK3", "");
			resultMap.put("TRACK3LENGTH", "0");
		} else {
			DCLogUtils.showLogD("3磁道数据为空");
		}
		return resultMap;
	}
}
