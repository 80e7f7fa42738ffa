/*
 * Resizes and re-encodes Android bitmaps. compressToLimit lowers JPEG quality until the encoding
 * fits a KB limit, scaleBitmap and scaleToDensity resize through the platform's scaling calls, and
 * recycleBitmap frees pixel memory. compressToLimit recycles its input whenever it returns a new
 * bitmap, so callers must switch to the returned instance.
 */
package com.dalvonor.smartpos.sdk.basic.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class BitmapUtils {
    /**
     * 压缩质量，使图片大小符合大小的要求
     *
     * @param sizeLimit 最大大小，单位KB
     */
    public static Bitmap compressToLimit(Bitmap image, int sizeLimit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        System.out.println("图片压缩前大小：" + baos.toByteArray().length / 1024 + "KB");
        boolean compressed = false;
        // Quality drops by 10 on each pass while the size is over the limit and quality is above
        // 10. At most nine re-encodes run (90 down to 10), and the result may still exceed
        // sizeLimit. Sizes use integer KB, so 1,500 bytes counts as 1.
        while (baos.toByteArray().length / 1024 > sizeLimit && options > 10) {
            // 循环判断如果压缩后图片是否大于sizeLimit,大于继续压缩
            options -= 10;// 每次都减少10
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            System.out.println("质量压缩到原来的" + options + "%时大小为：" + baos.toByteArray().length / 1024 + "KB");
            compressed = true;
        }
        System.out.println("图片压缩后大小：" + baos.toByteArray().length / 1024 + "KB");
        // When no pass ran, the original bitmap is returned unencoded. Otherwise the JPEG bytes,
        // which have no transparency, are decoded into a new bitmap and the input is recycled.
        if (compressed) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.toByteArray().length);
            recycleBitmap(image);
            return bitmap;
        }
        return image;
    }

    /**
     * 缩放到 width X height，inOnly 为 true 时等比缩放
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height, boolean inOnly) {

        if (src == null) return null;

        // The source is returned as-is only when both sides are strictly smaller than the target.
        // A 100x400 source against 200x200 is scaled by 2.0 and 0.5, or by 0.5 on both axes when
        // inOnly is set.
        if (src.getWidth() < width && src.getHeight() < height) return src;
        float scaleWidth = 0;
        float scaleHeight = 0;
        BigDecimal big1 = new BigDecimal(String.valueOf(width));
        BigDecimal big2 = new BigDecimal(String.valueOf(src.getWidth()));
        // Factors keep four decimals, rounded down, so 300/700 becomes 0.4285.
        scaleWidth = big1.divide(big2, 4, RoundingMode.DOWN).floatValue();
        BigDecimal big3 = new BigDecimal(String.valueOf(height));
        BigDecimal big4 = new BigDecimal(String.valueOf(src.getHeight()));
        scaleHeight = big3.divide(big4, 4, RoundingMode.DOWN).floatValue();
        if (inOnly) scaleWidth = scaleHeight = Math.min(scaleWidth, scaleHeight);

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    public static Bitmap scaleToDensity(Bitmap aEntity, int aHeightDp, Context aContext) {
        float density = aContext.getResources().getDisplayMetrics().density;
        int height = (int) (aHeightDp * density);
        // Height is dp times density, truncated, and width keeps the aspect ratio: 50 dp at
        // density 2.0 on a 400x200 source gives 200x100.
        int width = (int) ((double) (aEntity.getWidth() * height) / aEntity.getHeight());
        Bitmap resizeBmp = Bitmap.createScaledBitmap(aEntity, width, height, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // This encoding is used only to log its size; the scaled bitmap is returned as it is, and
        // the source is not recycled.
        resizeBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        System.out.println("图片压缩后大小：" + baos.toByteArray().length / 1024 + "KB");
        return resizeBmp;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped; System.gc() is only a hint to the
        // runtime.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            System.gc();
        }
    }
}
