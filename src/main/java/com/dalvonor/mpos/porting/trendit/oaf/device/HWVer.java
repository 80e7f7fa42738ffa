/*
 * Decodes a fixed-layout hardware and version reply into strings. When the respond code is
 * non-null and signals success, the constructor slices data at fixed offsets, 108 bytes in all.
 * Text fields become trimmed UTF-8 strings, and the flag and ID fields pass through ByteUtils'
 * binary-string and hex-string conversions. The getters only return what the constructor stored. A
 * null or failing respond code prints the code and leaves every field null.
 */
package com.dalvonor.mpos.porting.trendit.oaf.device;

import com.dalvonor.mpos.porting.trendit.common.ByteUtils;
import com.dalvonor.mpos.porting.trendit.common.ParseRespondCode;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class HWVer implements Serializable {
    private String machineIFN;// 机器识别码 固定16字节
    private String personalStatus;// 个性化状态
    private String appVersion;// 应用程序版本号 程序版本号，固定16个字节
    private String productConfig;// 配置标志
    private String devStatus;// 设备状态 固定1字节
    private String fWVersion;// 固件App版本信息

    private String bootVersion;
    private String ksn; // 随机密钥序列号
    private String productID;
    private String firmID;// 固件厂商
    private String productSN; // 设备系列号
    private String hardwareVersion;


    /**
     * Offsets are fixed, so data must hold at least 108 bytes (bootVersion ends at 92 + 16); a
     * shorter array makes System.arraycopy throw IndexOutOfBoundsException out of the constructor.
     */
    public HWVer(byte[] data, byte[] respondCode) {

        // Checked before isRespondSuccess, so a null respond code returns early with all fields
        // null.
        if (respondCode == null) {
            System.out.println("HWVer----respondCode1-->" + (ByteUtils.byteArray2HexString(respondCode)));
            return;
        }
        if (ParseRespondCode.isRespondSuccess(respondCode)) {
            byte[] Machineresult = new byte[16];
            System.arraycopy(data, 0, Machineresult, 0, 16);
            try {
                // Bytes 0-15; trim strips the padding spaces or NUL bytes around the text. UTF-8
                // is a charset every Java platform must support, so this catch and the ones below
                // are not expected to run.
                machineIFN = new String(Machineresult, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                machineIFN = "";
                e.printStackTrace();
            }

            byte[] PersonalStatusresult = new byte[1];
            System.arraycopy(data, 16, PersonalStatusresult, 0, 1);
            // Byte 16 is converted to a binary string and back to a hex string rather than decoded
            // as text.
            personalStatus = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(PersonalStatusresult));


            byte[] Appresult = new byte[16];
            System.arraycopy(data, 17, Appresult, 0, 16);

            try {
                // Bytes 17-32 hold the application version text.
                appVersion = new String(Appresult, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                appVersion = "";
                e.printStackTrace();
            }

            // Bytes 33-40 are read as text first; bytes 41-42 are then converted and appended, so
            // productConfig holds both parts in one string.
            byte[] ConfigStatude = new byte[8];
            System.arraycopy(data, 33, ConfigStatude, 0, 8);

            try {
                productConfig = new String(ConfigStatude, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                productConfig = "";
                e.printStackTrace();
            }

            ConfigStatude = new byte[2];
            System.arraycopy(data, 41, ConfigStatude, 0, 2);

            productConfig = productConfig + ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(ConfigStatude));


            byte[] ErrorAN = new byte[1];
            System.arraycopy(data, 43, ErrorAN, 0, 1);

            // Byte 43 alone gives devStatus, with the same conversion as personalStatus.
            devStatus = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(ErrorAN));

            byte[] Dllresult = new byte[16];

            System.arraycopy(data, 44, Dllresult, 0, 16);

            try {
                // Bytes 44-59 hold the firmware version text.
                fWVersion = new String(Dllresult, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                fWVersion = "";
                e.printStackTrace();
            }


            byte[] KSNresult = new byte[8];

            System.arraycopy(data, 60, KSNresult, 0, 8);

            // Bytes 60-67 go through byteArray2HexString, unlike the one- and two-byte fields,
            // which use the binary-string round trip.
            ksn = ByteUtils.byteArray2HexString(KSNresult);


            byte[] productIDByte = new byte[2];
            System.arraycopy(data, 68, productIDByte, 0, 2);
            // Bytes 68-69 here and 70-71 below give productID and firmID, each by the
            // binary-string round trip.
            productID = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(productIDByte));

            byte[] firmIDByte = new byte[2];
            System.arraycopy(data, 70, firmIDByte, 0, 2);
            firmID = ByteUtils.binaryString2hexString(ByteUtils.hexByteArray2BinaryStr(firmIDByte));

            byte[] productSNByte = new byte[14];
            System.arraycopy(data, 72, productSNByte, 0, 14);
            try {
                // Bytes 72-85, fourteen bytes of text.
                productSN = new String(productSNByte, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                productSN = "";
                e.printStackTrace();
            }

            byte[] BootVersionbyte = new byte[6];

            System.arraycopy(data, 86, BootVersionbyte, 0, 6);

            try {
                // The six bytes at 86-91 become hardwareVersion; bootVersion is read from bytes
                // 92-107 below.
                hardwareVersion = new String(BootVersionbyte, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                hardwareVersion = "";
                e.printStackTrace();
            }

            byte[] BootVersion = new byte[16];

            System.arraycopy(data, 92, BootVersion, 0, 16);

            try {
                bootVersion = new String(BootVersion, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                bootVersion = "";
                e.printStackTrace();
            }

        } else {
            // A failing respond code is printed as hex, and every field is left null.
            System.out.println("HWVer----respondCode2-->" + (ByteUtils.byteArray2HexString(respondCode)));
            return;
        }
    }


    public String getAppVersion() {
        return appVersion;
    }

    public String getBootVersion() {
        return bootVersion;
    }

    public String getDevStatus() {
        return devStatus;
    }

    public String getFWVersion() {
        return fWVersion;
    }

    public String getFirmID() {
        return firmID;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getKsn() {
        return ksn;
    }

    public String getMachineIFN() {
        return machineIFN;
    }

    public String getPersonalStatus() {
        return personalStatus;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductSN() {
        return productSN;
    }

    public String getPruductConfig() {
        return productConfig;
    }


}
