/*
 * Strips the 10-byte header and the 2 trailing bytes from a reply whose first byte is 0x80 and
 * whose second-to-last byte is 0x61; otherwise, or when indexing fails, it returns null.
 */
package usb.transport;

import app.pos.bridge.HexUtil;

public class FrameUnwrapper {
    /** 去掉返回包前10字节的包头和末尾2字节，取出数据段 */
    public static  byte[] unwrap(byte[] data) {
        byte[] updatedata = null;
        try {
            if (HexUtil.toInt(data[0]) == 0x80 && HexUtil.toInt(data[data.length-2]) == 0x61) {
                updatedata = new byte[data.length - 10 - 2];
                System.arraycopy(data, 10, updatedata, 0, data.length - 10 - 2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedata;
    }
}
