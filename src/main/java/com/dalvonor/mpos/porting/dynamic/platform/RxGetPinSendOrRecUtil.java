/*
 * Builds the two PIN request frames and extracts the encrypted PIN from replies. dealGetpin27
 * simply returns tag "01", while dealGetpin84 checks a status tag first and reports failures
 * through Handler codes.
 */
package com.dalvonor.mpos.porting.dynamic.platform;

import android.os.Handler;

import com.dalvonor.mpos.porting.dynamic.util.DCCharUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCLogUtils;
import com.dalvonor.mpos.porting.dynamic.util.DCPackageOrder;
import com.dalvonor.mpos.porting.dynamic.util.DCTLVUtils;

import java.util.Map;

public class RxGetPinSendOrRecUtil {

    /***
     * 获取PIN密文
     */
    public static String dealGetpin27(Map<String, String> map) {
	DCLogUtils.showLogD("dealGetpin27...");
	return map.get("01");
    }

    /***
     * 获取PIN密文
     */
    public static String dealGetpin84(Map<String, String> map, Handler handler) {
		DCLogUtils.showLogD("dealGetpin27...");
		// Tag "01" gates the result. A missing tag returns null without a message, and "00"
		// reports 2005. Otherwise tag "02" is returned, or 1001 is reported when it is absent.
		String cardNumber = map.get("01");
		if(cardNumber==null){
			return null;
		}else if(cardNumber.equals("00")){
			handler.sendEmptyMessage(2005);
			return null;
		}else{
			String pinEncrypedData = map.get("02");
			if(pinEncrypedData==null){
				handler.sendEmptyMessage(1001);
				return null;
			}else{
				return pinEncrypedData;
			}
		}
    }

    /**
     * @return byte[]
     */
    public static byte[] sendGetpin(char seq,byte[] pinInfo,int keyIndex) {
	// keyIndex is cast to a single char, converted to bytes and then to hex to form tag "02".
	// pinInfo goes in tag "01", and the frame uses command bytes 0x1A, 0x21.
	byte[] bt = DCCharUtils.StringToByteArray("" + (char) keyIndex);
	StringBuilder sb = new StringBuilder();
	sb.append(DCTLVUtils.packSendTLV("01",
		DCCharUtils.showResult16Str(pinInfo)));
	sb.append(DCTLVUtils.packSendTLV("02",
		DCCharUtils.showResult16Str(bt)));
	return DCPackageOrder.getLRCSendOrder('L', 'K','/',
			((char) 0x1A), ((char)0x21), seq,
			DCCharUtils.hexString2ByteArray(sb.toString()),((char) 0x03));
    }

    /**
     * @return byte[]
     */
    public static byte[] sendGetpin84(char seq,int enableBypass,int isGetCardNumber,String amount,int ksIndex) {
		StringBuilder sb = new StringBuilder();

		sb.append(DCTLVUtils.packSendTLV("01", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)ksIndex))));


		// 支持旁路
		if (enableBypass == 1) {
			sb.append(DCTLVUtils.packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)1))));
		}
		else{
			sb.append(DCTLVUtils.packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)0))));
		}

			// 支持返回卡号
		String englishAmount = "";
			// An isGetCardNumber of 2 sends char 0 in tag "03" and leaves the amount empty, so it
			// is formatted from amount. Any other value sends char 1 and fixes tag "04" at twelve
			// zeros, ignoring amount.
			if (isGetCardNumber == 2) {
				sb.append(DCTLVUtils.packSendTLV("03", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)0))));
		} else {
				sb.append(DCTLVUtils.packSendTLV("03", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(""+(char)1))));
			englishAmount = "000000000000";
		}

		if (englishAmount.length() != 12) {
			englishAmount = DCCharUtils.dealMoneyStr(amount);
		}
		sb.append(DCTLVUtils.packSendTLV("04", englishAmount));
		return DCPackageOrder.getLRCSendOrder('L', 'K','/',
				((char) 0x1E),((char) 0x21), seq,
				DCCharUtils.hexString2ByteArray(sb.toString()), ((char) 0x03));
    }

}
