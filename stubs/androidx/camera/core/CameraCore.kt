// Stand-in for CameraX core (androidx.camera:camera-core is not served): only the members the app
// calls. The camera is the plain device stubcamera.StandInCamera; frames and photos come from the
// picture a run hands it. Bound by the stand-in androidx.camera.lifecycle.ProcessCameraProvider.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.net.Uri
import android.util.Size
import stubcamera.StandInCamera
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

interface Camera {
    val cameraControl: CameraControl
}

interface CameraControl {
    /**
     * Returns nothing, where CameraX returns a ListenableFuture of the focus result; the point and
     * flags below are dropped too.
     */
    fun startFocusAndMetering(action: FocusMeteringAction)
}

class CameraSelector private constructor(val lensFacing: Int) {
    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1

        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)

        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

class MeteringPoint internal constructor(val x: Float, val y: Float)

class MeteringPointFactory {
    fun createPoint(x: Float, y: Float) = MeteringPoint(x, y)
}

class FocusMeteringAction private constructor() {
    class Builder(point: MeteringPoint, flags: Int) {
        fun setAutoCancelDuration(duration: Long, timeUnit: TimeUnit) = this

        fun build() = FocusMeteringAction()
    }

    companion object {
        const val FLAG_AF = 1
    }
}

abstract class UseCase

class Preview private constructor() : UseCase() {
    interface SurfaceProvider

    /**
     * The surface provider is ignored: nothing is ever drawn as a preview, unlike CameraX.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {}

    class Builder {
        fun build() = Preview()
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val width: Int
    val height: Int
    val planes: Array<PlaneProxy>
    val image: Image?
    val imageInfo: ImageInfo

    override fun close()

    /** The frame as an ARGB_8888 Bitmap. */
    fun toBitmap(): Bitmap

    interface PlaneProxy {
        val buffer: ByteBuffer
        val pixelStride: Int
        val rowStride: Int
    }
}

class ImageAnalysis private constructor() : UseCase() {
    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    @Volatile
    private var executor: Executor? = null

    @Volatile
    private var analyzer: Analyzer? = null

    @Volatile
    private var frameOpen = false

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun clearAnalyzer() {
        analyzer = null
    }

    /** Hands the analyzer a frame of the picture; keeping only the latest, none while one is open. */
    internal fun deliver(picture: Bitmap) {
        val analyzer = analyzer ?: return
        val executor = executor ?: return
        if (frameOpen) return
        frameOpen = true
        val frame = StandInFrame(picture) { frameOpen = false }
        try {
            executor.execute { analyzer.analyze(frame) }
        } catch (e: RejectedExecutionException) {
            frameOpen = false
        }
    }

    class Builder {
        /**
         * The strategy is ignored; deliver's rule of one open frame holds whatever is passed.
         */
        fun setBackpressureStrategy(strategy: Int) = this

        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
    }
}

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) :
    Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    @Volatile
    internal var bound = false

    class Builder {
        /**
         * Rotation, capture mode, flash mode and resolution are all ignored; takePicture saves the
         * picture as it is.
         */
        fun setTargetRotation(rotation: Int) = this

        fun setCaptureMode(captureMode: Int) = this

        fun setFlashMode(flashMode: Int) = this

        fun setTargetResolution(resolution: Size) = this

        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    /** Saves the picture in front of the camera as a JPEG, off the calling thread. */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        Thread {
            val picture = StandInCamera.picture
            val saved = runCatching {
                check(bound && picture != null) { "Camera is closed" }
                options.file.outputStream().use { picture!!.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            }
            executor.execute {
                saved.onSuccess { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) }
                    .onFailure {
                        // Every failure, a closed camera or a file error alike, comes as
                        // ERROR_CAPTURE_FAILED, where CameraX has ERROR_CAMERA_CLOSED and
                        // ERROR_FILE_IO.
                        callback.onError(ImageCaptureException(ERROR_CAPTURE_FAILED, it.message ?: "", it))
                    }
            }
        }.start()
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_AUTO = 0
        const val ERROR_CAPTURE_FAILED = 2
    }
}

/**
 * One YUV_420_888 frame of a picture, laid out as a phone camera's: a Y plane, then V and U
 * interleaved (NV21), the U plane starting one byte after the V plane, both with a pixel stride of 2.
 */
internal class StandInFrame(picture: Bitmap, private val onClose: () -> Unit) : ImageProxy {
    override val width = picture.width and 1.inv()
    override val height = picture.height and 1.inv()
    private val nv21 = ByteArray(width * height * 3 / 2)
    private var closed = false

    init {
        val argb = IntArray(width * height)
        picture.getPixels(argb, 0, width, 0, 0, width, height)
        val ySize = width * height
        for (y in 0 until height) {
            for (x in 0 until width) {
                val p = argb[y * width + x]
                val r = p shr 16 and 0xff
                val g = p shr 8 and 0xff
                val b = p and 0xff
                nv21[y * width + x] = ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).toByte()
                if (y % 2 == 0 && x % 2 == 0) {
                    val uv = ySize + y / 2 * width + x
                    nv21[uv] = ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).toByte()
                    nv21[uv + 1] = ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).toByte()
                }
            }
        }
    }

    private fun buffer(plane: Int): ByteBuffer {
        val ySize = width * height
        return when (plane) {
            0 -> ByteBuffer.wrap(nv21, 0, ySize)
            1 -> ByteBuffer.wrap(nv21, ySize + 1, nv21.size - ySize - 1)
            else -> ByteBuffer.wrap(nv21, ySize, nv21.size - ySize - 1)
        }.slice()
    }

    private fun pixelStride(plane: Int) = if (plane == 0) 1 else 2

    override val planes: Array<ImageProxy.PlaneProxy> = Array(3) { plane ->
        object : ImageProxy.PlaneProxy {
            override val buffer = buffer(plane)
            override val pixelStride = pixelStride(plane)
            override val rowStride = width
        }
    }

    override val image: Image = object : Image() {
        private val imagePlanes: Array<Plane> = Array(3) { plane ->
            object : Plane() {
                private val planeBuffer = buffer(plane)
                override fun getRowStride(): Int = this@StandInFrame.width
                override fun getPixelStride(): Int = pixelStride(plane)
                override fun getBuffer(): ByteBuffer = planeBuffer
            }
        }

        init {
            mIsImageValid = true
        }

        override fun getFormat(): Int = ImageFormat.YUV_420_888
        override fun getWidth(): Int = this@StandInFrame.width
        override fun getHeight(): Int = this@StandInFrame.height
        // Always 0, unlike a camera frame's timestamp.
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = imagePlanes
        override fun close() = this@StandInFrame.close()
    }

    override fun toBitmap(): Bitmap {
        val ySize = width * height
        val argb = IntArray(ySize) { i ->
            val uv = ySize + i / width / 2 * width + i % width / 2 * 2
            val c = 298 * ((nv21[i].toInt() and 0xff) - 16)
            val v = (nv21[uv].toInt() and 0xff) - 128
            val u = (nv21[uv + 1].toInt() and 0xff) - 128
            val r = ((c + 409 * v + 128) shr 8).coerceIn(0, 255)
            val g = ((c - 100 * u - 208 * v + 128) shr 8).coerceIn(0, 255)
            val b = ((c + 516 * u + 128) shr 8).coerceIn(0, 255)
            (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }

    override val imageInfo = object : ImageInfo {
        // Always 0 whatever the device's orientation, unlike CameraX, which reports the needed
        // rotation.
        override val rotationDegrees = 0
    }

    override fun close() {
        if (!closed) {
            closed = true
            onClose()
        }
    }
}
