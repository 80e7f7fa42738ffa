package com.dalvonor.mpos.porting.dynamic.util;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

public class DCPackageOrder {

    /**
     * 指令封装转列表处理
     *
     * @param STX0          包头第一字节
     * @param STX1          包头第二字节
     * @param Cmd_MSB       指令高字节
     * @param Cmd_LSB       指令低字节
     * @param InDataLen_MSB 输入数据长度高字节
     * @param InDataLen_LSB 输入数据长度低字节
     * @param DataIn        输入数据，可为null
     * @param ETX           包尾
     * @return 包头 + 长度 + 指令 + 数据 + 包尾 + LRC
     */
    public static byte[] getLRCSendOrder(char STX0, char STX1, char Cmd_MSB, char Cmd_LSB,
                                         char InDataLen_MSB, char InDataLen_LSB,
                                         byte[] DataIn, char ETX) {

        char[] tol;

        int dInLen = 0;
        if (DataIn != null) {
            dInLen = DataIn.length;
        }

        String leng = "" + (dInLen + 4);

        StringBuilder sb = new StringBuilder(leng);

        for (int i = sb.length(); i < 4; i++) {
            sb.insert(0, "0");
        }

        tol = DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(sb.toString()));

        System.out.println("tol::" + Arrays.toString(tol));

        String rs;
        rs = "" + tol[0] + tol[1] + "" + Cmd_MSB + Cmd_LSB + "" + InDataLen_MSB + InDataLen_LSB;
        System.out.println("rs::" + rs);

        // take lrc
        byte[] tb1 = DCCharUtils.StringToByteArray(rs);
        System.out.println("tb1::" + Arrays.toString(tb1));


        int tl1 = tb1.length;
        int tbXor = tl1;
        if (DataIn != null) {
            tbXor += DataIn.length;
        }

        byte[] tbXor0 = new byte[tbXor];
        System.out.println("tl1:" + tl1 + ",tbxor:" + tbXor);

        System.arraycopy(tb1, 0, tbXor0, 0, tl1);

        if (DataIn != null) {
            System.arraycopy(DataIn, 0, tbXor0, tl1, dInLen);
        }

        System.out.println("tbXor" + Arrays.toString(tbXor0));

        char lrc = DCCharUtils.encXORInt(tbXor0);

        String stx = "" + STX0 + STX1;
        byte[] tbStx0 = DCCharUtils.StringToByteArray(stx);

        int tl0 = tbStx0.length;

        String lrcStr = "" + ETX + lrc;

        byte[] tbLrc0 = DCCharUtils.StringToByteArray(lrcStr);
        int tlLrc = tbLrc0.length;

        byte[] tbResult = new byte[tl0 + tbXor + tlLrc];

        System.arraycopy(tbStx0, 0, tbResult, 0, tl0);
        System.arraycopy(tb1, 0, tbResult, tl0, tl1);
        if (DataIn != null) {
            System.arraycopy(DataIn, 0, tbResult, tl0 + tl1, dInLen);
        }
        System.arraycopy(tbLrc0, 0, tbResult, tl0 + tbXor, tlLrc);

        return tbResult;
    }


    // 获得 pin 后 重新组PINBLOCK
    public static String getPinBlock(String PINKey) {
        char[] tbPin = new char[]{0X06, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF};
        int i = 0;

        // PIN block 构造
        for (i = 0; i < 6; i = i + 2) {
            int t = Integer.valueOf(PINKey.substring(i, i + 2), 16);
            tbPin[i / 2 + 1] = (char) t;
        }

        byte[] pin_ = new byte[8];

        for (i = 0; i < 8; i++) {
            pin_[i] = (byte) (tbPin[i] & 0xFF);
        }

        return new String(DCCharUtils.ByteToCharArray(pin_));
    }

    public static String getPinBlockNoPan(String PINKey) {
        int i;
        int len = PINKey.length();

        // PIN block 构造
        StringBuilder sb = new StringBuilder(PINKey);
        for (i = 0; i < 14 - len; i++) {
            sb.append("F");
        }

        String PINKey1 = sb.toString();

        char cLen = (char) len;

        PINKey1 = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + cLen)) + PINKey1;

        byte[] pin_ = DCCharUtils.hexString2ByteArray(PINKey1);

        byte[] src = DES3Utils.encryptMode(DCCharUtils.StringToByteArray(DcConstant.PIN_ENCKey), pin_);

        DCLogUtils.showLogD("PinBlock_Enc::" + DCCharUtils.showResult16Str(src));

        return DCCharUtils.showResult16Str(src);

    }

    public static String getRandom() {
        StringBuilder sb = new StringBuilder();

        String[] ch = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

        Random random = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            sb.append(ch[random.nextInt(16)]);
        }
        return new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(sb.toString())));
    }


    public static String packagingTLV(int element, String val) {
        char rtype;

        rtype = element2Type(element);
        if (rtype == 0xff00) {
            return "";
        }
        // 按元素在类型高两位标记：0xC0、0x80 或 0x40
        if (element == 5
                || element == 33
                || element == 34
                || element == 8
                || element == 9
                || element == 11
                || element == 12
                || element == 13
                || element == 14
                || element == 15
                || element == 16
                || element == 25
                || element == 26
                )
            rtype = (char) (rtype | 0xc0);
        else if (element == 4
                || element == 10
                || element == 19
                || element == 20
                || element == 24
                || element == 28
                || element == 39
                || element == 251
                || element == 252)
            rtype = (char) (rtype | 0x80);
        else if (element == 17)
            rtype = (char) (rtype | 0x40);

        return "" + (char) (rtype) + (char) (val.length()) + "" + val;
    }


    public static String getPinBlock(String PINKey, String PAN, int mode) {

        char[] tbPan;
        char[] tbPin;
        String mPAN;
        int i;

        int len = PAN.length();

        if (len < 16) {
            return "CardNumber Length Error";
        }

        mPAN = PAN.substring(len - 13, len - 1);

        // PAN block 构造，前两字节为 0
        tbPan = new char[8];
        for (i = 0; i < 12; i = i + 2) {
            int t = Integer.valueOf(mPAN.substring(i, i + 2), 16);
            tbPan[i / 2 + 2] = (char) t;
        }

        // PIN block 构造
        tbPin = new char[]{0X06, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF, 0XFF};
        for (i = 0; i < 6; i = i + 2) {
            int t = Integer.valueOf(PINKey.substring(i, i + 2), 16);
            tbPin[i / 2 + 1] = (char) t;
        }
        if (mode == 1) {
            return new String(tbPin);
        }

        byte[] pin_ = new byte[8];

        for (i = 0; i < 8; i++) {
            pin_[i] = (byte) (tbPin[i] ^ tbPan[i]);
        }

        return new String(DCCharUtils.ByteToCharArray(pin_));
    }


    private static char element2Type(int element) {
        switch (element) {
            case 4:
                return '\u0001';
            case 5:
                return '\u0002';
            case 8:
                return '\u0003';
            case 9:
                return '\u0004';
            case 10:
                return '\u0005';
            case 11:
                return '\u0006';
            case 12:
                return '\u0007';
            case 13:
                return '\b';
            case 14:
                return '\t';
            case 15:
                return '\n';
            case 16:
                return '\u000b';
            case 17:
                return '\f';
            case 19:
                return '\r';
            case 20:
                return '\u000e';
            case 24:
                return '\u000f';
            case 25:
                return '\u0010';
            case 26:
                return '\u0011';
            case 28:
                return '\u0012';
            case 33:
                return '\u0013';
            case 34:
                return '\u0014';
            case 39:
                return '\u0016';
            case 251:
                return '\u0017';
            case 252:
                return '\u0018';
            case 255:
                return '\u0019';
            default:
                return '\uff00';
        }
    }

    public static int type2Element(char type) {
        char val = '\0';
        switch (type & 0x3F) {
            case 1:
                val = '\u0004';
                break;
            case 2:
                val = '\u0005';
                break;
            case 3:
                val = '\b';
                break;
            case 4:
                val = '\t';
                break;
            case 5:
                val = '\n';
                break;
            case 6:
                val = '\u000b';
                break;
            case 7:
                val = '\f';
                break;
            case 8:
                val = '\r';
                break;
            case 9:
                val = '\u000e';
                break;
            case 10:
                val = '\u000f';
                break;
            case 11:
                val = '\u0010';
                break;
            case 12:
                val = '\u0011';
                break;
            case 13:
                val = '\u0013';
                break;
            case 14:
                val = '\u0014';
                break;
            case 15:
                val = '\u0018';
                break;
            case 16:
                val = '\u0019';
                break;
            case 17:
                val = '\u001a';
                break;
            case 18:
                val = '\u001c';
                break;
            case 19:
                val = '\u0021';
                break;
            case 20:
                val = '\"';
                break;
            case 21:
                val = '$';
                break;
            case '\026':
                val = '\'';
                break;
            case '\027':
                val = 251;
                break;
            case 24:
                val = 252;
                break;
            case 25:
                val = 255;
        }
        return val;
    }





}
