/*
 * Shows a back-camera preview with CameraX and, five seconds after focusing, installs an analyzer
 * that turns each frame into a Bitmap and asks OpenCVUtils whether a document outline is present.
 * On a hit the analyzer is removed and ML Kit object detection runs on that frame. Each detected
 * box, clipped to the frame, is saved as a JPEG named after Global.type_document and passed to
 * ConfirmCaptureActivity. Detection immediately schedules another delayed analyzer, so scanning
 * starts again. The activity reads Global.type_document, Global.handler and Global.closed, and it
 * resets Global.closed when it sets up the screen.
 */
package br.gov.zenbenix

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import br.gov.norneto.documentscan.databinding.ActivityMainBinding
import br.gov.zenbenix.opencv.OpenCVUtils
import br.gov.zenbenix.utils.Global
import br.gov.zenbenix.views.CornerFrameDrawable
import com.ca.android.app.CAMDOFileUtils
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.objects.ObjectDetection
import com.google.mlkit.vision.objects.defaults.ObjectDetectorOptions
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.opencv.android.OpenCVLoader

/**
 * imageAnalyzer and binding are lateinit, so performImageAnalysis and setupTxtPosicione must not
 * run before onCreate and startCamera have set them.
 */
class MainActivity : AppCompatActivity() {
    // Executor para gerenciar a execução da análise de imagem em segundo plano
    private var cameraExecutor: ExecutorService? = null

    // Handler para permitir a criação ou execução de tarefas depois de um determinado tempo
    private lateinit var handler: Handler

    // Definição dos Caso de uso de imagens para a biblioteca CameraX
    private lateinit var imageCapture: ImageCapture
    private lateinit var imageAnalyzer: ImageAnalysis
    private lateinit var binding: ActivityMainBinding

    private val IMAGES_DIR_NAME = "images"

    /**
     * Holds the latest frame seen by the detecting analyzer and is overwritten on every frame, on
     * the camera executor thread.
     */
    private lateinit var bitmap: Bitmap

    fun captureImage(bitmap: Bitmap) {
        saveCroppedImage(bitmap)
    }

    /**
     * This gate decides whether the frame goes on to ML Kit detection.
     */
    private fun detectDocument(bitmap: Bitmap): Boolean {
        return OpenCVUtils.getCountourDocument(bitmap)
    }

    /**
     * Uses a new single-thread scheduler for each call and waits five seconds before replacing the
     * no-op analyzer from startCamera with the detecting one. It is called from setupAutoFocus and
     * again from detectDocumentEdgesML, so every pass re-arms scanning after the same delay.
     */
    private fun performImageAnalysis() {
        val seconds: Long = 5
        Executors.newSingleThreadScheduledExecutor()
            .schedule({
                cameraExecutor?.let { executor ->
                    imageAnalyzer.setAnalyzer(executor) { image ->
                        bitmap = image.toBitmap()
                        // Views are changed on the main thread, not on this camera thread.
                        runOnUiThread { setupTxtPosicione("Capturando imagem. Mantenha seu", "documento na moldura abaixo!", false) }
                        // Lógica para detectar a borda do documento aqui
                        if (detectDocument(bitmap)) {
                            // Clearing the analyzer stops further frames, so only this frame is
                            // sent to ML Kit until performImageAnalysis installs an analyzer
                            // again.
                            imageAnalyzer.clearAnalyzer()
                            runOnUiThread { setupTxtPosicione("Cortando Imagem.", "Aguarde!", false) }
                            detectDocumentEdgesML(bitmap)
                        }
                        // With STRATEGY_KEEP_ONLY_LATEST, no newer frame reaches the analyzer
                        // until this one is closed.
                        image.close() // Fechar a imagem para liberar recursos
                    }
                } ?: setupTxtPosicione("", "", true)
            }, seconds, TimeUnit.SECONDS)
    }

    /**
     * Focuses at the centre of the preview, for example (540, 960) for a 1080 by 1920 view, and
     * the factory maps that point to sensor coordinates. Autofocus cancels after five seconds, the
     * same delay used before analysis starts.
     */
    private fun setupAutoFocus(camera: Camera, view: PreviewView) {
        val meteringPointFactory = view.meteringPointFactory
        val point =
            meteringPointFactory.createPoint(view.width / 2f, view.height / 2f)
        val action =
            FocusMeteringAction.Builder(
                point,
                FocusMeteringAction.FLAG_AF
            ).setAutoCancelDuration(5, TimeUnit.SECONDS).build()

        camera.cameraControl.startFocusAndMetering(action)
        performImageAnalysis()
    }

    /**
     * The provider future completes asynchronously, and its listener runs on the main executor, so
     * the view reads and bindings inside happen on the UI thread.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.previewView.surfaceProvider)

            // display is read from the attached preview view, and its rotation orients captured
            // images like the screen.
            imageCapture = ImageCapture.Builder()
                .setTargetRotation(binding.previewView.display.rotation)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                .setTargetResolution(Size(4032, 3024))
                .build()

            imageAnalyzer = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            // This placeholder only closes frames, which keeps the pipeline moving until
            // performImageAnalysis swaps in the detecting analyzer. cameraExecutor is created in
            // onCreate before startCamera runs.
            imageAnalyzer.setAnalyzer(cameraExecutor!!) { image ->
                image.close()
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Both onCreate and onResume call startCamera, so earlier bindings are removed
                // before binding again.
                cameraProvider.unbindAll()
                val camera =
                    cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalyzer)
                setupAutoFocus(camera, binding.previewView)
            } catch (e: Exception) {
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Builds NV21 as the full Y plane followed by interleaved V and U samples at quarter
     * resolution. For 640 by 480, ySize is 307200, uvSize is 76800 and the array holds 460800
     * bytes.
     */
    private fun yuv_420_888toNV21(image: ImageProxy): ByteArray {
        val width = image.width
        val height = image.height
        val ySize = width * height
        val uvSize = width * height / 4

        val nv21 = ByteArray(ySize + uvSize * 2)

        val yBuffer = image.planes[0].buffer
        val uBuffer = image.planes[1].buffer
        val vBuffer = image.planes[2].buffer

        // Copia os dados do buffer Y
        var pos = 0
        val yRowStride = image.planes[0].rowStride
        // Each row copies width bytes from the start of its row in the Y buffer, leaving out the
        // padding a row stride wider than the frame adds.
        for (row in 0 until height) {
            yBuffer.position(row * yRowStride)
            yBuffer.get(nv21, pos, width)
            pos += width
        }

        // The U plane's strides also index the V buffer. With pixelStride 2 and rowStride 640, the
        // sample at row 1, column 3 is read at 1*640+3*2 = 646.
        val pixelStride = image.planes[1].pixelStride
        val rowStride = image.planes[1].rowStride

        // Copia os dados do buffer UV intercalando V e U
        var uvPos = ySize
        // Chroma is subsampled 2 by 2, so height/2 rows of width/2 pairs fill the last uvSize*2
        // bytes, with V before U as NV21 orders them.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                val vuPos = row * rowStride + col * pixelStride
                nv21[uvPos++] = vBuffer.get(vuPos)
                nv21[uvPos++] = uBuffer.get(vuPos)
            }
        }

        return nv21
    }

    /**
     * process is asynchronous, so performImageAnalysis below schedules the next scan before the
     * listeners crop and save anything.
     */
    fun detectDocumentEdgesML(bitmap: Bitmap) {
        // With rotation 0, the boxes are in the bitmap's own pixel coordinates, which the crop
        // relies on.
        val image = InputImage.fromBitmap(bitmap, 0)

        val options =
            ObjectDetectorOptions.Builder()
                .setDetectorMode(ObjectDetectorOptions.SINGLE_IMAGE_MODE)
                .enableClassification()
                .build()

        val objectDetector = ObjectDetection.getClient(options)
        objectDetector.process(image)
            .addOnSuccessListener { results ->
                for (obj in results) {
                    val boundingBox = obj.boundingBox
                    // The box may reach past the picture's edges; it is cut to the picture.
                    if (!boundingBox.intersect(0, 0, bitmap.width, bitmap.height)) continue
                    val croppedBitmap =
                        Bitmap.createBitmap(
                            bitmap,
                            boundingBox.left,
                            boundingBox.top,
                            boundingBox.width(),
                            boundingBox.height()
                        )
                    // Every object starts its own save and ConfirmCaptureActivity launch, all with
                    // the same file path, which each save rewrites.
                    captureImage(croppedBitmap)
                }
            }
            .addOnFailureListener { e -> }

        performImageAnalysis()
    }

    /**
     * Returns a File under dirName in the app-specific external directory without creating the
     * file itself. mkdir makes only the last folder level.
     */
    fun getPrivateExternalFile(
        context: Context,
        fileName: String?,
        dirName: String?
    ): File {
        val dir = File(context.getExternalFilesDir(null), dirName)

        // create folder
        if (!dir.exists()) {
            dir.mkdir()
        }

        return File(dir, fileName)
    }

    /**
     * The binding and the executor are set up before startCamera, which needs both. OpenCV is
     * loaded before any frame reaches detectDocument.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Definição de um ExecutorService para gerenciar uma única thread para tarefas relacionadas à câmera (ex: captura de imagem)
        cameraExecutor = Executors.newSingleThreadExecutor()

        val cornerDrawable = CornerFrameDrawable()
        binding.documentFrame.background = cornerDrawable

        // Inicializar o handler
        handler = Handler(Looper.getMainLooper())

        OpenCVLoader.initDebug()

        // Reports a "finish" status with three empty fields to the handler stored in Global, then
        // stops the executor and closes the screen.
        binding.btnVoltar.setOnClickListener {
            Global.handler.onDocumentError(
                CaptureDocumentData("", "", "", "finish")
            )

            if (cameraExecutor != null) cameraExecutor?.shutdown()

            finish()
        }

        setupTxtPosicione(showDefault = true)
        startCamera()

        setupTypeDocument()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (cameraExecutor != null)  cameraExecutor?.shutdown()
    }

    /**
     * onResume also follows onCreate, so on first launch startCamera runs twice and the second
     * call rebinds through unbindAll.
     */
    override fun onResume() {
        if (Global.closed) {
            finish()
        }

        setupTxtPosicione(showDefault = true)
        startCamera()

        super.onResume()
    }

    // Salva a imagem no diretório privado do app
    fun saveBitmapToFile(bitmap: Bitmap): Uri {
        // The file name is Global.type_document, and an existing file is deleted first, so each
        // save replaces the previous image of that document type. On IOException the error is only
        // printed, and the Uri is still returned.
        val file = getPrivateExternalFile(this, Global.type_document, IMAGES_DIR_NAME)
        try {
            if (file.exists()) CAMDOFileUtils.fileDelete(file)

            file.createNewFile()

            val bos = FileOutputStream(file)
            bos.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return Uri.fromFile(file)
    }

    // Salva a imagem recortada e inicia a ConfirmCaptureActivity com a URI da imagem
    fun saveCroppedImage(bitmap: Bitmap?) {
        if (bitmap == null) return

        val fileUri = saveBitmapToFile(bitmap)
        // runOnUiThread runs the launch at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread {
            // Iniciar ConfirmCaptureActivity com a URI da imagem
            val intent = Intent(this, ConfirmCaptureActivity::class.java)
            intent.putExtra("image_path", fileUri.toString())
            startActivity(intent)
        }
    }

    /**
     * When showDefault is true, both passed texts are replaced with the default instructions, so
     * callers wanting their own text pass false.
     */
    fun setupTxtPosicione(
        txtPosicione1: String = "",
        txtPosicione2: String = "",
        showDefault: Boolean
    ) {
        var txtPosicione1 = txtPosicione1
        var txtPosicione2 = txtPosicione2

        if (showDefault) {
            txtPosicione1 = "Posicione seu documento na moldura"
            txtPosicione2 = "Abaixo para ser realizada a captura!"
        }

        binding.txtPosicione.setText(txtPosicione1)
        binding.txtPosicione2.setText(txtPosicione2)
    }

    /**
     * Clears Global.closed so onResume does not close the screen. The first substring match in the
     * order below picks the label, and a type matching none is shown after the "Documento: "
     * prefix.
     */
    fun setupTypeDocument() {
        Global.closed = false

        if (Global.type_document.contains("Identidade")) {
            binding.txtTypeDocument.setText("Documento de Identificação")
        } else if (Global.type_document.contains("FotoIdentidadeFrente")) {
            binding.txtTypeDocument.setText("Documento de Identificação - Frente")
        } else if (Global.type_document.contains("FotoIdentidadeVerso")) {
            binding.txtTypeDocument.setText("Documento de Identificação - Verso")
        } else if (Global.type_document.contains("CNH_FRENTE")) {
            binding.txtTypeDocument.setText("CNH - Frente")
        } else if (Global.type_document.contains("CNH_VERSO")) {
            binding.txtTypeDocument.setText("CNH - Verso")
        } else if (Global.type_document.contains("FotoComprovanteEndereco") || Global.type_document.contains("ComprovanteEndereco")) {
            binding.txtTypeDocument.setText("Endereco")
        } else if (Global.type_document.contains("FotoCertidaoCasamento") || Global.type_document.contains("CertidaoCasamento")) {
            binding.txtTypeDocument.setText("Certidão de Casamento")
        } else if (Global.type_document.contains("Renda") || Global.type_document.contains("ComprovanteRenda")) {
            binding.txtTypeDocument.setText("Comprovante de Renda")
        } else {
            binding.txtTypeDocument.setText("Documento: " + Global.type_document)
        }
    }

    /**
     * Encodes the NV21 data as a quality-100 JPEG over the full frame and decodes it back.
     * decodeByteArray returns null if the bytes cannot be decoded.
     */
    fun ImageProxy.toBitmap(): Bitmap? {
        val nv21 = yuv_420_888toNV21(this)

        val yuvImage = YuvImage(nv21, ImageFormat.NV21, width, height, null)
        val out = ByteArrayOutputStream()
        yuvImage.compressToJpeg(Rect(0, 0, width, height), 100, out)
        val imageBytes = out.toByteArray()

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }
}
