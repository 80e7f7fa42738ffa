package com.dalvonor.mpos.porting.dynamic.util;

import com.dalvonor.mpos.porting.dynamic.model.LTVModel;
import com.dalvonor.mpos.porting.dynamic.model.TLVModel;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 字节、字符与十六进制字符串的转换，以及 TLV / 广播数据的解析
 */
public class DCCharUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * 每个字节转为 0~255 的字符
     */
    public static char[] ByteToCharArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            chars[i] = byte2char(bytes[i]);
        }
        return chars;
    }

    /**
     * 每个字符取低 8 位转为字节
     */
    public static byte[] StringToByteArray(String str) {
        if (str == null) {
            return null;
        }
        byte[] bytes = new byte[str.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) str.charAt(i);
        }
        return bytes;
    }

    public static char byte2char(byte b) {
        return (char) (b & 0xFF);
    }

    /**
     * 大写十六进制字符串，无分隔符；null 返回 null
     */
    public static String showResult16Str(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }

    public static String bytesToHexString(byte[] bytes) {
        return showResult16Str(bytes);
    }

    /**
     * 十六进制字符串（大小写均可）转字节；null 返回 null
     */
    public static byte[] hexString2ByteArray(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * 校验 [长度(2) 报文 ETX LRC]：LRC 为长度与报文的异或（不含 ETX）。
     *
     * @return 校验失败返回 true
     */
    public static boolean checkOutStr_XOR(String str) {
        if (str == null || str.length() < 3) {
            return true;
        }
        char lrc = 0;
        for (int i = 0; i < str.length() - 2; i++) {
            lrc ^= (char) (str.charAt(i) & 0xFF);
        }
        return lrc != (char) (str.charAt(str.length() - 1) & 0xFF);
    }

    public static char encXORInt(byte[] bytes) {
        int xor = 0;
        for (byte b : bytes) {
            xor ^= b & 0xFF;
        }
        return (char) xor;
    }

    /**
     * 金额转 12 位数字串（以分为单位，左补 0）：带小数点的按元处理，"12.34" 与 "1234" 均为 "000000001234"
     */
    public static String dealMoneyStr(String money) {
        long fen;
        if (money.contains(".")) {
            fen = new BigDecimal(money).movePointRight(2).longValue();
        } else {
            fen = Long.parseLong(money);
        }
        return String.format("%012d", fen);
    }

    /**
     * 解析 TLV：标签 1 字节（首字节低 5 位全为 1 时 2 字节），长度 1 字节或 81 xx / 82 xx xx，值为大写十六进制。
     * TLen 为标签长度。
     */
    public static ArrayList<TLVModel> praseTLVStr(byte[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<TLVModel> list = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            TLVModel model = new TLVModel();
            int tagLen = 1;
            model.setTag(byte2char(data[i]));
            if ((data[i] & 0x1F) == 0x1F && i + 1 < data.length) {
                tagLen = 2;
                model.setTag2(byte2char(data[i + 1]));
            }
            i += tagLen;
            if (i >= data.length) {
                break;
            }
            int len = data[i++] & 0xFF;
            if (len == 0x81 && i < data.length) {
                len = data[i++] & 0xFF;
            } else if (len == 0x82 && i + 1 < data.length) {
                len = ((data[i] & 0xFF) << 8) + (data[i + 1] & 0xFF);
                i += 2;
            }
            if (i + len > data.length) {
                break;
            }
            byte[] value = new byte[len];
            System.arraycopy(data, i, value, 0, len);
            i += len;
            model.setTLen(tagLen);
            model.setLen(len);
            model.setValue(showResult16Str(value));
            list.add(model);
        }
        return list;
    }

    /**
     * 解析蓝牙广播数据：长度(1) 类型(1) 数据(长度-1)，长度为 0 时结束
     */
    public static ArrayList<LTVModel> parseLTVStr(byte[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<LTVModel> list = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            int len = data[i] & 0xFF;
            if (len == 0 || i + 1 + len > data.length) {
                break;
            }
            byte[] value = new byte[len - 1];
            System.arraycopy(data, i + 2, value, 0, value.length);
            list.add(new LTVModel(showResult16Str(new byte[]{data[i + 1]}), showResult16Str(value)));
            i += 1 + len;
        }
        return list;
    }
}
