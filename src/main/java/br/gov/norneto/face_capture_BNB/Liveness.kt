/*
 * Stores the given handler in Global, then starts CaptureFace, which reports the outcome through
 * that handler's onSucess or onError.
 */
package br.gov.norneto.face_capture_BNB

import android.content.Context
import android.content.Intent

import br.gov.norneto.face_capture_BNB.utils.Global

class Liveness(private var iCaptureFaceHandler: ICaptureFaceHandler) {
    fun capture(context: Context) {
        Global.handler = iCaptureFaceHandler
        val intent = Intent(context, CaptureFace::class.java).apply {}
        context.startActivity(intent)
    }
}
