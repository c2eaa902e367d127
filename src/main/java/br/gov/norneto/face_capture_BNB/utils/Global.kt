/*
 * Holds process-wide mutable settings and state in one singleton, read and written by other
 * classes without synchronization: camera choice, capture thresholds, preview sizes, messages, the
 * captured image and completion flags. handler must be assigned before its first read.
 */
package br.gov.norneto.face_capture_BNB.utils

import android.util.Size

import br.gov.norneto.face_capture_BNB.ICaptureFaceHandler

object Global {
    lateinit var handler: ICaptureFaceHandler
    var concluido: Boolean = false
    var debug: Boolean = false
    var msg: String = "Centralize seu rosto"
    var enviarFoto: Boolean = false
    var tipoCamera: String = "Frontal"
    var indexCamera: Int = 1
    var strokeWidthFace: Double = 10.0
    var titulo: String = "Centralize seu rosto"
    var tempoContador: Int = 3
    var qtdMaxFrame: Int = 50
    var qtdMaxFoto: Int = 1
    var areaDevice =  Size(480,760) // Width e Height
    var areaPreview= Size(480,760) // Width e Height
    var areaPreviewReduzida =  Size(480,760) // Width e Height
    var pathImg: String = ""
    var imgbase64: String = ""
    var timeout: Int = 90
    var allowSwitchCamera: Boolean = true
}
