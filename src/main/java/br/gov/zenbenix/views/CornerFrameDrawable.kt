/*
 * Draws a white L-shaped mark at each corner of its bounds with an 8-pixel anti-aliased stroke and
 * fills nothing else. Alpha and colour filter changes apply to that one paint.
 */
package br.gov.zenbenix.views

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/** Background that marks the four corners of its bounds, where the document is to be framed. */
class CornerFrameDrawable : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Each arm is a sixth of the shorter side: bounds of 600 by 300 give arms of 50 pixels.
        val len = minOf(b.width(), b.height()) / 6f
        val l = b.left.toFloat()
        val t = b.top.toFloat()
        val r = b.right.toFloat()
        val btm = b.bottom.toFloat()
        // drawLines reads four floats per segment, so these 32 floats form eight segments: one
        // horizontal and one vertical arm per corner, each pointing inward.
        canvas.drawLines(
            floatArrayOf(
                l, t, l + len, t, l, t, l, t + len,
                r, t, r - len, t, r, t, r, t + len,
                l, btm, l + len, btm, l, btm, l, btm - len,
                r, btm, r - len, btm, r, btm, r, btm - len
            ), paint
        )
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    /**
     * Reported as translucent because only thin marks are drawn and the rest of the bounds is left
     * clear.
     */
    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
