// Stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle is not served).
// The provider comes after a while, as a camera's does. Binding starts the plain device stubcamera.StandInCamera: while the lifecycle is started it hands
// each bound ImageAnalysis frames of the picture in front of it; unbinding or destroying stops it.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.UseCase
import androidx.concurrent.futures.ResolvableFuture
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import stubcamera.StandInCamera

class ProcessCameraProvider private constructor() {
    private var device: Thread? = null
    private val captures = mutableListOf<ImageCapture>()

    fun bindToLifecycle(owner: LifecycleOwner, selector: CameraSelector, vararg useCases: UseCase): Camera {
        val lifecycle = owner.lifecycle
        val analyses = useCases.filterIsInstance<ImageAnalysis>()
        captures += useCases.filterIsInstance<ImageCapture>().onEach { it.bound = true }
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbindAll()
        })
        device?.interrupt()
        device = Thread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    val picture = StandInCamera.picture
                    if (picture != null && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        analyses.forEach { it.deliver(picture) }
                    }
                    Thread.sleep(FRAME_INTERVAL_MS)
                }
            } catch (e: InterruptedException) {
            }
        }.apply { isDaemon = true; start() }
        return object : Camera {
            override val cameraControl = object : CameraControl {
                override fun startFocusAndMetering(action: FocusMeteringAction) {}
            }
        }
    }

    fun unbindAll() {
        device?.interrupt()
        device = null
        captures.forEach { it.bound = false }
        captures.clear()
    }

    companion object {
        private const val FRAME_INTERVAL_MS = 30L
        private const val OPEN_MS = 500L
        private val instance by lazy { ProcessCameraProvider() }

        /** Like a real camera's, the provider comes some time after the call, off the calling thread. */
        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> {
            val future = ResolvableFuture.create<ProcessCameraProvider>()
            Thread {
                Thread.sleep(OPEN_MS)
                future.set(instance)
            }.start()
            return future
        }
    }
}
