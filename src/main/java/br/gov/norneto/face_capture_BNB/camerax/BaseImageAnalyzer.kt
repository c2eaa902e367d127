package br.gov.norneto.face_capture_BNB.camerax

import android.graphics.Bitmap
import android.graphics.Rect

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy

import br.gov.norneto.face_capture_BNB.utils.CustomImageUtil

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

/**
 * Analyzer that runs a detector on each camera frame and hands its results, the frame's crop
 * rectangle and the frame as a Bitmap to onSuccess. The frame is closed once the detector answers,
 * so the next one arrives only then.
 */
abstract class BaseImageAnalyzer<T> : ImageAnalysis.Analyzer {
    private val customImageUtil = CustomImageUtil()

    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        if (mediaImage == null) {
            imageProxy.close()
            return
        }
        val bitmap = customImageUtil.toBitmap(mediaImage)
        detectInImage(InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees))
            .addOnSuccessListener { results ->
                onSuccess(results, getGraphicOverlay(), mediaImage.cropRect, bitmap)
                imageProxy.close()
            }
            .addOnFailureListener { e ->
                onFailure(e)
                imageProxy.close()
            }
    }

    abstract fun getGraphicOverlay(): GraphicOverlay

    protected abstract fun detectInImage(image: InputImage): Task<T>

    abstract fun stop()

    protected abstract fun onSuccess(results: T, graphicOverlay: GraphicOverlay, rect: Rect, imgBitmap: Bitmap)

    protected abstract fun onFailure(e: Exception)
}
