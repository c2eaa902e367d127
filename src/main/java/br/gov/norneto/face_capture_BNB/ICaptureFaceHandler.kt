/*
 * Callbacks that receive a CaptureData on success or error; the interface is serializable.
 */
package br.gov.norneto.face_capture_BNB

import java.io.Serializable

interface ICaptureFaceHandler : Serializable {
    fun onSucess(captureData: CaptureData)
    fun onError(captureData: CaptureData)
}
