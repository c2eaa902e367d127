package br.gov.norneto.nelmobile;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Arrays;

/** Camera preview frames made from the tests' own barcode and QR pictures, and a live preview surface. */
final class ScanFrames {
    static final String PIX = "00020126580014br.gov.bcb.pix0136123e4567-e12b-12d1-a456-426655440000"
            + "5204000053039865802BR5913Fulano de Tal6008BRASILIA62070503***63041D3D";
    static final String CONVENIO = "83620000001234500861234567890120251216000001";

    static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
    }

    static BitMatrix itf(String digits) {
        return new ITFWriter().encode(digits, BarcodeFormat.ITF, 0, 120);
    }

    /** An NV21 frame of the camera's preview size: the picture centred in the luminance plane. */
    static byte[] frame(Camera camera, BitMatrix picture) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xff);
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
        if (picture != null) {
            int left = (size.width - picture.getWidth()) / 2;
            int top = (size.height - picture.getHeight()) / 2;
            for (int y = 0; y < picture.getHeight(); y++) {
                for (int x = 0; x < picture.getWidth(); x++) {
                    if (picture.get(x, y)) {
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    /** Tells the CameraPreview inside the screen's cameraPreview frame that its surface is ready. */
    static void startPreview(View screen) {
        ViewGroup previewFrame = screen.findViewById(ViewIds.cameraPreview);
        SurfaceView preview = (SurfaceView) previewFrame.getChildAt(0);
        ((LiveSurfaceHolder) preview.getHolder()).emitSurfaceChanged(ImageFormat.NV21, 640, 480);
    }

    /** Robolectric's surface holder has no Surface; a device's has one once the preview shows. */
    static class LiveSurfaceHolder extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface();

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Implements(SurfaceView.class)
    public static class ShadowLiveSurfaceView extends ShadowSurfaceView {
        private final LiveSurfaceHolder holder = new LiveSurfaceHolder();

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }
}
