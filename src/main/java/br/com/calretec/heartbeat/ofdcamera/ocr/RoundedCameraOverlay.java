package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera preview outside a centred oval where the face goes. The oval is diameter
 * pixels wide and diameter * ovalFormat high; FaceSequenceActivity maps it onto the preview image.
 */
public class RoundedCameraOverlay extends View {
    public float diameter;
    public float ovalFormat = 1.3f;

    private final Paint mask = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public RoundedCameraOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mask.setColor(Color.argb(179, 0, 0, 0));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        diameter = Math.min(width, height) * 0.75f;
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, width, height, Path.Direction.CW);
        float ovalHeight = diameter * ovalFormat;
        path.addOval(new RectF((width - diameter) / 2, (height - ovalHeight) / 2,
                (width + diameter) / 2, (height + ovalHeight) / 2), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, mask);
    }
}
