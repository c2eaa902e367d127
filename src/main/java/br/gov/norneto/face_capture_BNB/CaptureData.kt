/*
 * Result of one capture: image, success flag, message and image path.
 */
package br.gov.norneto.face_capture_BNB

class CaptureData(
    val image: String?, val sucesso: Boolean?, val mensagem: String?, val pathImage: String?
)
