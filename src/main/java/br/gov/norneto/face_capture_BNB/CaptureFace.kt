package br.gov.norneto.face_capture_BNB

import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import br.gov.norneto.face_capture_BNB.camerax.CameraManager
import br.gov.norneto.face_capture_BNB.databinding.ActivityCaptureFaceBinding
import br.gov.norneto.face_capture_BNB.databinding.CameraUiOverlayBinding
import br.gov.norneto.face_capture_BNB.utils.Global

class CaptureFace : AppCompatActivity() {
    private var cameraUiContainerBinding: CameraUiOverlayBinding? = null

    private lateinit var viewBinding: ActivityCaptureFaceBinding

    private var timeCount = 0

    private lateinit var mainHandler: Handler

    private lateinit var cameraManager: CameraManager

    // Runnable that counts down the capture timeout
    private val updateTime: Runnable = object : Runnable {
        // Will run once in every second
        override fun run() {
            // Reposts itself before checking, so it ticks every second until onPause or onDestroy
            // removes it.
            mainHandler.postDelayed(this, 1000)
            finalizeTimeOut()
        }
    }

    /** Function to check for camera permission. */
    private fun checkForPermission() {
        if (allPermissionsGranted()) {
            cameraManager.startCamera()
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
    }

    /** Function to initialize and Create the CameraManager. */
    private fun createCameraManager() {
        cameraManager = CameraManager(this, this, viewBinding, cameraUiContainerBinding!!, this)
    }

    /** Function that handles the case when the timeout exceed. */
    private fun finalizeTimeOut() {
        // With timeout N, the first tick runs at once on resume, so failure is reported after
        // about N seconds.
        if (timeCount > 0) {
            timeCount--
        } else {
            // Timing out leaves timeCount at zero, so onDestroy does not report a second error.
            finalizarCaptura(
                CaptureData("", false, "Tempo de Captura Excedido.", "")
            )
        }
    }

    /** Function that handles global variables initialization. */
    private fun initGlobals() {
        Global.areaDevice = Size(
            Resources.getSystem().displayMetrics.widthPixels,
            Resources.getSystem().displayMetrics.heightPixels
        )
        // The oval is 45% of screen width and 35% of height. For example, 1080x2400 gives 486x840.
        Global.areaPreviewReduzida = Size(
            (Global.areaDevice.width * 0.45).toInt(), (Global.areaDevice.height * 0.35).toInt()
        )
        Global.concluido = false
        Global.enviarFoto = false
    }

    /** Function that inflate the new overlay content. */
    private fun updateCameraUi() {
        // Removes any previous overlay first so repeated calls don't stack overlays.
        cameraUiContainerBinding?.root?.let { root ->
            viewBinding.root.removeView(root)
        }

        cameraUiContainerBinding = CameraUiOverlayBinding.inflate(
            LayoutInflater.from(this), viewBinding.root, true
        )
    }

    /** Function that handles the final values gathered by the capture process to send them back to user. */
    fun finalizarCaptura(captureData: CaptureData) {
        // Throws if sucesso is null.
        if (captureData.sucesso!!) {
            Global.handler.onSucess(captureData)
        } else {
            Global.handler.onError(captureData)
        }
        // Finishing leads to onDestroy, which skips its own report when Global.concluido is set or
        // timeCount is zero.
        finish()
    }

    /** Function that check if all the permissions are granted. */
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        // If the permission list is empty it will return true as default
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        viewBinding = ActivityCaptureFaceBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Keep the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)


        // Gather the timeout value
        timeCount = Global.timeout

        // Wait for the views to be properly laid out
        viewBinding.viewFinder.post {
            // Order matters. OverlayView reads the sizes set here, and CameraManager needs the
            // overlay binding that updateCameraUi creates.
            initGlobals()
            // Update the OverlayView View
            updateCameraUi()
            // Create the CameraManager
            createCameraManager()
            // Set up the camera and its use cases
            checkForPermission()
        }

        // Must be set before onResume posts the countdown.
        mainHandler = Handler(Looper.getMainLooper())
    }

    /** Releases the camera, stops the countdown and reports an interrupted capture. */
    override fun onDestroy() {
        super.onDestroy()
        cameraManager.onDestroy()
        mainHandler.removeCallbacks(updateTime)
        // Reports an interruption only if the capture neither completed nor timed out.
        if (!Global.concluido && timeCount > 0) {
            val captureData = CaptureData("", false, "Captura Interrompida.", "")
            Global.handler.onError(captureData)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while paused. timeCount is kept, so onResume continues from the
        // remaining value.
        mainHandler.removeCallbacks(updateTime)
    }

    /** Function that check if all the permissions are given from the user. */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                cameraManager.startCamera()
            } else {
                Toast.makeText(
                    this, "Permissions not granted by the user.", Toast.LENGTH_SHORT
                ).show()
                // If time remains, onDestroy then reports "Captura Interrompida." to the handler.
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Start the timeout countdown
        mainHandler.post(updateTime)
    }

    companion object {
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
        private const val REQUEST_CODE_PERMISSIONS = 10
        const val PHOTO_EXTENSION = ".jpg"
        private const val TAG = "CameraXApp"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * Storage and internet permissions are requested only on API 28 and below. Camera is
         * always required.
         */
        private val REQUIRED_PERMISSIONS = mutableListOf(Manifest.permission.CAMERA).apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                add(Manifest.permission.INTERNET)
            }
        }.toTypedArray()
    }

}
