/*
 * Static helpers for bitmap shrinking, local address lookup, card-number masking, trade-type
 * grouping and splitting a key string by length. scaleBitmap decodes a subsampled copy through
 * BitmapFactory and then passes it to compressBitmap, which lowers JPEG quality until the encoding
 * fits. The other helpers do not call each other, and none of them keeps state between calls.
 */
package com.dalvonor.smartpos.sdk.core.payment.cp.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalvonor.smartpos.sdk.core.base.model.types.TradeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;

public class PayUtils {


    //压缩图片方法
    public static Bitmap compressBitmap(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;//100为不压缩，70为压缩30%
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality steps through 100, 90, … 0 while the JPEG exceeds 128 KB by integer division, so
        // up to 132095 bytes counts as fitting. After the quality-0 pass, options is -10 and the
        // loop ends even if the data is still larger.
        while (baos.toByteArray().length / 1024 > 128 && options >= 0) {	//循环判断如果压缩后图片是否大于128kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }


    /**
     * 图片压缩工具 先进行尺寸压缩，再进行质量压缩
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float pixelW, float pixelH) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // A quality-100 JPEG over 1024 KB is replaced by a quality-50 one, and both decodes below
        // read these bytes.
        if (baos.toByteArray().length / 1024 > 1024) {

            baos.reset();

            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();

        // This decode fills only outWidth and outHeight without allocating pixels. The flag must
        // be false again before the second decode, which would otherwise return no bitmap.
        newOpts.inJustDecodeBounds = true;

        BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);

        newOpts.inJustDecodeBounds = false;
        //获取宽和高
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //计算缩放比例
        int be = 1; //be 等于 1 表示不缩放
        // Only the longer side is tested: 4000x3000 with pixelW 800 gives be = 5, while a square
        // image enters neither branch and keeps be = 1.
        if (w > h && w > pixelW) {
            be = (int) (w / pixelW);
        } else if (w < h && h > pixelH) {
            be = (int) (h / pixelH);
        }
        if (be <= 0) {
            be = 1;
        }
        newOpts.inSampleSize = be;//设置采样率

        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        bitmap = compressBitmap(bitmap);//再此压缩可使图片体积减小
        return bitmap;//压缩好比例大小后再进行质量压缩
    }

    /**
     * 获取设备Ip地址
     */
    public static String getLocalIpAddress() {
        String address = null;
        try {
            // address == null in the outer condition stops the scan after the first interface that
            // yields an address.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); address == null && en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress netAddress = enumIpAddr.nextElement();
                    if (netAddress instanceof Inet6Address) continue;
                    if (!"127.0.0.1".equals(netAddress.getHostAddress())) {
                        address = netAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * 隐藏中间位置的银行卡号
     *
     * @return xxxx **** **** xxxx
     */
    public static String maskCardNo(String cardNo) {
        String maskCardNo = "";
        // Needs 12 or more characters: 1234567890123456 becomes 1234 **** **** 3456, and null or
        // shorter input gives an empty string.
        if (cardNo != null && cardNo.length() >= 12) {
            try {
                maskCardNo = cardNo.substring(0, 4) + " **** **** " + cardNo.substring(cardNo.length() - 4);
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return maskCardNo;
    }

    /**
     * 是否是普通交易
     */
    public static boolean isSaleLikeType(TradeType tradeType) {
        // PRE and CFM are also in isPreAuthLikeType, so both helpers return true for those two
        // types.
        return (TradeType.PUR.equals(tradeType) || TradeType.PRE.equals(tradeType) || TradeType.CFM.equals(tradeType));
    }

    /**
     * 是否是预授权交易
     */
    public static boolean isPreAuthLikeType(TradeType tradeType) {
        return (TradeType.PRE.equals(tradeType) || TradeType.CFM.equals(tradeType) || TradeType.VPA.equals(tradeType) || TradeType.VTC.equals(tradeType));
    }


    /**
     * 拆分主密钥和校验码
     */
    public static String[] splitKeyParts(String key) {
        String[] keys = new String[2];
        // Both parts are empty strings, never null, for empty input or input under 40 characters.
        if (TextUtils.isEmpty(key) || key.length() < 40) {  //判断当前密钥
            Arrays.fill(keys, "");
        } else {
            // With 64 or more characters the parts are chars 0–47 and 48–55, and anything from
            // index 56 on is ignored.
            if (key.length() >= 64) {
                keys[0] = key.substring(0, 48);
                keys[1] = key.substring(48, 56);

            } else {
                // With 40 to 63 characters the parts are chars 0–31 and 32–39, and the rest is
                // ignored.
                keys[0] = key.substring(0, 32);
                keys[1] = key.substring(32, 40);

            }
        }
        return keys;
    }
}
