/*
 * Converts between bytes and hex text and runs Triple DES (DESede) encryption and decryption
 * through the JCE Cipher class. Each byte-array cipher method builds a SecretKeySpec from the key,
 * gets a Cipher for a fixed transformation and returns the output of doFinal; on any exception it
 * prints the stack trace and returns null. The String overloads of encryptMode and decryptMode
 * lengthen a 16-character key to 24 characters, convert key and data through DCCharUtils, and pass
 * them to the byte-array versions, which accept only 16- or 24-byte keys. No state is kept between
 * calls.
 */
package com.dalvonor.mpos.porting.dynamic.util;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES3加入解密工具类
 * 
 */
public class DES3Utils {

	/**
	 * Lookup table for encode and decode: a nibble's value is its index in this string, so 'A'
	 * stands for 0 and '0' for 6. Both methods use the same table, so they invert each other, but
	 * their text differs from the usual 0-9A-F hex that parseByte2HexStr produces.
	 */
	private final static String hexString = "ABCDEF0123456789";
	private final static String Algorithm = "DESede";

	/**
	 * 字节数组转换成以":"分隔的16进制字符串
	 * 
	 * @param b
	 * @return
	 */
	public static String byte2hex(byte[] b) {

		StringBuffer sb = new StringBuffer();

		String tmp = "";

		for (int n = 0; n < b.length; n++) {

			// Masking with 0xff keeps negative bytes from sign-extending, e.g. (byte)0xFF gives
			// "ff", not "ffffffff"; one-digit results are zero-padded and the whole string is
			// uppercased at the end, so {0x0A, (byte)0xFF} becomes "0A:FF".
			tmp = Integer.toHexString(b[n] & 0xff);// 整数转成十六进制表示

			if (tmp.length() == 1) {

				sb.append("0");
				sb.append(tmp);
			} else {

				sb.append(tmp);
			}

			// The separator goes only between bytes, so an empty array returns "" and a single
			// byte has no colon.
			if (n < b.length - 1) {

				sb.append(":");
			}
		}

		return sb.toString().toUpperCase();
	}

	public static String decode(String bytes) {
		// Reads two characters per byte, so the input must have even length; an odd length makes
		// charAt(i + 1) throw StringIndexOutOfBoundsException, which is not caught.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(
				bytes.length() / 2);
		// 将每2位16进制整数组装成一个字节
		for (int i = 0; i < bytes.length(); i += 2)
			baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
					.indexOf(bytes.charAt(i + 1))));
		// The bytes are turned into text with the platform default charset.
		return new String(baos.toByteArray());
	}

	/**
	 * 解码<br>
	 * 用DES密钥解码
	 * 
	 * @param key
	 *            解码密钥
	 * @param cryptData
	 *            加密字节数组
	 * @return 解码后的字节数组，失败时返回null
	 */
	public static byte[] decryptCBCMode(byte[] key, byte[] cryptData) {
		// PKCS5 padding is removed on decryption, so cryptData must be a whole number of 8-byte
		// blocks produced with the same key; otherwise doFinal throws and null is returned.
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(key, Algorithm);

			// 实例化Cipher对象，它用于完成实际的解密操作
			Cipher c1 = Cipher.getInstance("DESede/CBC/PKCS5Padding");

			// 初始化Cipher对象，设置为解密模式
			c1.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(new byte[8]));

			// 执行操作
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] decryptECBMode(byte[] key, byte[] cryptData) {
		try {
			SecretKey deskey = new SecretKeySpec(key, Algorithm);
			Cipher c1 = Cipher.getInstance(String.format("%s",
					"DESede/ECB/NoPadding"));
			// Logs the transformation name on every call, before the cipher is initialised.
			DCLogUtils.showLogE(String.format("%s", "DESede/ECB/NoPadding"));
			c1.init(Cipher.DECRYPT_MODE, deskey);
			// With NoPadding nothing is stripped, and cryptData must be a multiple of 8 bytes or
			// doFinal throws and the method returns null.
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			DCLogUtils.showLogE("error1:" + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			DCLogUtils.showLogE("error2:" + e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			DCLogUtils.showLogE("error3:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 解码<br>
	 * 用DES密钥解码
	 * 
	 * @param key
	 *            解码密钥
	 * @param cryptData
	 *            加密字节数组
	 * @return 解码后的字节数组
	 */
	private static byte[] decryptMode(byte[] key, byte[] cryptData) {
		try {
			byte[] realk = new byte[24];
			// A 16-byte key K1K2 becomes K1K2K1: bytes 0-15 are copied as they are, then bytes 0-7
			// again fill positions 16-23. Any length other than 16 or 24 returns null before a
			// Cipher is created.
			if (key.length == 16) { // 解密钥，少于24个字节时使用前8个字节补齐到24个字节
				System.arraycopy(key, 0, realk, 0, 16);
				System.arraycopy(key, 0, realk, 16, 8);
			} else if (key.length == 24) { // 直接使用原始解密钥，
				System.arraycopy(key, 0, realk, 0, 24);
			} else { // 返回空，表示解密钥格式错误
				return null;
			}

			// 生成密钥
			SecretKey deskey = new SecretKeySpec(realk, Algorithm);
			Cipher c1 = Cipher.getInstance(String.format("%s",
					"DESede/ECB/NOPadding"));
			// 初始化Cipher对象，设置为解码模式
			c1.init(Cipher.DECRYPT_MODE, deskey);
			// 执行操作
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回空，表示解密失败
		return null;
	}

	/**
	 * 将字符串按字节转换成16进制字符串
	 * 
	 * @param s
	 * @return
	 */
	public static String encode(String s) {
		// getBytes uses the platform default charset; each byte gives two table characters, high
		// nibble first, so the output has twice as many characters as there are bytes.
		byte[] bytes = s.getBytes();
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		// 将字节数组中每个字节拆解成2位16进制(1111 1111)整数
		for (int i = 0; i < bytes.length; i++) {
			sb.append(hexString.charAt((bytes[i] & 0xf0) >> 4)); // 取出高4位的16进制值
			// 取出低4位的16进制值
			sb.append(hexString.charAt((bytes[i] & 0x0f) >> 0));
		}
		return sb.toString();
	}

	/**
	 * 加密<br>
	 * 用DES密钥加密
	 * 
	 * @param key
	 *            加密密钥
	 * @param cryptData
	 *            原始字节数组
	 * @return 加密后的字节数组，失败时返回null
	 */
	public static byte[] encryptCBCMode(byte[] key, byte[] cryptData) {
		// PKCS5 padding always adds 1 to 8 bytes, so output length is the input rounded up to the
		// next multiple of 8: 5 bytes give 8, and 8 bytes give 16.
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(key, Algorithm);

			// 实例化Cipher对象，它用于完成实际的加密操作
			Cipher c1 = Cipher.getInstance("DESede/CBC/PKCS5Padding");

			// 初始化Cipher对象，设置为加密模式
			c1.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(new byte[8]));

			// 执行操作
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密<br>
	 * 用DES密钥加密，ECB模式
	 * 
	 * @param key
	 *            加密密钥
	 * @param cryptData
	 *            原始字节数组
	 * @return 加密后的字节数组
	 */
	public static byte[] encryptECBMode(byte[] key, byte[] cryptData) {
		try {
			// 生成密钥
			SecretKey deskey = new SecretKeySpec(key, Algorithm);
			// This encrypts with PKCS5Padding, while decryptECBMode uses NoPadding, so text
			// decrypted there still ends with the padding bytes added here.
			Cipher c1 = Cipher.getInstance(String.format("%s",
					"DESede/ECB/PKCS5Padding"));
			// 初始化Cipher对象，设置为加密模式
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加密<br>
	 * 用DES密钥加密
	 * 
	 * @param key
	 *            加密密钥
	 * @param cryptData
	 *            原始字节数组
	 * @return 加密后的字节数组
	 */
	public static byte[] encryptMode(byte[] key, byte[] cryptData) {
		try {
			byte[] realk = new byte[24];
			if (key.length == 16) { // 密钥为16个字节时使用前8个字节补齐到24个字节
				System.arraycopy(key, 0, realk, 0, 16);
				System.arraycopy(key, 0, realk, 16, 8);
			} else if (key.length == 24) { // 直接使用原始密钥，
				System.arraycopy(key, 0, realk, 0, 24);
			} else { // 返回空，表示密钥格式错误
				return null;
			}

			// 生成密钥
			SecretKey deskey = new SecretKeySpec(realk, Algorithm);
			// No padding is added, so cryptData must already be a multiple of 8 bytes, or doFinal
			// throws and null is returned.
			Cipher c1 = Cipher.getInstance(String.format("%s",
					"DESede/ECB/NOPadding"));
			// 初始化Cipher对象，设置为加密模式
			c1.init(Cipher.ENCRYPT_MODE, deskey);
			// 执行操作
			return c1.doFinal(cryptData);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 返回空，表示加密失败
		return null;
	}

	/** 将字节数组转换成16进制字符串 */
	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buf.length; i++) {
			// Plain uppercase hex with no separators, e.g. {0x0A, (byte)0xFF} becomes "0AFF".
			String hex = Integer.toHexString(buf[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 将16进制字符串转换为byte[]
	 */
	public static byte[] parseHexStr2Byte(String str) {
		// An empty string returns null; with an odd length the last character is ignored because
		// the loop runs length / 2 times; a non-hex character makes parseInt throw
		// NumberFormatException, which is not caught.
		if (str.length() < 1)
			return null;
		byte[] result = new byte[str.length() / 2];
		for (int i = 0; i < str.length() / 2; i++) {
			int high = Integer.parseInt(str.substring(i * 2, i * 2 + 1), 16);
			int low = Integer.parseInt(str.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	/**
	 * 用3DES(ECB)解密字符串，16位密钥补齐到24位
	 */
	public static String decryptMode(String key, String data) {
		// A 16-character key gets its first 8 characters appended, making 24. substring then cuts
		// longer keys to 24 characters and throws StringIndexOutOfBoundsException for any key
		// still shorter than 24, such as one of 20 characters.
		if (key.length() == 16) {
			key += key.substring(0, 8);
		}

		key = key.substring(0, 24);

		byte[] enc = decryptMode(DCCharUtils.StringToByteArray(key),
				DCCharUtils.StringToByteArray(data));
		// Null from the byte-array overload, after a bad key length or a cipher failure, is passed
		// on to the caller as null.
		if (enc == null) {
			return null;
		}
		return new String(DCCharUtils.ByteToCharArray(enc));
	}

	/**
	 * 用3DES(ECB)加密字符串，16位密钥补齐到24位
	 */
	public static String encryptMode(String key, String data) {
		// Same key handling as the String decryptMode: 16 characters become 24, longer keys are
		// cut to 24, and shorter ones make substring throw.
		if (key.length() == 16) {
			key += key.substring(0, 8);
		}

		key = key.substring(0, 24);

		byte[] enc = encryptMode(DCCharUtils.StringToByteArray(key),
				DCCharUtils.StringToByteArray(data));
		if (enc != null) {
			return new String(DCCharUtils.ByteToCharArray(enc));
		}
		return null;
	}

}
