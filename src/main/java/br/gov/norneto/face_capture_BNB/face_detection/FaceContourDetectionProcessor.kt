/*
 * Runs camera frames through ML Kit face detection and checks each detected face in onSuccess
 * against eye-open, head-angle and size limits, drawing its contour and a colored hint on the
 * overlay. qtdFrame counts consecutive frames in which a face passes every check. Any failing
 * check, or a frame without a face, resets the count to zero. When the count reaches
 * Global.qtdMaxFrame, the Global flags are set and the frame bitmap is rotated, Base64-encoded and
 * handed to CameraManager.takePhoto. The size limits are fixed once, in init, from the overlay's
 * oval area.
 */
package br.gov.norneto.face_capture_BNB.face_detection

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log

import br.gov.norneto.face_capture_BNB.CaptureFace
import br.gov.norneto.face_capture_BNB.camerax.BaseImageAnalyzer
import br.gov.norneto.face_capture_BNB.camerax.CameraManager
import br.gov.norneto.face_capture_BNB.camerax.GraphicOverlay
import br.gov.norneto.face_capture_BNB.databinding.CameraUiOverlayBinding
import br.gov.norneto.face_capture_BNB.utils.CustomImageUtil
import br.gov.norneto.face_capture_BNB.utils.Global

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

import java.io.IOException

class FaceContourDetectionProcessor(
    private val view: GraphicOverlay,
    private val cameraUiContainer: CameraUiOverlayBinding,
    private val captureFace: CaptureFace,
    private val cameraManager: CameraManager
) :
    BaseImageAnalyzer<List<Face>>() {

    /**
     * Consecutive passing frames; reset on any failed check, on an empty result and right after a
     * capture.
     */
    private var qtdFrame = 0
    private val areaOval: Double
    private val leftCircle: Double
    private val rightCircle: Double
    private val topCircle: Double
    private val bottomCircle: Int
    /**
     * With an oval area of 100000 px², a bounding box between 20000 and 50000 px² (areaMin to
     * areaMax) counts as the right distance.
     */
    private var areaMin: Double
    private var areaMax: Double

    private val customImageUtil = CustomImageUtil()

    // Real-time contour detection
    private val realTimeOpts = FaceDetectorOptions.Builder()
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
        .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
        .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
        .build()

    /**
     * One detector is built here and shared by every frame; stop closes it, and it cannot process
     * frames after that.
     */
    private val detector: FaceDetector = FaceDetection.getClient(realTimeOpts)


    init {
        // The oval area is read only once, at construction, so later changes to the overlay size
        // do not move areaMin or areaMax.
        areaOval = cameraUiContainer.overlay.calculateArea()
        leftCircle = (Global.areaPreviewReduzida.width / 2) * 0.4
        rightCircle = (Global.areaPreviewReduzida.width / 2) * 2.2
        topCircle = (Global.areaPreviewReduzida.height / 2) * 0.45
        // This one is computed in integers: a height of 760 gives 380 * 2 = 760, while topCircle
        // gives 380 * 0.45 = 171.0.
        bottomCircle = (Global.areaPreviewReduzida.height / 2) * 2

        areaMin = areaOval * 0.2
        areaMax = areaOval * 0.5
    }


    override fun onSuccess(
        results: List<Face>,
        graphicOverlay: GraphicOverlay,
        rect: Rect,
        imgBitmap: Bitmap
    ) {
        graphicOverlay.clear()

        // On an empty list the message turns red and the counter resets; the loop below then draws
        // nothing.
        if (results.isNullOrEmpty()) {
            cameraUiContainer.overlay.setConfigDraw("#C0392B", "Rosto Não Detectado!")
            qtdFrame = 0
        }
        // Each face overwrites the overlay message, so with several faces the last one in the list
        // sets the text, and a failing face resets the shared counter for all of them.
        for (face in results) {
            var textColor = "#808080"
            var mensagemValidate: String
            val left = face.boundingBox.left
            val right = face.boundingBox.right
            val top = face.boundingBox.top
            val bottom = face.boundingBox.bottom
            val area = face.boundingBox.width() * face.boundingBox.height()
            val positionX = face.boundingBox.exactCenterX()
            val positionY = face.boundingBox.exactCenterY()

            // An eye probability the detector did not compute (a turned or partly hidden face)
            // counts as a closed eye.
            if ((face.leftEyeOpenProbability ?: 0f) < 0.6) {
                qtdFrame = 0
                mensagemValidate = "Mantenha os olhos abertos"
            } else if ((face.rightEyeOpenProbability ?: 0f) < 0.6) {
                qtdFrame = 0
                mensagemValidate = "Mantenha os olhos abertos"
            } else if (face.headEulerAngleY > 10 || face.headEulerAngleY < -10) {
                qtdFrame = 0
                mensagemValidate = "Olhe para frente"

            } else if (face.headEulerAngleX > 10 || face.headEulerAngleX < -10) {
                qtdFrame = 0
                mensagemValidate = "Endireite o Rosto"
            } else if (face.headEulerAngleZ > 10 || face.headEulerAngleZ < -10) {
                qtdFrame = 0
                mensagemValidate = "Endireite a Postura"
            } else {
                when {
                    area < areaMin -> {
                        qtdFrame = 0
                        mensagemValidate = "Aproxime a câmera do seu rosto"
                    }
                    area > areaMax -> {
                        qtdFrame = 0
                        mensagemValidate = "Afaste a câmera do seu rosto"
                    }
                    else -> {
                        qtdFrame += 1
                        // With qtdMaxFrame at 50, the 50th consecutive passing frame triggers the
                        // capture and restarts the count.
                        if(qtdFrame >= Global.qtdMaxFrame){
                            Global.concluido = true
                            qtdFrame = 0
                            Global.enviarFoto = true
                            enviarFoto(imgBitmap)
                            mensagemValidate = "Captura concluída"
                        }else{
                            mensagemValidate = "Por favor, aguarde"
                        }
                        // Green is used both while waiting and on completion; every failure keeps
                        // the grey default.
                        textColor = "#32CD32"


                    }
                }
            }

            // The constructed graphic is not kept here.
            FaceContourGraphic(graphicOverlay, face, rect)
            cameraUiContainer.overlay.setConfigDraw(textColor, mensagemValidate)

        }

        // postInvalidate may be called off the UI thread; it requests a single redraw after all
        // faces of this frame are handled.
        graphicOverlay.postInvalidate()
    }


    // Passando a Foto
    private fun enviarFoto(bitmap: Bitmap) {
        // Alterando posição da Imagem
        val rotatedBitmap = customImageUtil.rotate(bitmap, 270)
        // rotate recycles its input whenever it creates a new bitmap, so imgBitmap must not be
        // used after this call.
        val imgBase64 = customImageUtil.encodeTobase64(rotatedBitmap!!)
        // onSuccess sets Global.enviarFoto just before calling here, so the photo is sent on that
        // path.
        if (Global.enviarFoto) {
            cameraManager.takePhoto(imgBase64!!)
        }
    }


    override fun detectInImage(image: InputImage): Task<List<Face>> {
        return detector.process(image)
    }

    override fun getGraphicOverlay(): GraphicOverlay {
        return view
    }

    override fun onFailure(e: Exception) {
        // A failed frame is only logged; qtdFrame and the overlay message keep their values.
        Log.w("FaceDetectorProcessor", "O Processo de Detecção Facial Falhou.$e")
    }

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Log.e(
                TAG,
                "Exception thrown while trying to close Face Detector: $e"
            )
        }
    }

    companion object {
        private const val TAG = "FaceDetectorProcessor"
    }
}
