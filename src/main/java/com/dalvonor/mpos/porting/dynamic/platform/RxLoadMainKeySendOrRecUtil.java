/*
 * Frames a main-key load: tag "01" holds mainKeyData as hex and tag "02" holds a key-type char,
 * under command bytes 0x1E, 0x03.
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

public class RxLoadMainKeySendOrRecUtil {

	/**
	 * @return byte[]
	 */
	public static byte[] sendMainKeyData(char seq,int loadType,byte[] mainKeyData) {
	StringBuilder sb = new StringBuilder();
	// 密钥类型 01
	String tagKeyType = "\01";
	sb.append(DCTLVUtils.packSendTLV("01", DCCharUtils.showResult16Str(mainKeyData)));
	sb.append(DCTLVUtils.packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tagKeyType))));
	return DCPackageOrder.getLRCSendOrder('L', 'K','/',
			((char) 0x1E), ((char)0x03), seq,
			DCCharUtils.hexString2ByteArray(sb.toString()),((char) 0x03));

}
}
