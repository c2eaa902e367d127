package br.com.calretec.heartbeat.ofdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;

import br.gov.norneto.face_capture_BNB.CaptureFaceTest;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The pictures in front of the shadow camera, and how a test hands them to it as preview frames. */
final class CameraFrames {
    private CameraFrames() {
    }

    /** Adds the device's one camera, facing the given way, mounted as phones mount them. */
    static void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The camera that the screen's OFDCamera opened. */
    static Camera openedCamera(Object ofdCamera) {
        return ReflectionHelpers.getField(ofdCamera, "camera");
    }

    /**
     * Hands the upright picture to the camera as NV21 frames, as its sensor (mounted at the
     * camera's orientation) sees it, until done, running the main thread in between.
     */
    static void feedUntil(Activity activity, Object ofdCamera, Bitmap upright, int uprightTurn, BooleanSupplier done)
            throws InterruptedException {
        Matrix toSensor = new Matrix();
        toSensor.postRotate(-uprightTurn);
        byte[] frame = nv21(Bitmap.createBitmap(upright, 0, 0, upright.getWidth(), upright.getHeight(), toSensor, true));
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && !activity.isFinishing() && System.currentTimeMillis() < end) {
            Camera camera = openedCamera(ofdCamera);
            if (camera != null) {
                shadowOf(camera).invokePreviewCallback(frame);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            Thread.sleep(100);
        }
    }

    /** Runs the main thread until the activity finishes or a minute has passed. */
    static void runUntilFinished(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    static byte[] nv21(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + y / 2 * width + x;
                    yuv[uv] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    yuv[uv + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return yuv;
    }

    /**
     * CaptureFaceTest's drawn face, 480 x 640, its oval 220 pixels wide, with its eyes open or
     * shut, its mouth shut or smiling, and its eyes moved sideways by turn (a fraction of the
     * face's half width; positive to the picture's right) as when the head turns.
     */
    static Bitmap face(boolean eyesOpen, boolean smiling, float turn) {
        if (turn < 0) {
            // The other way is the mirror image.
            Matrix mirror = new Matrix();
            mirror.setScale(-1, 1);
            Bitmap other = face(eyesOpen, smiling, -turn);
            return Bitmap.createBitmap(other, 0, 0, other.getWidth(), other.getHeight(), mirror, true);
        }
        Bitmap front = CaptureFaceTest.face(480, 640, 220);
        Bitmap bitmap = front.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float s = 220 / 300f;
        Rect eyes = new Rect((int) (240 - 80 * s), (int) (320 - 66 * s), (int) (240 + 80 * s), (int) (320 - 9 * s));
        if (turn != 0) {
            paint.setColor(Color.rgb(220, 180, 150));
            canvas.drawRect(eyes, paint);
            Rect moved = new Rect(eyes);
            moved.offset((int) (turn * 110 * s), 0);
            canvas.drawBitmap(front, eyes, moved, null);
        }
        for (float dx : new float[]{-45, 45}) {
            float ex = 240 + turn * 110 * s + dx * s;
            if (!eyesOpen) {
                paint.setColor(Color.rgb(160, 130, 110));
                canvas.drawOval(new RectF(ex - 24 * s, cy(-43, s), ex + 24 * s, cy(-17, s)), paint);
                paint.setColor(Color.rgb(120, 90, 70));
                canvas.drawRect(ex - 22 * s, cy(-32, s), ex + 22 * s, cy(-28, s), paint);
            }
        }
        if (smiling) {
            paint.setColor(Color.rgb(220, 180, 150));
            canvas.drawRect(240 - 40 * s, cy(68, s), 240 + 40 * s, cy(92, s), paint);
            paint.setColor(Color.rgb(110, 30, 30));
            canvas.drawArc(new RectF(240 - 50 * s, cy(45, s), 240 + 50 * s, cy(105, s)), 0, 180, true, paint);
            paint.setColor(Color.rgb(245, 245, 240));
            canvas.drawRect(240 - 40 * s, cy(75, s), 240 + 40 * s, cy(85, s), paint);
        }
        return bitmap;
    }

    private static float cy(float dy, float s) {
        return 320 + dy * s;
    }

    /** A document: lines of black text on white, 640 x 480. */
    static Bitmap document(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(32);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 40, 80 + i * 60, paint);
        }
        return bitmap;
    }
}
