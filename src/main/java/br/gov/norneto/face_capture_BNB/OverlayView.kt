/*
 * Draws a tinted overlay with a transparent oval hole, a white-outlined border and a status text
 * above it, sized from Global.areaPreviewReduzida. The overlay is painted into an offscreen bitmap
 * that is created on the first draw, once width and height are known. The oval drawn with the
 * CLEAR paint erases the tint only inside that bitmap, which is then drawn onto the view canvas.
 * setConfigDraw changes the border colour and the text and asks for a redraw.
 */
package br.gov.norneto.face_capture_BNB

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View

import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import br.gov.norneto.face_capture_BNB.utils.CustomImageUtil
import br.gov.norneto.face_capture_BNB.utils.Global

/**
 * OverlayView class handles custom Camera Overlay.
 */
class OverlayView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint()
    private val textPaint = Paint()

    private var bitmap: Bitmap? = null
    private var layer: Canvas? = null
    private val customImgUtil = CustomImageUtil()
    private var textInfo = ""

    private var border = Paint()

    private var holePaint = Paint()

    private var leftOval = 0.0
    private var topOval = 0.0
    private var rightOval = 0.0
    private var bottomOval = 0.0

    /**  Function to update the hole's position from outside of the class. */
    var holePosition = OverlayPosition(0.0f, 0.0f, 0.0f)
        set(value) {
            field = value
            // Redraw the view
            invalidate()
        }

    /** Function to init the object */
    init {
        // Alpha 255 makes the tint opaque, so only the cleared oval is see-through.
        paint.color = ColorUtils.setAlphaComponent(ContextCompat.getColor(context!!, R.color.BNBRed), 255)
        textPaint.color = Color.BLACK
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 48F
        textPaint.textAlign = Paint.Align.CENTER

        border.color = Color.parseColor("#FFFFFF")
        border.strokeWidth = Global.strokeWidthFace.toFloat()
        border.style = Paint.Style.STROKE
        border.isAntiAlias = true
        border.isDither = true

        holePaint.color = ContextCompat.getColor(context, android.R.color.transparent)
        // CLEAR mode erases pixels already drawn on the layer, so filling the oval with this paint
        // cuts the hole.
        holePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    /** Function to handle Bitmap initialization values. */
    private fun configureBitmap() {
        textInfo = "Inicializando captura de face"

        // Centres the oval in the view; for example, a width of 1080 and a reduced width of 486
        // give left 540-243=297 and right 540+243=783.
        leftOval = ((width / 2) - (Global.areaPreviewReduzida.width / 2)).toDouble()
        topOval = ((height / 2) - (Global.areaPreviewReduzida.height / 2)).toDouble()
        rightOval = ((width / 2) + (Global.areaPreviewReduzida.width / 2)).toDouble()
        bottomOval = ((height / 2) + (Global.areaPreviewReduzida.height / 2)).toDouble()
        val area = calculateArea()

        // Built from the current view size, so it needs layout to be done; it is not rebuilt if
        // the view is resized later.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        layer = Canvas(bitmap!!)
    }

    /** Function that calculate the camera focus's area. */
    fun calculateArea(): Double {
        // This is the area of the oval's bounding rectangle, not of the ellipse, and it is zero
        // until configureBitmap has set the bounds.
        val base = rightOval - leftOval
        val altura = bottomOval - topOval

        val area = (base * altura)

        return area
    }

    /** Function that handle the drawing of the overlay view. */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Setup waits for the first draw, when width and height have been measured.
        if (bitmap == null) {
            configureBitmap()
        }
        // The opaque tint is repainted each frame, covering the previous hole and text before they
        // are drawn again.
        layer?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)

        // The text is centred horizontally and placed 100 px above the oval's top.
        layer?.drawText(textInfo, (width / 2).toFloat(), topOval.toFloat() - 100, textPaint)
        // The border is drawn before the hole, so the clear oval erases the inner half of the
        // stroke and leaves only its outer half visible.
        layer?.drawOval(
            leftOval.toFloat(), topOval.toFloat(), rightOval.toFloat(), bottomOval.toFloat(), border
        )
        layer?.drawOval(
            leftOval.toFloat(),
            topOval.toFloat(),
            rightOval.toFloat(),
            bottomOval.toFloat(),
            holePaint
        )

        // The layer with its cleared hole is copied onto the view canvas; paint's alpha of 255
        // leaves it unchanged.
        canvas.drawBitmap(bitmap!!, 0f, 0f, paint)
    }

    /** Function to handle the Styling of the draw. */
    fun setConfigDraw(color: String, info: String) {
        // The text colour is reset to black on every call; color must be a string that
        // Color.parseColor accepts, otherwise the call throws.
        textPaint.color = Color.parseColor("#000000")
        border.color = Color.parseColor(color)
        textInfo = info
        // Requests onDraw so the new border colour and text are painted.
        invalidate()
    }
}
