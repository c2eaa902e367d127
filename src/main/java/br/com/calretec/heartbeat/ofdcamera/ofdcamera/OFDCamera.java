/*
 * Call order matters: startCamera opens the camera, setDisplayMetrics should come before
 * attachToView because the preview size is chosen there, and setActualDeviceOrientation turns the
 * preview only once a camera is open. attachToView makes this instance the camera's preview
 * callback, so every frame lands in onPreviewFrame. That method either serves a pending
 * takePicture or passes the frame on through the delay throttle. cameraOrientation and
 * deviceOrientation feed both the preview turn and the picture turn. stopCamera undoes
 * attachToView and startCamera, and a later startCamera can open a camera again.
 */
package br.com.calretec.heartbeat.ofdcamera.ofdcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The capture screens' camera, on android.hardware.Camera: opens the first camera facing the given
 * way (front by default), shows its preview in a SurfaceView and hands its NV21 preview frames to a
 * PreviewCallback, no more often than the set delay. A picture is the next preview frame.
 */
public class OFDCamera implements Camera.PreviewCallback {

    /**
     * Which lens to open, compared with CameraInfo.facing in startCamera; fixed for the life of
     * the instance.
     */
    private final int facing;
    /**
     * Null until startCamera succeeds and again after stopCamera; getCamera and isCameraAvailable
     * test it.
     */
    private Camera camera;
    /**
     * The opened sensor's mounting angle in degrees, taken from its CameraInfo.
     */
    private int cameraOrientation;
    /**
     * Display rotation in degrees; 0 until setActualDeviceOrientation is called.
     */
    private int deviceOrientation;
    private DisplayMetrics displayMetrics;
    private SurfaceView surfaceView;
    private PreviewCallback previewCallback;
    /**
     * Set by takePicture and cleared by the frame that serves it, so one call gives one picture.
     */
    private TakePictureCallback pictureCallback;
    private int delayInMs;
    /**
     * Uptime of the last frame handed to previewCallback; 0 means none yet, so the first frame
     * always passes.
     */
    private long lastFrameTime;

    public OFDCamera() {
        this(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /** facing: Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1). */
    public OFDCamera(int facing) {
        this.facing = facing;
    }

    public OFDCamera startCamera() throws CameraNotStartedException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The loop stops at the first camera that opens, and does not run at all when one is
        // already open, so a second startCamera keeps the current camera.
        for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(id);
                    cameraOrientation = info.orientation;
                } catch (RuntimeException e) {
                    throw new CameraNotStartedException("camera " + id + " can't be opened: " + e.getMessage());
                }
            }
        }
        // Reached when no camera faces the wanted way, e.g. a device with only a back camera and
        // the default front facing.
        if (camera == null) {
            throw new CameraNotStartedException("no camera facing " + facing);
        }
        return this;
    }

    public OFDCamera setDisplayMetrics(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
        return this;
    }

    /** Shows the preview in a SurfaceView added to view, at the preview size that best fits the display. */
    public OFDCamera attachToView(ViewGroup view, Context context) throws CameraNotStartedException {
        // Throws unless startCamera has run.
        final Camera opened = getCamera();
        // Without setDisplayMetrics the size is sought for a 4:3 ratio instead of the screen's.
        Camera.Size size = getOptimalPreviewSize();
        Camera.Parameters parameters = opened.getParameters();
        parameters.setPreviewSize(size.width, size.height);
        // NV21 is the layout onPreviewFrame and toJpeg read frames in.
        parameters.setPreviewFormat(ImageFormat.NV21);
        opened.setParameters(parameters);
        opened.setPreviewCallback(this);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // The preview can start only once the surface exists; a failure here is
                    // printed and the screen stays without a preview, while no exception reaches
                    // the caller.
                    opened.setPreviewDisplay(holder);
                    opened.startPreview();
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        view.addView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    /** The least time between two frames handed on; frames in between are dropped. */
    public OFDCamera setDelayInMs(int delayInMs) {
        // 0, the default, lets every frame through.
        this.delayInMs = delayInMs;
        return this;
    }

    public OFDCamera setPreviewCallback(PreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
        return this;
    }

    public void stopCamera(FrameLayout view) {
        // Each part is guarded, so a second call, or one before attachToView, skips what is
        // already gone.
        if (surfaceView != null) {
            view.removeView(surfaceView);
            surfaceView = null;
        }
        if (camera != null) {
            // Clearing the callback first keeps frames from reaching onPreviewFrame while the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The next preview frame, upright, becomes the picture. */
    public void takePicture(TakePictureCallback callback) throws CameraNotStartedException {
        getCamera();
        // Calling again before a frame arrives replaces the earlier callback, which then never
        // hears back.
        pictureCallback = callback;
    }

    public boolean isCameraAvailable() {
        return camera != null;
    }

    /** The supported preview size nearest the display's aspect ratio, the largest of those; null without a camera. */
    public Camera.Size getOptimalPreviewSize() {
        if (camera == null) {
            // Only reachable before startCamera: attachToView throws in getCamera before calling
            // this.
            return null;
        }
        // Long side over short side, so portrait and landscape give the same target; e.g.
        // 1080x1920 gives 1.778.
        double target = displayMetrics == null ? 4.0 / 3
                : (double) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels)
                / Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Camera.Size best = null;
        for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
            double difference = Math.abs((double) size.width / size.height - target);
            double bestDifference = best == null ? Double.MAX_VALUE : Math.abs((double) best.width / best.height - target);
            // Ratios within 0.01 of the best count as equal and the wider size wins; e.g. with
            // target 1.778 and sizes 640x480, 1280x720, 1920x1080 in that order, 640x480 is taken
            // first, 1280x720 replaces it by being 0.444 closer, and 1920x1080 replaces that as an
            // equal ratio but wider.
            if (difference < bestDifference - 0.01 || (difference <= bestDifference + 0.01 && size.width > best.width)) {
                best = size;
            }
        }
        return best;
    }

    public Camera.Size getCurrentSize() throws CameraNotStartedException {
        return getCamera().getParameters().getPreviewSize();
    }

    /** rotation: the display's Surface.ROTATION_* value. Turns the preview to match it. */
    public void setActualDeviceOrientation(int rotation, Context context) {
        int[] degrees = {0, 90, 180, 270};
        // rotation & 3 keeps the index in 0..3; e.g. ROTATION_90 (1) gives 90. The value is kept
        // even without a camera, for later pictures.
        deviceOrientation = degrees[rotation & 3];
        if (camera != null) {
            // Front lenses are mirrored, so their sum is turned the other way; e.g. a front sensor
            // at 270 with the device at 90 gives 0, a back sensor at 90 held upright gives 90.
            int display = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (cameraOrientation + deviceOrientation) % 360) % 360
                    : (cameraOrientation - deviceOrientation + 360) % 360;
            camera.setDisplayOrientation(display);
        }
    }

    /** The clockwise turn, in degrees, that makes a preview frame upright for the device as it is held. */
    public int getAdjustedDeviceOrientation() throws CameraNotStartedException {
        getCamera();
        return uprightTurn();
    }

    private int uprightTurn() {
        // Frames are not mirrored here, so the front sum is used as it is; e.g. a front sensor at
        // 270 held upright gives 270.
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (cameraOrientation + deviceOrientation) % 360
                : (cameraOrientation - deviceOrientation + 360) % 360;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A pending picture takes this frame, which is then not passed to previewCallback.
        if (pictureCallback != null) {
            TakePictureCallback callback = pictureCallback;
            // Cleared before the slow decode so the next frame does not make a second picture.
            pictureCallback = null;
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] jpeg = toJpeg(data, size.width, size.height);
            // BitmapFactory cannot read NV21, so the frame goes through JPEG first.
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            Matrix turn = new Matrix();
            turn.postRotate(uprightTurn());
            callback.onPictureTaken(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), turn, true));
            return;
        }
        long now = SystemClock.uptimeMillis();
        // E.g. with a 200 ms delay and frames at 1000, 1100 and 1210 ms, the first passes, the
        // second (100 ms later) is dropped and the third (210 ms later) passes.
        if (previewCallback != null && (lastFrameTime == 0 || now - lastFrameTime >= delayInMs)) {
            lastFrameTime = now;
            previewCallback.onFrame(data, camera);
        }
    }

    /** An NV21 preview frame as JPEG. */
    public static byte[] toJpeg(byte[] nv21, int width, int height) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Null strides mean rows are packed tightly; the whole frame is compressed at quality 95.
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 95, jpeg);
        return jpeg.toByteArray();
    }

    private Camera getCamera() throws CameraNotStartedException {
        if (camera == null) {
            throw new CameraNotStartedException("camera not started");
        }
        return camera;
    }

    public interface PreviewCallback {
        void onFrame(byte[] frame, Camera camera);
    }

    public interface TakePictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    public static class CameraNotStartedException extends Exception {
        public CameraNotStartedException(String message) {
            super(message);
        }
    }
}
