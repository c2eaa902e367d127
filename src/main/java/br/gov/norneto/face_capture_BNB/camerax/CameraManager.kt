/*
 * Sets up CameraX for the face capture screen. startCamera waits for the process camera provider,
 * then binds the preview, a low-latency still capture and a face-contour analyzer on the front
 * camera to the lifecycle owner. The analyzer runs on a private single-thread executor and is
 * handed this manager. takePhoto writes a timestamped file and reports success or failure to
 * CaptureFace. onDestroy unbinds, stops the processor and shuts the executor down, and the
 * executor is never recreated, so the manager cannot be started again after that.
 */
package br.gov.norneto.face_capture_BNB.camerax

import android.content.Context
import android.util.Log

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner

import br.gov.norneto.face_capture_BNB.CaptureData
import br.gov.norneto.face_capture_BNB.CaptureFace
import br.gov.norneto.face_capture_BNB.databinding.ActivityCaptureFaceBinding
import br.gov.norneto.face_capture_BNB.databinding.CameraUiOverlayBinding
import br.gov.norneto.face_capture_BNB.face_detection.FaceContourDetectionProcessor
import br.gov.norneto.face_capture_BNB.utils.Global

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Binds the front camera to the capture screen: the preview, the face analysis and the photo
 * capture.
 */
class CameraManager(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val viewBinding: ActivityCaptureFaceBinding,
    private val cameraUiContainerBinding: CameraUiOverlayBinding,
    private val captureFace: CaptureFace
) {
    /**
     * One background thread analyses the frames, in order, and keeps that work off the main
     * thread.
     */
    private val cameraExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var faceProcessor: FaceContourDetectionProcessor? = null

    fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
        // The listener runs on the main executor once the provider is ready, so the fields are set
        // on the main thread. Until then imageCapture is null and takePhoto returns without doing
        // anything.
        cameraProviderFuture.addListener({
            val provider = cameraProviderFuture.get()
            cameraProvider = provider

            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)

            val capture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()
            imageCapture = capture

            val processor = FaceContourDetectionProcessor(
                viewBinding.graphicOverlayFinder, cameraUiContainerBinding, captureFace, this
            )
            faceProcessor = processor
            // KEEP_ONLY_LATEST drops the frames that arrive while the analyzer still holds one.
            // Together with BaseImageAnalyzer closing a frame only after the detector answers,
            // this means the faces are always checked on a recent frame.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            imageAnalyzer.setAnalyzer(cameraExecutor, processor)

            try {
                // Unbinding first lets a repeated startCamera rebind the use cases without a
                // conflict over the ones already bound.
                provider.unbindAll()
                provider.bindToLifecycle(
                    lifecycleOwner, CameraSelector.DEFAULT_FRONT_CAMERA, preview, capture, imageAnalyzer
                )
            } catch (e: Exception) {
                // A binding failure is only logged, so the caller gets no signal from startCamera.
                Log.e(TAG, "Use case binding failed", e)
            }
        }, ContextCompat.getMainExecutor(context))
    }

    /** Saves the photo and hands it, with the frame that passed the checks, to the capture screen. */
    fun takePhoto(imgBase64: String) {
        val capture = imageCapture ?: return
        // The file name is the current time down to milliseconds plus the photo extension, so two
        // shots taken at least a millisecond apart get distinct files.
        val photoFile = File(
            context.getExternalFilesDir(null),
            SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis()) + CaptureFace.PHOTO_EXTENSION
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()
        // Both callbacks run on the main executor.
        capture.takePicture(outputOptions, ContextCompat.getMainExecutor(context),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    // On success, Global and CaptureData carry the caller's base64 frame, not the
                    // content of the saved file, which is referenced only by its path.
                    Global.imgbase64 = imgBase64
                    Global.pathImg = photoFile.absolutePath
                    captureFace.finalizarCaptura(
                        CaptureData(imgBase64, true, "Captura realizada com sucesso.", photoFile.absolutePath)
                    )
                }

                override fun onError(exception: ImageCaptureException) {
                    // On failure the result has success false, an empty image and path, and the
                    // exception's message.
                    captureFace.finalizarCaptura(CaptureData("", false, exception.message, ""))
                }
            })
    }

    fun onDestroy() {
        // Unbinding stops new frames first. Then the processor is stopped, and shutdown lets a
        // frame already queued finish before the thread ends.
        cameraProvider?.unbindAll()
        faceProcessor?.stop()
        cameraExecutor.shutdown()
    }

    companion object {
        private const val TAG = "CameraManager"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
    }
}
