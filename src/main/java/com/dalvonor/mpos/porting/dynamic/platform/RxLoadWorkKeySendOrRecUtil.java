/*
 * Frames a work-key load under command bytes 0x1E, 0x04, with the PIN, MAC and track keys in tags
 * "01" to "03".
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import android.text.TextUtils;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

public class RxLoadWorkKeySendOrRecUtil {

	/**
	 * @return byte[]
	 */
	public static byte[] sendWorkKeyData(char seq,String pinKey,String macKey,String trackKey) {

		StringBuilder sb = new StringBuilder();

		// Null or empty keys are left out. The others are inserted as given, so they must already
		// be hex text, because the joined string is hex-decoded.
		if (!TextUtils.isEmpty(pinKey)) {
			sb.append(DCTLVUtils.packSendTLV("01", pinKey));

		}
		if (!TextUtils.isEmpty(macKey)) {
			sb.append(DCTLVUtils.packSendTLV("02", macKey));
		}
		if (!TextUtils.isEmpty(trackKey)) {
			sb.append(DCTLVUtils.packSendTLV("03", trackKey));
		}

		return DCPackageOrder.getLRCSendOrder('L', 'K', '/',
				((char) 0x1E), ((char) 0x04), seq,
				DCCharUtils.hexString2ByteArray(sb.toString()), ((char) 0x03));


	}
}
