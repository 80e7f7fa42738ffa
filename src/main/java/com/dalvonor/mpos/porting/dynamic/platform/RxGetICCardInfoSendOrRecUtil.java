/*
 * Builds the card-transaction request frames and decodes the card reply into a flat result map.
 * Both senders pack their tags through IcSendData, wrap the result in tag "01" and frame it; they
 * differ only in the second command byte. dealPBOCStandTrans parses the hex TLV held in reply tag
 * "01" and merges it into the caller's map. It reports each failure as an empty Handler message
 * with a numeric code and returns null instead of throwing.
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import android.os.Handler;
import android.text.TextUtils;

import com.dalvonor.mpos.porting.dynamic.util.Command1C05Model;
import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCList2Map;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RxGetICCardInfoSendOrRecUtil {
	/**
	 * Shared static formatters for the current date (yyMMdd) and time (HHmmss), placed in tags 9A
	 * and 9F21.
	 */
	private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd",
			Locale.ENGLISH);
	private static SimpleDateFormat sdf_Tag_9F21 = new SimpleDateFormat(
			"HHmmss", Locale.ENGLISH);

	/**
	 * 获取卡片EMV流程设备返回的数据内容
	 */
	public static Map<String, String> dealPBOCStandTrans(int transType,
			Map<String, String> map, Handler handler) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String hexTlv = map.get("01");
		// A missing or empty tag "01" and a null parse result both report code 1001.
		if (TextUtils.isEmpty(hexTlv)) {
			handler.sendEmptyMessage(1001);
            return null;
        }
        DCLogUtils.showLogD("获取的数据长度" + map.size());
	Map<String, String> tlvMap = DCList2Map.list2Map(
			DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(hexTlv)), 2);

	if (tlvMap == null) {
		// 返回值为空
		handler.sendEmptyMessage(1001);
		return null;
	}
		// 组装55域及5F24域
		String region_55_Str = Command1C05Model.get55Reg(tlvMap,transType);
		String str5F24 = "";
		if (tlvMap.get("5F24") == null) {
			str5F24 = "";
		} else {
			str5F24 = tlvMap.get("5F24");
		}
		tlvMap.put("55", region_55_Str);
		if(str5F24==null){
			str5F24="null";
		}
		tlvMap.put("5F24", str5F24);
		// The parsed tags overwrite same-named entries in the caller's map, and every later lookup
		// reads from this merged map.
		map.putAll(tlvMap);

		String track2data = map.get("57");
		if (track2data == null) {
			// 2磁道数据为空
			handler.sendEmptyMessage(1004);
			return null;
		}
		String track2NoValumeName = "";
		String volumeName = "";
		// For track 2 over 18 chars, every D in the leading part becomes =, and a trailing F or f
		// pad in the last 18 chars is dropped. For example, "123456D" + "25122010000012345F" gives
		// "123456=25122010000012345". A shorter track 2 reports 1004.
		if (track2data.length() > 18) {
			String track2before = track2data.substring(0,
					track2data.length() - 18);
			String track2Afrer = track2data.substring(track2data.length() - 18);
			track2NoValumeName = track2before.replaceAll("D", "=");
			String tempEnd = track2Afrer.substring(track2Afrer.length() - 1);
			if ("F".equals(tempEnd) || "f".equals(tempEnd)) {
				volumeName = track2Afrer.substring(0, track2Afrer.length() - 1);
			} else {
				volumeName = track2Afrer;
			}
			track2data = track2NoValumeName + volumeName;
		} else {
			handler.sendEmptyMessage(1004);
			return null;
		}
		resultMap.put("TRACK2", track2data);
		resultMap.put("TRACK2LENGTH", String.valueOf(track2data.length()));
		// 根据DF75的处理结果决定返回内容
			if (map.get("DF75") != null) {
			String tag75 = map.get("DF75");
			switch (tag75) {
			case "02":
				handler.sendEmptyMessage(2000);
				return null;
			case "05":
				handler.sendEmptyMessage(2001);
				return null;
			case "09":
				region_55_Str = map.get("55");
				DCLogUtils.showLogD("region_55_Str::" + region_55_Str);
				if (null == region_55_Str) {
					region_55_Str = "null";
				}
				resultMap.put("ICDATA", region_55_Str);
				resultMap.put("NEEDPIN", "01");
				break;
			case "03":
				region_55_Str = map.get("55");
				DCLogUtils.showLogD("region_55_Str::" + region_55_Str);
				if (null == region_55_Str) {
					region_55_Str = "null";
				}
				resultMap.put("ICDATA", region_55_Str);
				resultMap.put("NEEDPIN", "00");
				break;
			default:
				handler.sendEmptyMessage(2002);
				return null;
			}
		}
		if (map.get("5A") != null) {
			String tag5A = map.get("5A");
			// All F chars are removed, so a card number made only of F padding reports 1002.
			tag5A = tag5A.replaceAll("F", "");
			if ("".equals(tag5A)) {
				handler.sendEmptyMessage(1002);
				return null;
			}
			resultMap.put("CARDNUMBER", tag5A);
		}
		// 判断5F34是否回传
		if (map.containsKey("5F34")) {
			String crdsqn = map.get("5F34");
			if (!TextUtils.isEmpty(crdsqn)) {
				resultMap.put("CRDSQN", crdsqn);
			} else {
				resultMap.put("CRDSQN", "00");
			}
		} else {
			resultMap.put("CRDSQN", "00");
		}

		// 判断5F24是否回传
		if (map.get("5F24") != null) {
			String tag5F24 = map.get("5F24");
			if (!"".equals(tag5F24)) {
				if (tag5F24.length() > 4) {
					resultMap.put("EXPIRED", tag5F24.substring(0, 4));
				} else {
					resultMap.put("EXPIRED", tag5F24);
				}
			} else {
				resultMap.put("EXPIRED", "00");
			}
		} else {
			resultMap.put("EXPIRED", "00");
		}
		return resultMap;

	}

	/***
	 * 组装IC卡交易发送的TLV数据
	 */
	private static String IcSendData(int type, String amount) {
		String tag9A = sdf_Tag_9A.format(new Date());
		String tag9F21 = sdf_Tag_9F21.format(new Date());
		String tag9F03 = "000000000000";
		String tag9C = "00";
		String tag9F02 = "000000000000";
		String tagDF7C = DCTLVUtils.packSendTLV("DF7C", "01");
		String tagDF70 = DCTLVUtils.packSendTLV("DF70", "00");
		String tagDF71 = DCTLVUtils.packSendTLV("DF71", "06");
		String tagDF72 = DCTLVUtils.packSendTLV("DF72", "01");
		String tagDF73 = DCTLVUtils.packSendTLV("DF73", "00");
		String tagDF35 = DCTLVUtils.packSendTLV("DF35", "9F269F279F109F379F36959A9C9F025F2A829F1A9F039F339F34849F35DF75DF785A575F245F349F419F099F1E9F749F63");

		// Type 2 and any unlisted type send the amount with 9C "00". Type 3 sends the amount with
		// 9C "20". Type 4 sends 9C "31" and keeps the amount at twelve zeros.
		switch (type) {
		case 2:
			tag9F02 = DCCharUtils.dealMoneyStr(amount);
			break;
		case 3:
			tag9C = "20";
			tag9F02 = DCCharUtils.dealMoneyStr(amount);
			break;
		case 4:
			tag9C = "31";
			break;
		default:
			tag9F02 = DCCharUtils.dealMoneyStr(amount);
			break;
		}
		// Tags go out in a fixed order: 9A, 9F21 and 9F02 (each only when non-empty), then 9F03
		// and 9C, then the DF7C, DF70, DF71, DF72, DF73 and DF35 entries.
		StringBuilder sb = new StringBuilder();

		if (tag9A != null && !"".equals(tag9A)) {
			sb.append(DCTLVUtils.packSendTLV("9A", tag9A));
		}
		if (tag9F21 != null && !"".equals(tag9F21)) {
			sb.append(DCTLVUtils.packSendTLV("9F21", tag9F21));
		}
		if (tag9F02 != null && !"".equals(tag9F02)) {
			sb.append(DCTLVUtils.packSendTLV("9F02", tag9F02));
		}
		sb.append(DCTLVUtils.packSendTLV("9F03", tag9F03));

		if (!"".equals(tag9C)) {
			sb.append(DCTLVUtils.packSendTLV("9C", tag9C));
		}
		sb.append(tagDF7C);
		sb.append(tagDF70);
		sb.append(tagDF71);
		sb.append(tagDF72);
		sb.append(tagDF73);
		sb.append(tagDF35);
		return sb.toString();
	}

	/***
	 * 发送IC卡交易指令
	 * 
	 * @param type
	 *            交易类型
	 * @param money
	 *            交易金额
	 * @return byte[]
	 */
	public static byte[] sendPBOCStandTransEMV(char seq, int type, String money) {
		String tlvStr = IcSendData(type, money);
		DCLogUtils.showLogD("tlvStr::" + tlvStr);

		// The whole tag string becomes the value of tag "01", is decoded from hex into bytes, and
		// is framed with command bytes 0x1C, 0x08.
		return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
				((char) 0x1C), ((char) 0x08), seq,
				DCCharUtils.hexString2ByteArray(DCTLVUtils.packSendTLV("01",
						tlvStr)), ((char) 0x03));
	}

	public static byte[] sendPBOCStandTrans(char seq, int type, String money) {
		String tlvStr = IcSendData(type, money);
		DCLogUtils.showLogD("tlvStr::" + tlvStr);

		// Same frame as sendPBOCStandTransEMV except that the second command byte is 0x05.
		return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
				((char) 0x1C), ((char) 0x05), seq,
				DCCharUtils.hexString2ByteArray(DCTLVUtils.packSendTLV("01",
						tlvStr)), ((char) 0x03));
	}
}
