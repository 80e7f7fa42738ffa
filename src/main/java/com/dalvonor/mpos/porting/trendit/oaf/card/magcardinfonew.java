/*
 * Parses one card-read response from the terminal into strings: a status byte, a read-mode byte,
 * the KSN and random value as hex, a BCD card number, an expiry, and track 2, track 3 and a
 * service code. All parsing happens in the byte-array constructor. It walks a fixed header and
 * then a track layout chosen by the read-mode byte. Before copying each field it checks the bounds
 * with fits, and it returns early once the data runs out, leaving the remaining fields at their
 * defaults. The copy constructor and the getters and setters then carry the parsed values to
 * callers.
 */
package com.dalvonor.mpos.porting.trendit.oaf.card;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.LogUtils;

import java.io.Serializable;

/**
 * Fields start empty or zero so that a parse that returns early still yields readable, if blank,
 * values; yymm and ksn stay null when parsing stops before they are reached.
 */
public class magcardinfonew implements Serializable {
	private String cardNumber = "";
	private String random = "";

	/**
	 * Set to 1 for null or empty input and to 0xFF for a leading 0xFF byte or input under 19
	 * bytes; otherwise it is the first byte as a signed value, so bytes 0x80-0xFE come out
	 * negative.
	 */
	private int state = 0;// 0x00
	/**
	 * Header lengths from bytes 30-32; read mode 0 uses the track 2 and 3 values as nibble counts
	 * to size those tracks.
	 */
	private int track1len = 0;
	private int track2len = 0;
	private int track3len = 0;
	private String track1 = "";
	private String track2 = "";
	private String track3 = "";
	private int len1 = 0;
	/**
	 * len2 and len3 hold the one-byte length prefixes, counted in bytes, that every read mode
	 * other than 0 puts before tracks 2 and 3.
	 */
	private int len2 = 0;
	private int len3 = 0;
	private String yymm;
	/**
	 * Read-mode byte from offset 1; it selects which track layout is parsed after the header.
	 */
	private int type;
	private String ksn;

	/**
	 * Three ASCII bytes that follow the tracks; stays empty when the data ends before them.
	 */
	private String servicecode = "";
	
	

	public String getservicecode() {
		return servicecode;
	}
	public void setservicecode(String servicecode) {
		this.servicecode = servicecode;
	}

	public magcardinfonew() {

	}

	/**
	 * Copies each parsed value from input field by field; ksn is read directly because it has no
	 * getter.
	 */
	public magcardinfonew(magcardinfonew input) {
		state = input.getState();
		type = input.getType();
		cardNumber = input.getCardNumber();
		track1len = input.getTrack1len();
		track2len = input.getTrack2len();
		track3len = input.getTrack3len();
		track1 = input.getTrack1();
		track2 = input.getTrack2();
		track3 = input.getTrack3();
		len2 = input.getLen2();
		len3 = input.getLen3();
		servicecode = input.getservicecode();
		random = input.getRandom();
		yymm = input.getYymm();
		ksn = input.ksn;
	}

	/**
	 * Layout: byte 0 status, 1 read mode, 2-9 KSN, 10-17 random, 18-27 card number, 28-29 expiry,
	 * 30-32 track lengths, then tracks from offset 33. Each stage returns early when the bytes it
	 * needs are absent, so a short response keeps whatever was parsed up to that point.
	 */
	public magcardinfonew(byte[] mPosData) {
		
		if (mPosData == null) {
			state = 1;
			return;
		}

		if (mPosData.length == 0) {
			state = 1;
			return;
		}

		// A leading 0xFF byte is stored as state 0xFF and stops parsing before the length check.
		if ((mPosData[0] & 0xFF) == 0xFF) {
			state = 0xFF;
			return;
		}

		// The status, mode, KSN and random fields take 18 bytes and this check asks for at least
		// 19; anything shorter is reported as state 0xFF.
		if (mPosData.length < 19) {
			state = 0xFF;
			return;
		}
		
		LogUtils.debug("接收解析有效数据：", new Object[]{mPosData});
		
		byte[] panBCD = new byte[10];//卡號bcd碼的長度
		byte[] panASCII = new byte[20];
		byte[] type2 = new byte[1];//讀卡的方式
		
		byte[] ksnBCD = new byte[8];//BCD碼的ksn
		
		byte[] randomBCD = new byte[8];//隨機數
		
		LogUtils.debug("receive read data length= \n {}", mPosData.length, new Object[0]);
		state = mPosData[0];//狀態
		
		System.arraycopy(mPosData, 1, type2, 0, 1);
		this.type = type2[0];//讀卡方式
		
		System.arraycopy(mPosData, 2, ksnBCD, 0, 8);//ksn bcd 的提取
		ksn = ByteUtils.byteArray2HexString(ksnBCD);
		
		System.arraycopy(mPosData, 10, randomBCD, 0, 8);//隨機數的提取
		random = ByteUtils.byteArray2HexString(randomBCD);
		
		// Responses of 19-27 bytes stop here with only the status, mode, KSN and random filled in.
		if (!fits(mPosData, 18, 10)) {
			return;
		}
		System.arraycopy(mPosData, 18, panBCD, 0, 10);//卡號bcd碼的提取
		// Each BCD byte becomes two characters, high nibble first. Digits map to '0'-'9', and a
		// low nibble of A-F maps to 'A'-'F' via + '7' (0x0B + 0x37 = 'B'). A high nibble of F
		// yields 'F' because the sign-extended shift masked with 0x46 gives 0x46.
		for (int i = 0; i < 10; i++) {
			if ((panBCD[i] & 0xF0) >> 4 <= 9) {
				panASCII[i * 2] = (byte) (((panBCD[i] >> 4) & 0x0F) + '0');//高四位轉ASCII
			} else {
				panASCII[i * 2] = (byte) (((panBCD[i] >> 4) & 0x46));//高四位為A-F
			}

			if ((panBCD[i] & 0xF) <= 9) {
				panASCII[i * 2 + 1] = (byte) (((panBCD[i]) & 0x0F) + '0');//低四位轉ASCII
			} else {
				panASCII[i * 2 + 1] = (byte) (((panBCD[i]) & 0x0F) + '7');
			}

		}
		cardNumber = ByteUtils.asciiByteArray2String(panASCII);//ASC 卡號
		
		int i;
		int j;
		// Cutting at the first F drops trailing F nibbles: a 16-digit number followed by two 0xFF
		// bytes gives a 20-character string ending in FFFF, which is cut back to 16 characters.
		i = cardNumber.indexOf("F");
		if( i >=0 )//判斷卡號中是否存在大寫F，存在就從第一個F處截斷
		{
			cardNumber = cardNumber.substring(0,i);
		}
		j = cardNumber.indexOf("f");
		if( j >=0 )//判斷卡號中是否存在小寫f，存在就從第一個f處截斷
		{
			cardNumber = cardNumber.substring(0,j);
		}
		
		byte[] yymmBCD = new byte[2];
		// The expiry needs at least 30 bytes; its two BCD bytes become ASCII digits through
		// ByteUtils.bcd2Ascii.
		if (!fits(mPosData, 28, 2)) {
			return;
		}
		System.arraycopy(mPosData, 28, yymmBCD, 0, 2);//有效期的提取
		yymm = ByteUtils.asciiByteArray2String(ByteUtils.bcd2Ascii(yymmBCD));//有效期的提取
		
		if (!fits(mPosData, 30, 3)) {
			return;
		}
		// Lengths are read as signed bytes, so a value of 0x80 or more turns negative and is
		// rejected below.
		track1len = mPosData[30];		
		LogUtils.debug("\r\ntrack1len:" + track1len + "\r\n");
		track2len = mPosData[31];
		LogUtils.debug("\r\ntrack2len:" + track2len + "\r\n");
		track3len = mPosData[32];
		LogUtils.debug("\r\ntrack3len:" + track3len + "\r\n");
		
		// Any length outside these limits ends parsing with track2, track3 and servicecode still
		// empty.
		if ((track1len < 0) || (track2len < 0) || (track3len < 0)
				|| (track1len > 79) || (track2len > 39) || (track3len > 107)) {
			return;
		}
	
		// offset always points at the next unread byte; each branch below advances it past every
		// field it consumes.
		int offset = 33;
	    LogUtils.debug("\r\ntotallen:" + offset + "  " + track2len + " " + mPosData.length + "\r\n");
	    
		// (n + 1) >> 1 is the number of packed bytes for n nibbles, e.g. 37 → 19; this check uses
		// the header track 2 length for every read mode, not only mode 0.
		if (offset + ((track2len + 1) >> 1) > mPosData.length) {
			return;
		}
		// Mode 0: tracks 2 and 3 are packed nibbles sized by the header lengths, with no length
		// prefixes.
		if (type == 0) {
			byte[] byResultTemp = new byte[(track2len + 1) >> 1];
			System.arraycopy(mPosData, offset, byResultTemp, 0,(track2len + 1) >> 1);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);//子卡軌道2
			// When the hex string ends in a lowercase f, it is cut to track2len characters and '0'
			// is appended; e.g. track2len 37 gives 38 hex characters, the first 37 are kept and
			// '0' makes 38 again.
			if (track2.endsWith("f")) {
				track2 = track2.substring(0, track2len) + "0";
			}

			LogUtils.debug("\r\ntrack2 length:" + track2.length() + "\r\n");
			offset += (track2len + 1) >> 1;
			
			if (offset + ((track3len + 1) >> 1) > mPosData.length) {
				return;
			}
			
			byte[] byResultTemp1 = new byte[(track3len + 1) >> 1];
			System.arraycopy(mPosData, offset, byResultTemp1, 0,
					(track3len + 1) >> 1);
			track3 = ByteUtils.byteArray2HexString(byResultTemp1);//子卡軌道3
			if (track3.endsWith("f")) {
				track3 = track3.substring(0, track3len) + "0";
			}

			LogUtils.debug("\r\ntrack3 length:" + track3.length() + "\r\n");
			offset += (track3len + 1) >> 1;
			// After track 3, two bytes are skipped and the service code is read from the next
			// three, though at least four bytes must remain at that point.
			if (offset + 4 > mPosData.length) {
				return;
			}
			offset += 2;
			if (!fits(mPosData, offset, 4)) {
				return;
			}

			if (offset + 3 > mPosData.length) {
				return;
			}
			
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);//服務碼
		} else if (type == 1) {
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			// The prefix is a signed byte; a negative value fails the fits check below and ends
			// parsing.
			len2 = mPosData[offset];
			offset += 1;
			// Worked case: with offset 34 after the prefix and len2 = 19, track 2 takes bytes
			// 34-52 and the len3 prefix sits at byte 53.
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len3 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len3)) {
				return;
			}
			byResultTemp = new byte[len3];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len3);
			track3 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len3;
			// These six skipped bytes lie between track 3 and the service code and are not stored.
			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);
		} else if (type == 2) {
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len3 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len3)) {
				return;
			}
			byResultTemp = new byte[len3];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len3);
			track3 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len3;
			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);
		} else if (type == 3) {
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len3 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len3)) {
				return;
			}
			byResultTemp = new byte[len3];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len3);
			track3 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len3;
			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);
		} else if (type == 4 || type == 5) {
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len3 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len3)) {
				return;
			}
			byResultTemp = new byte[len3];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len3);
			track3 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len3;
			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);
		} 
		
		else if (type == 7) {
			// Modes 7 and 8 carry only track 2, so track3 and len3 keep their defaults; the same
			// six-byte skip comes before the service code.
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);//服務碼
		}
		else if (type == 8) {
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);//服務碼
		}

		else {
			// Every read mode not matched above, including 6, uses the same length-prefixed
			// two-track layout as modes 1-5.
			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len2 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len2)) {
				return;
			}
			byte[] byResultTemp = new byte[len2];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len2);
			track2 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len2;

			if (!fits(mPosData, offset, 1)) {
				return;
			}
			len3 = mPosData[offset];
			offset += 1;
			if (!fits(mPosData, offset, len3)) {
				return;
			}
			byResultTemp = new byte[len3];
			System.arraycopy(mPosData, offset, byResultTemp, 0,
					len3);
			track3 = ByteUtils.byteArray2HexString(byResultTemp);
			offset += len3;
			offset += 1;
			offset += 1;
			offset += 4;

			if (!fits(mPosData, offset, 3)) {
				return;
			}
			byte[] servicecodeParsetmp = new byte[3];
			System.arraycopy(mPosData, offset, servicecodeParsetmp, 0, 3);
			servicecode = ByteUtils.asciiByteArray2String(servicecodeParsetmp);
		}
		
		LogUtils.debug("\r\nservicecode:" + servicecode + "\r\n");
		
	}
	
	/**
	 * True when length bytes starting at offset lie inside data. Comparing against data.length -
	 * length avoids the int overflow that offset + length could hit. Negative offsets or lengths,
	 * such as a negative signed prefix, are rejected.
	 */
	private static boolean fits(byte[] data, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= data.length - length;
	}

	public String getCardNumber() {
		return cardNumber;
	}

	public int getLen2() {
		return len2;
	}

	public int getLen3() {
		return len3;
	}

	public String getRandom() {
		return random;
	}

	public int getState() {
		return state;
	}

	public String getTrack1() {
		return track1;
	}

	public int getTrack1len() {
		return track1len;
	}

	public String getTrack2() {
		return track2;
	}

	public int getTrack2len() {
		return track2len;
	}

	public String getTrack3() {
		return track3;
	}

	public int getTrack3len() {
		return track3len;
	}

	public int getType() {
		return type;
	}
	
	public String getYymm() {
		return yymm;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setRandom(String random) {
		this.random = random;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}

	public void setType(int type) {
		this.type = type;
	}

}
