/*
 * Prepares camera bitmaps for transfer and orientation. encodeTobase64 compresses the image to
 * JPEG at quality 100 and returns single-line Base64, because NO_WRAP adds no line breaks.
 */
package br.gov.zenbenix.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Base64

import java.io.ByteArrayOutputStream

class CustomImageUtil {

    fun encodeTobase64(image: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val bytes: ByteArray = baos.toByteArray()

        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * A rotation of 0 or a null bitmap returns the input unchanged. Otherwise the image is rotated
     * about its centre into a new bitmap, so 90 degrees turns 400x300 into 300x400, and the input
     * is recycled. Callers must therefore stop using the bitmap they passed in.
     */
    fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var bitmap = bitmap
        if (degrees != 0 && bitmap != null) {
            val matrix = Matrix()
            matrix.setRotate(degrees.toFloat(), bitmap.width / 2f, bitmap.height / 2f)
            try {
                val converted: Bitmap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (bitmap != converted) {
                    bitmap.recycle()
                    bitmap = converted
                }
            } catch (ex: OutOfMemoryError) {
                // We have no memory to rotate. Return the original bitmap.
                ex.printStackTrace()
            }
        }
        return bitmap
    }
}
