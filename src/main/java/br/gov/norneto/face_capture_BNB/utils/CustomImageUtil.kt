/*
 * Holds standalone image helpers with no shared state. They turn camera Image frames into Bitmaps
 * via NV21 and JPEG, rotate bitmaps, encode them as Base64 JPEG, read EXIF rotation and read
 * screen size and density from system resources. The face processor rotates a frame and then
 * encodes it.
 */
package br.gov.norneto.face_capture_BNB.utils

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import android.util.Base64
import android.util.Size

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.IOException

class CustomImageUtil {
    /**
     * Computed in integers and truncated: at 480 dpi 300 px gives 100, at 240 dpi 200 and at
     * 120 dpi 400.
     */
    fun convertPxToDp(px: Int): Int = px * 160 / Resources.getSystem().displayMetrics.densityDpi

    /**
     * Encodes at JPEG quality 100; NO_WRAP yields a single line with no line breaks.
     */
    fun encodeTobase64(image: Bitmap): String? {
        val baos = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val imageBytes: ByteArray = baos.toByteArray()
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }

    /**
     * Returns 90, 180 or 270 only for those EXIF rotations. It returns 0 when the file cannot be
     * opened, the tag is missing (read as -1) or the value is any other orientation.
     */
    fun getExifOrientation(filePath: String): Int {
        var degree = 0
        var ei: ExifInterface? = null
        try {
            ei = ExifInterface(filePath)
            println("EXIF == $ei")
        } catch (e: IOException) {
            println("ERRO EXIF")
        }

        if (ei != null) {
            when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
                else -> {}
            }
        }

        return degree
    }
    /**
     * A null bitmap or 0 degrees is returned unchanged.
     */
    fun rotate(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var bitmap: Bitmap? = bitmap
        if (degrees != 0 && bitmap != null) {
            val m = Matrix()
            // Passing the matrix to createBitmap sizes the result to the rotated bounds, so
            // 640x480 turned 270 degrees comes out 480x640.
            m.setRotate(
                degrees.toFloat(),
                bitmap.width.toFloat() / 2,
                bitmap.height.toFloat() / 2
            )
            try {
                val b2 = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
                // The argument is recycled only when a new bitmap was made; callers must not reuse
                // it.
                if (bitmap != b2) {
                    bitmap.recycle()
                    bitmap = b2
                }
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
            }
        }
        return bitmap
    }

    fun screenSize(): Size {
        // These are pixels from the system Resources display metrics.
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = Resources.getSystem().displayMetrics.heightPixels

        return Size(width, height)
    }

    fun toBitmap(image: Image): Bitmap {
        // Destructuring needs at least three planes, in Y, U, V order.
        val (yPlane, uPlane, vPlane) = image.planes
        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        val width = image.width
        val height = image.height
        // The Y rows, then V and U interleaved at half size, are taken by each plane's row and
        // pixel strides (skipping any padding after a row) and handed to YuvImage as NV21. The
        // result is decoded back through a JPEG at quality 100.
        val nv21 = ByteArray(width * height * 3 / 2)
        for (row in 0 until height) for (col in 0 until width)
            nv21[row * width + col] = yBuffer[row * yPlane.rowStride + col * yPlane.pixelStride]
        for (row in 0 until height / 2) for (col in 0 until width / 2) {
            // Chroma row r starts at width * height + r * width and holds width / 2 V,U pairs.
            val at = width * height + row * width + col * 2
            nv21[at] = vBuffer[row * vPlane.rowStride + col * vPlane.pixelStride]
            nv21[at + 1] = uBuffer[row * uPlane.rowStride + col * uPlane.pixelStride]
        }
        val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
        val out = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(0, 0, yuvImage.width, yuvImage.height), 100, out)
        val imageBytes = out.toByteArray()

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

}
