/*
 * Renders text as bitmaps: a QR code with a logo painted over its centre, or a Code 128 barcode.
 * ZXing's MultiFormatWriter produces a BitMatrix, and each module is copied into an ARGB pixel
 * array that Bitmap.setPixels turns into the image. Both public QR entry points end in
 * buildQrCodeBitmap, which shrinks the logo and then chooses, for each pixel, either a logo pixel
 * or black or white. encodeQrWithLogoResource first rasterises a drawable resource with
 * drawableToBitmap. formatCardNumber is a separate string helper that groups a card number with
 * double spaces.
 */
package com.dalvonor.smartpos.sdk.core.payment.scan.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public class BarcodeUtils {

    /**
     * Fully opaque ARGB black and white. Pixels left at 0 are fully transparent instead.
     */
    private static final int COLOR_BLACK = 0xff000000;

    private static final int COLOR_WHITE = 0xffffffff;

    /**
     * Offset from the matrix centre to the logo's top-left corner in matrixToBitmapWithLogo, so a
     * logo of exactly 80x80 pixels sits centred.
     */
    private static final int LOGO_HALF_SIZE = 40;

    /**
     * Drawable -> Bitmap
     * @param context
     * @param d
     *            图片
     * @return Bitmap
     */
    public static Bitmap drawableToBitmap(Context context, Drawable d){

        Bitmap bitmap = null;
        // getIntrinsicWidth and getIntrinsicHeight return -1 when the drawable has no intrinsic
        // size, and createBitmap rejects sizes that are not positive, so d needs a real intrinsic
        // size.
        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        // An opaque drawable needs no alpha channel, so it gets the two-byte RGB_565 format; any
        // translucent or transparent drawable keeps alpha with ARGB_8888.
        Bitmap.Config config = d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;

        bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        // A drawable paints only inside its bounds, so the bounds must cover the whole new bitmap
        // before draw is called.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * encode的代码
     * @param codeUrl
     *            被二维化的内容
     * @param logoResId
     *            logo 图片资源 id
     * @param size
     *            生成图片的宽度和高度
     * @return 生成二维码图片
     * @throws WriterException
     */
    public static Bitmap encodeQrWithLogoResource(Context context, String codeUrl, int logoResId, int size) throws WriterException{

        // The resource is rasterised at its intrinsic size here, and buildQrCodeBitmap then
        // rescales it against size.
        Drawable drawable = ContextCompat.getDrawable(context, logoResId);
        Bitmap bitmapLogo = drawableToBitmap(context, drawable);

        return buildQrCodeBitmap(codeUrl, bitmapLogo, size);
    }

    /**
     * 把矩阵转为bitmap
     * @param matrix
     * @return Bitmap
     */
    private static Bitmap matrixToBitmapWithLogo(BitMatrix matrix, boolean withLogo, Bitmap logo){

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int halfW = w / 2;
        int halfH = h / 2;

        // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int[] pixels = new int[w * h];

        // Only dark modules are written; every other entry stays 0, which ARGB_8888 shows as
        // transparent rather than white.
        for(int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                if(matrix.get(x, y)) {
                    // 记录黑块信息
                    pixels[y * w + x] = COLOR_BLACK;
                }
            }
        }

        Bitmap qrBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        qrBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        // logo is read before withLogo is checked, so it must be non-null in both cases. The
        // length test only requires the logo to have a non-zero area.
        int[] logoPixels = bitmapToPixels(logo);
        // 如果是 logo 二维码
        if(withLogo && logoPixels.length > 0) {
            // 将logo水印添加到二维码图片上
            qrBitmap.setPixels(logoPixels, 0,
                             logo.getWidth(),
                             halfW - LOGO_HALF_SIZE,
                             halfH - LOGO_HALF_SIZE,
                             logo.getWidth(),
                             logo.getHeight());
        }

        return qrBitmap;
    }

    /**
     * 生成 code128 条形码
     * @param codeString
     * @param width
     * @param height
     * @return 图片
     * @throws WriterException
     */
    public static Bitmap encodeCode128(String codeString, int width, int height) throws WriterException{

        // UTF-8 sets how the content string is turned into bytes before encoding.
        Hashtable hashtable = new Hashtable();
        hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        MultiFormatWriter writer = new MultiFormatWriter();
        // width and height are requested sizes; the loop below takes the real size from the
        // matrix.
        BitMatrix matrix = writer.encode(codeString, BarcodeFormat.CODE_128, width, height, hashtable);

        int w = matrix.getWidth();
        int h = matrix.getHeight();
        // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int[] pixels = new int[w * h];
        // As in matrixToBitmapWithLogo, only bars are written black and the gaps stay transparent.
        for(int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                if(matrix.get(x, y)) {
                    // 记录黑块信息
                    pixels[y * w + x] = COLOR_BLACK;
                }
            }
        }
        // 生成一维码位图

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * encode的代码
     * @param logoBitmap
     *            添加的Logo图片
     * @param qrWidthNHeight
     *            生成图片的宽带和高度
     * @return 生成二维码图片
     * @throws WriterException
     */
    public static Bitmap encodeQrWithLogo(String strContent, Bitmap logoBitmap,
                                          int qrWidthNHeight) throws WriterException {

        return buildQrCodeBitmap(strContent, logoBitmap, qrWidthNHeight);
    }

    /**
     * 格式化显示卡号
     * @param cardNo
     * @return "1234  1234  1234  123456"
     */
    public static String formatCardNumber(String cardNo) {

        // Each match takes up to 4, 4, 4 and 6 characters and joins them with two spaces, so
        // "1234567890123456" becomes "1234  5678  9012  3456". Groups may be empty, so short input
        // leaves trailing separators that trim removes: "12345" gives "1234  5    " and then "1234
        // 5". cardNo must not be null.
        return cardNo.replaceAll("(.{0,4})(.{0,4})(.{0,4})(.{0,6})", "$1  $2  $3  $4").trim();
    }

    /**
     * Reads the pixels row by row with stride w, so the array holds w*h entries and pixel (x, y)
     * is at index y*w+x.
     */
    private static int[] bitmapToPixels(Bitmap bitmap) {

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    private static Bitmap buildQrCodeBitmap(String strContent, Bitmap logoBitmap, int qrWidthNHeight) throws WriterException {

        Bitmap bitmap;
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        // Sets the target size for each logo side. A side at least as large as the QR side shrinks
        // to a tenth of it; any other side becomes a fifth. With qrWidthNHeight 400, a 100x100
        // logo becomes 80x80 and a 500x120 logo becomes 40x80. Each axis is chosen on its own, so
        // the aspect ratio can change.
        int logoMinWidth = qrWidthNHeight / 10;
        int logoMaxWidth = qrWidthNHeight / 5;
        int stretchLogoWidth = logoWidth >= qrWidthNHeight ? logoMinWidth : logoMaxWidth;
        int stretchLogoHeight = logoHeight >= qrWidthNHeight ? logoMinWidth : logoMaxWidth;

        Matrix matrixLogo = new Matrix();
        float logoWidthScale = (float) stretchLogoWidth / logoWidth;
        float logoHeightScale = (float) stretchLogoHeight / logoHeight;

        matrixLogo.setScale(logoWidthScale, logoHeightScale);

        // Rebuilds the logo at the target size. Passing false skips bilinear filtering during the
        // scale.
        logoBitmap = Bitmap.createBitmap(logoBitmap, 0, 0, logoWidth, logoHeight, matrixLogo,
                                         false);
        int logoBitmapWidth = logoBitmap.getWidth();
        int logoBitmapHeight = logoBitmap.getHeight();

        Hashtable hst = new Hashtable();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Level H keeps the most redundancy QR allows, which lets the code decode with its centre
        // covered by the logo. MARGIN 2 sets the quiet zone around it in modules.
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hst.put(EncodeHintType.MARGIN, 2);

        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix matrix = writer.encode(strContent, BarcodeFormat.QR_CODE, qrWidthNHeight, qrWidthNHeight, hst);

        // The pixel buffer and its centre use the matrix's own size, because the loops below index
        // the matrix directly.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int halfW = w / 2;
        int halfH = h / 2;

        // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
        int[] pixels = new int[w * h];

        for(int y = 0; y < h; y++) {
            for(int x = 0; x < w; x++) {
                //记录图片中央部分Logo的像素位置
                if(x > (halfW - logoBitmapWidth / 2) && x < (halfW + logoBitmapWidth / 2) &&
                   y > (halfH - logoBitmapHeight / 2) && y < (halfH + logoBitmapHeight / 2)) {

                    pixels[y * w + x] = (logoBitmap.getPixel(x - halfW + logoBitmapWidth / 2,
                                                             y - halfH + logoBitmapHeight / 2));
                } else {
                    // 如果有黑块点，记录信息
                    if(matrix.get(x, y)) {
                        // 记录黑块信息
                        pixels[y * w + x] = COLOR_BLACK;
                    } else {
                        // Unlike the other two renderers, this one writes unset modules as opaque
                        // white, so the QR background is not transparent.
                        pixels[y * w + x] = COLOR_WHITE; // 记录白块信息
                    }
                }
            }
        }

        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

}
