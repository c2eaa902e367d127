/*
 * Each time the overlay draws, the face's bounding box goes with imageRect through the inherited
 * calculateRect, and the resulting Rect is stroked in white.
 */
package br.gov.norneto.face_capture_BNB.face_detection

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect

import br.gov.norneto.face_capture_BNB.camerax.GraphicOverlay
import br.gov.norneto.face_capture_BNB.utils.Global

import com.google.mlkit.vision.face.Face

/** Draws a detected face's box on the overlay; it adds itself to the overlay when created. */
class FaceContourGraphic(
    overlay: GraphicOverlay,
    private val face: Face,
    private val imageRect: Rect
) : GraphicOverlay.Graphic(overlay) {

    /**
     * Stroke style with no fill, so the face stays visible inside the box; the line width comes
     * from Global.strokeWidthFace.
     */
    private val boxPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = Global.strokeWidthFace.toFloat()
    }

    /**
     * Because the graphic registers itself here, constructing it is enough to put it on the
     * overlay.
     */
    init {
        overlay.add(this)
    }

    /**
     * The rectangle is worked out again on every draw, not stored.
     */
    override fun draw(canvas: Canvas) {
        canvas.drawRect(calculateRect(imageRect, face.boundingBox), boxPaint)
    }
}
