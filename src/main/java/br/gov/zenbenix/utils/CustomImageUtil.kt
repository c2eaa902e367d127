package br.gov.zenbenix.utils

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Base64

import java.io.ByteArrayOutputStream

class CustomImageUtil {

    fun encodeTobase64(image: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        // JPEG at quality 100; NO_WRAP keeps the Base64 output on a single line.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b: ByteArray = baos.toByteArray()

        val temp: String = Base64.encodeToString(b, Base64.NO_WRAP)
        return temp
    }

    /**
     * Rotates about the centre. When a new bitmap is made, the input is recycled, so callers must
     * use only the returned one. For zero degrees, null or OutOfMemoryError, the original comes
     * back.
     */
    fun rotate(b: Bitmap?, degrees: Int): Bitmap? {
        var b = b
        if (degrees != 0 && b != null) {
            val m = Matrix()
            m.setRotate(degrees.toFloat(), b.width / 2f, b.height / 2f)
            try {
                val converted: Bitmap =
                    Bitmap.createBitmap(b, 0, 0, b.width, b.height, m, true)
                if (b != converted) {
                    b.recycle()
                    b = converted
                }
            } catch (ex: OutOfMemoryError) {
                // We have no memory to rotate. Return the original bitmap.
                ex.printStackTrace()
            }
        }
        return b
    }
}
