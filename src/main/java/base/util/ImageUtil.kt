/*
 * Inserts a new PNG entry into MediaStore's external image collection and writes the bitmap into
 * it at quality 100. Returns false when the bitmap is null, when the insert gives no URI, or when
 * no output stream opens.
 */
package base.util

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

/**
 * Saves a picture to the phone's gallery.
 */
object ImageUtil {

    fun saveImage(bitmap: Bitmap?, context: Context): Boolean {
        if (bitmap == null) {
            return false
        }
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "qrcode_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        return context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } ?: false
    }
}
