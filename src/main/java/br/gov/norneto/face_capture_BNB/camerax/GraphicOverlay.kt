package br.gov.norneto.face_capture_BNB.camerax

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * View that draws the graphics of the latest analysed frame, scaled from the frame's coordinates
 * to the view's.
 */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val lock = Any()
    private val graphics = mutableListOf<Graphic>()

    abstract class Graphic(private val overlay: GraphicOverlay) {
        abstract fun draw(canvas: Canvas)

        /** Maps a box of the frame (imageRect) onto the overlay. */
        fun calculateRect(imageRect: Rect, boundingBox: Rect): RectF {
            val scaleX = overlay.width.toFloat() / imageRect.width()
            val scaleY = overlay.height.toFloat() / imageRect.height()
            return RectF(
                boundingBox.left * scaleX, boundingBox.top * scaleY,
                boundingBox.right * scaleX, boundingBox.bottom * scaleY
            )
        }
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: Graphic) {
        synchronized(lock) { graphics.add(graphic) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) { graphics.forEach { it.draw(canvas) } }
    }
}
