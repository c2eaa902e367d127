/*
 * Draws a rounded-rectangle frame over its children and clears the area inside it to transparent,
 * leaving a bordered window, for example over a camera preview shown beneath. Corner radius,
 * border width, colour and margins come from XML attributes read in the two-argument constructor.
 * The margin fields set how far the box sits in from each edge, and dispatchDraw overwrites them
 * in landscape. Children are drawn first by super.dispatchDraw, then the border, then the clear,
 * so the cut-out also removes any child pixels inside the box.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

public class CameraOverlay extends ViewGroup {
    private int borderColor;
    private int borderWidth;
    private int cornerRadius;
    private float topMargin = 0.0f;
    private float leftMargin = 0.0f;
    private float rightMargin = 0.0f;
    private float bottomMargin = 0.0f;

    public CameraOverlay(Context context) {
        super(context);
    }

    public CameraOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        // Attributes are read after delegating to the three-argument constructor. The defaults are
        // radius 8, border width 3 and white. The one-argument constructor reads none, so radius
        // and width stay 0 and the colour stays 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CameraOverlay, 0, 0);
        this.cornerRadius = a.getInteger(R.styleable.CameraOverlay_cornerRadiusOFD, 8);
        this.borderWidth = a.getInteger(R.styleable.CameraOverlay_borderWidthOFD, 3);
        this.borderColor = a.getColor(R.styleable.CameraOverlay_borderColor, Color.WHITE);
        this.topMargin = a.getDimension(R.styleable.CameraOverlay_topMargin, 0.0f);
        this.leftMargin = a.getDimension(R.styleable.CameraOverlay_leftMargin, 0.0f);
        this.rightMargin = a.getDimension(R.styleable.CameraOverlay_rightMargin, 0.0f);
        this.bottomMargin = a.getDimension(R.styleable.CameraOverlay_bottomMargin, 0.0f);
        a.recycle();
    }

    public CameraOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Fixed margins in landscape orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The fields keep these values after the draw. Margins read from XML are therefore
            // replaced from the first landscape draw onward. On a 1920x1080 view the box spans x
            // 250..1670 and y 100..980.
            this.topMargin = 100.0f;
            this.leftMargin = 250.0f;
            this.rightMargin = 250.0f;
            this.bottomMargin = 100.0f;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // CLEAR sets every pixel the shape covers to fully transparent instead of painting a
        // colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float cRight = getWidth() - this.rightMargin;
        float cBottom = getHeight() - this.bottomMargin;
        RectF borderBox = new RectF(this.leftMargin, this.topMargin, cRight, cBottom);
        RectF cleanBox = new RectF(this.leftMargin, this.topMargin, cRight, cBottom);
        Paint paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(this.borderWidth);
        paintBorder.setColor(this.borderColor);
        paintBorder.setStyle(Paint.Style.STROKE);
        Path boxpath = new Path();
        boxpath.addRoundRect(borderBox, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        canvas.drawPath(boxpath, paintBorder);
        // The stroke is centred on the path, so this clear erases its inner half. With width 3,
        // about 1.5 pixels of border stay visible outside the box.
        canvas.drawRoundRect(cleanBox, this.cornerRadius, this.cornerRadius, paint);
    }
}
