package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.util.Map;

public class RxCalcMacSendOrRecUtil {

	/**
	 * 处理计算MAC的返回结果
	 */
	public static String dealCalcMacInfo(Map<String, String> map) {
		DCLogUtils.showLogD("dealMacTLV...");
		// Returns the tag 01 value, or null when the response has no tag 01. A null map throws.
		return map.get("01");

	}

	/**发送计算MAC指令
	 * @return byte[]
	 */
	public static byte[] sendCalcMacOrder(char seq,String calcStr,boolean isUseTripleDes){
		StringBuilder sb = new StringBuilder();
		sb.append(DCTLVUtils.packSendTLV("01", calcStr));
		String mode = "";// DES加密模式
		if (isUseTripleDes) {
			mode = "Z";
			sb.append(DCTLVUtils.packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(mode))));//Z-代表3DES
		} else {
			// This literal is a single backslash character.
			mode = "\\";
			sb.append(DCTLVUtils.packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(mode))));//\代表单DES
		}
		// The joined TLV text is decoded as hex, so calcStr must already be hex text. seq is
		// passed through unchanged.
		return DCPackageOrder.getLRCSendOrder('L', 'K','/',
				((char) 0x1E), ((char)0x05), seq, DCCharUtils.hexString2ByteArray(sb.toString()),((char) 0x03));
	}


}
