/*
 * Tests the face-capture flow end to end, with native graphics on a 720×1280 screen.
 * Liveness.capture starts CaptureFace from a plain activity, and StandInCamera.setPicture sets the
 * frame the camera gives. Results come back through an ICaptureFaceHandler whose success and error
 * calls are collected in lists. Global's frame count and timeout are set before each test, and the
 * picture is cleared after it. Two further tests check CustomImageUtil on its own: converting a
 * YUV frame whose rows are padded, and converting pixels to dp.
 */
package br.gov.norneto.face_capture_BNB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.Image;
import android.os.Looper;
import android.util.Base64;
import android.view.View;


import br.gov.norneto.face_capture_BNB.utils.CustomImageUtil;
import br.gov.norneto.face_capture_BNB.utils.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubcamera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp-mdpi")
public class CaptureFaceTest {
    /**
     * Copy-on-write lists let the handler add results from any thread while waitForResult reads
     * them on the test thread.
     */
    private final List<CaptureData> successes = new CopyOnWriteArrayList<>();
    private final List<CaptureData> errors = new CopyOnWriteArrayList<>();
    private ActivityController<CaptureFace> controller;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A long timeout means only the timeout test, which lowers it, can end by running out of
        // time.
        Global.INSTANCE.setQtdMaxFrame(3);
        Global.INSTANCE.setTimeout(90);
    }

    @After
    public void tearDown() {
        // Clearing the picture keeps one test's frame from reaching the next test.
        StandInCamera.setPicture(null);
    }

    private void startCapture() {
        Application app = RuntimeEnvironment.getApplication();
        // A plain host activity to call capture from; the CaptureFace it starts is then taken from
        // the application's started-activity queue.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new Liveness(new ICaptureFaceHandler() {
            @Override
            public void onSucess(CaptureData captureData) {
                successes.add(captureData);
            }

            @Override
            public void onError(CaptureData captureData) {
                errors.add(captureData);
            }
        }).capture(page);
        // capture only starts CaptureFace by intent, so the test builds the activity itself from
        // that same intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        controller = Robolectric.buildActivity(CaptureFace.class, started).setup();
        // The screen shows before the camera opens: drawing it lays out the oval.
        View screen = controller.get().getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Runs the main thread until the handler hears back or the time is up. */
    private void waitForResult(long millis) throws InterruptedException {
        // Polls in real time: idle runs the work posted to the main thread, and the sleep gives
        // other threads time to report.
        long end = System.currentTimeMillis() + millis;
        while (successes.isEmpty() && errors.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A drawn face of the given height (none for 0): skin oval, eye sockets with open eyes, brows, nose and mouth. */
    public static Bitmap face(int width, int height, float size) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(90, 90, 90));
        if (size == 0) {
            return bitmap;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // All sizes scale from a 300-unit design: s = size / 300. For example, size 220 gives s ≈
        // 0.733 and a skin oval about 161 × 213 pixels, centred in the bitmap.
        float cx = width / 2f;
        float cy = height / 2f;
        float s = size / 300f;
        paint.setColor(Color.rgb(220, 180, 150));
        canvas.drawOval(new RectF(cx - 110 * s, cy - 145 * s, cx + 110 * s, cy + 145 * s), paint);
        // Each eye sits 45 units left or right of centre. The socket, brow, white and iris are
        // drawn in that order, so each later shape covers the one before it.
        for (float dx : new float[]{-45, 45}) {
            float ex = cx + dx * s;
            paint.setColor(Color.rgb(160, 130, 110));
            canvas.drawOval(new RectF(ex - 34 * s, cy - 54 * s, ex + 34 * s, cy - 10 * s), paint);
            paint.setColor(Color.rgb(45, 35, 30));
            canvas.drawOval(new RectF(ex - 32 * s, cy - 65 * s, ex + 32 * s, cy - 51 * s), paint);
            paint.setColor(Color.rgb(235, 235, 235));
            canvas.drawOval(new RectF(ex - 22 * s, cy - 41 * s, ex + 22 * s, cy - 19 * s), paint);
            paint.setColor(Color.rgb(20, 30, 40));
            canvas.drawCircle(ex, cy - 30 * s, 10 * s, paint);
        }
        // Nose, then the shadow under it, then the mouth, all drawn below the eyes on the centre
        // line.
        paint.setColor(Color.rgb(235, 200, 170));
        canvas.drawOval(new RectF(cx - 14 * s, cy - 15 * s, cx + 14 * s, cy + 45 * s), paint);
        paint.setColor(Color.rgb(150, 120, 100));
        canvas.drawOval(new RectF(cx - 18 * s, cy + 36 * s, cx + 18 * s, cy + 48 * s), paint);
        paint.setColor(Color.rgb(150, 70, 70));
        canvas.drawOval(new RectF(cx - 38 * s, cy + 70 * s, cx + 38 * s, cy + 90 * s), paint);
        return bitmap;
    }

    @Test
    public void faceInsideTheOvalIsCapturedAndItsPhotoReachesTheHandler() throws Exception {
        StandInCamera.setPicture(face(720, 1280, 220));
        startCapture();
        // Allows up to 30 seconds of real time for detection and for the photo to be saved.
        waitForResult(30_000);

        assertTrue("errors: " + errors.size(), errors.isEmpty());
        assertEquals(1, successes.size());
        CaptureData data = successes.get(0);
        assertTrue(data.getSucesso());
        // The image arrives as Base64 without line breaks, and it must decode to a bitmap with a
        // width; the saved file at pathImage must not be empty.
        byte[] jpeg = Base64.decode(data.getImage(), Base64.NO_WRAP);
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth() > 0);
        assertTrue(new File(data.getPathImage()).length() > 0);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void noFaceWithinTheTimeLimitGivesTheTimeoutError() throws Exception {
        // Timeout of 2 with no face in the frame. idleFor moves the looper clock on one second at
        // a time, up to five, so the timeout fires without any real wait.
        Global.INSTANCE.setTimeout(2);
        StandInCamera.setPicture(face(720, 1280, 0));
        startCapture();
        for (int second = 0; second < 5 && errors.isEmpty(); second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        assertTrue(successes.isEmpty());
        assertEquals(1, errors.size());
        assertEquals("Tempo de Captura Excedido.", errors.get(0).getMensagem());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void closingTheScreenGivesTheInterruptedError() throws Exception {
        StandInCamera.setPicture(face(720, 1280, 0));
        startCapture();
        // Closing the screen before any face is found gives the interruption error instead of the
        // timeout.
        controller.pause().stop().destroy();

        assertTrue(successes.isEmpty());
        assertEquals(1, errors.size());
        assertEquals("Captura Interrompida.", errors.get(0).getMensagem());
    }

    /** A plane of the given size in one value, each row followed by padding bytes of 0. */
    private static Image.Plane plane(int width, int height, int padding, byte value) {
        // Each row takes width + padding bytes, so 64 + 16 = 80 bytes × 48 rows = 3,840 for luma.
        // The padding stays 0 from allocate, so a converter that ignored the row stride would read
        // those zeros as pixels.
        ByteBuffer buffer = ByteBuffer.allocate((width + padding) * height);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                buffer.put(row * (width + padding) + col, value);
            }
        }
        return new Image.Plane() {
            @Override public int getRowStride() { return width + padding; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return buffer; }
        };
    }

    @Test
    public void cameraFrameWithPaddedRowsBecomesTheSamePicture() {
        // An even grey frame (Y 200, no colour) whose rows each end in 16 bytes of padding, as many cameras give them.
        Image.Plane[] planes = {plane(64, 48, 16, (byte) 200), plane(32, 24, 16, (byte) 128), plane(32, 24, 16, (byte) 128)};
        Image frame = new Image() {
            @Override public int getFormat() { return ImageFormat.YUV_420_888; }
            @Override public int getWidth() { return 64; }
            @Override public int getHeight() { return 48; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Image.Plane[] getPlanes() { return planes; }
            @Override public void close() {}
        };
        Bitmap bitmap = new CustomImageUtil().toBitmap(frame);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                // Y 200 with neutral chroma under the BT.601 limited-range formula gives 1.164 ×
                // (200 − 16) ≈ 214. The check allows 6 either way, while a padding zero read as
                // luma would land near 0.
                assertEquals("pixel " + x + "," + y, 214, Color.green(bitmap.getPixel(x, y)), 6);
            }
        }
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void pixelsBecomeDpOnALowDensityScreen() {
        // ldpi is 120 dpi, so 300 px × 160 / 120 = 400 dp.
        assertEquals(400, new CustomImageUtil().convertPxToDp(300));
    }
}
