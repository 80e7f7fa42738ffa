/*
 * Inspects a device reply and, at the first error found, stores an error code under key "0000" in
 * the caller's map and returns true. Checks run in order: null reply, then two-byte ASCII status
 * replies, then command bytes and status bytes of longer replies.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import java.util.Map;

public class DCCheckReturnData 
{
	
	// 检查返回数据，发现错误时写入错误码并返回 true
	public static boolean checkData(Map<String, String> map, byte[] returnData,
			char commChar, char commChar2) {
		// 无返回数据
		if (returnData == null) {
			map.put("0000", "0001");
			return true;

		}
		// 返回 "07"
		if (returnData.length == 2 && returnData[0] == 0x30
				&& returnData[1] == 0x37) {
			map.put("0000", "0002");
			return true;

		}
		// 返回 "34"
		if (returnData.length == 2 && returnData[0] == 0x33
				&& returnData[1] == 0x34) {
			map.put("0000", "0009");
			return true;

		}
		// 返回 "22"
		if (returnData.length == 2 && returnData[0] == 0x32
				&& returnData[1] == 0x32) {
			map.put("0000", "0010");
			return true;

		}
		// Only replies of six or more bytes reach these checks, so unmatched lengths 0 to 5 return
		// false. Bytes 1–2 hold the command and bytes 4–5 the status; byte 3 is not read.
		if (returnData.length > 5) {
			byte byte1 = returnData[1];
			byte byte2 = returnData[2];
			byte byte3 = returnData[4];
			byte byte4 = returnData[5];
			DCLogUtils.showLogD("" + DCCharUtils.showResult16Str(new byte[] { byte1, byte2 }));
			// A cancel reply (1D 08) ends any other command; for the reset command itself it is the answer.
			if (DCCharUtils.byte2char(byte1) == '\u001d'
					&& DCCharUtils.byte2char(byte2) == '\b'
					&& !(commChar == '\u001d' && commChar2 == '\b')) {
				map.put("0000", "0007");
				return true;
			}
			// 命令字与期望不符
			if (!(DCCharUtils.byte2char(byte1) == commChar && DCCharUtils
					.byte2char(byte2) == commChar2)) {
				map.put("0000", "0006");
				return true;
			}
			// Status "07" here gives the same "0002" as the two-byte "07" reply.
			if (byte3 == 0x30
					&& byte4 == 0x37) {
				map.put("0000", "0002");
				return true;
			} else if (byte3 == 0x30
					&& byte4 == 0x36) {
				map.put("0000", "0003");
				return true;
			} else if (byte3 == 0x30
					&& byte4 == 0x39) {
				map.put("0000", "0005");
				return true;
			}

		}
		// False means no error was found and the map is left untouched.
		return false;
	}
}
