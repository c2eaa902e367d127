/*
 * Drives the scanner activity with synthetic camera frames. Before each test one camera and the
 * autofocus feature are registered; open builds the activity with or without the "key" extra,
 * starts the preview through ScanFrames and reads the activity's private camera; show hands a
 * rendered code to the preview callback the activity registered. Results are read back from the
 * shadow activity as a result code, a "Result" extra and whether it is finishing. The @Config line
 * installs ScanFrames' surface-view shadow for every test here.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanFrames.ShadowLiveSurfaceView.class)
public class CameraTestActivityTest {
    /**
     * Both fields are reassigned by each open call and read by show, so open must run first in
     * every test.
     */
    private CameraTestActivity activity;
    private Camera camera;

    @Before
    public void cameraWithAutofocus() {
        // Camera id 0 with default info gives the activity one camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
    }

    /** Opens the scanner as BNBActivity does: capturarQrCode puts "key" 1, capturarCodigodeBarras nothing. */
    private void open(Integer key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraTestActivity.class);
        if (key != null) {
            intent.putExtra("key", key);
        }
        activity = Robolectric.buildActivity(CameraTestActivity.class, intent).setup().get();
        ScanFrames.startPreview(activity.getWindow().getDecorView());
        // The camera is private to the activity, so it is read by reflection; the field name
        // "camera" must match the activity's own.
        camera = ReflectionHelpers.getField(activity, "camera");
    }

    private void show(BitMatrix picture) {
        // ScanFrames.frame turns the picture into preview data for this camera, and
        // invokePreviewCallback delivers it as a live preview would.
        shadowOf(camera).invokePreviewCallback(ScanFrames.frame(camera, picture));
    }

    @Test
    public void qrCodeTextIsReturned() throws Exception {
        open(1);
        // Mode 1 with a QR picture: the decoded text comes back unchanged with RESULT_OK and the
        // activity closes.
        show(ScanFrames.qr(ScanFrames.PIX));
        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals(ScanFrames.PIX, result.getResultIntent().getStringExtra("Result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boletoBarcodeIsReturned() {
        // With no extra the barcode mode is used, and an ITF picture of CONVENIO is returned as
        // the result.
        open(null);
        show(ScanFrames.itf(ScanFrames.CONVENIO));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(ScanFrames.CONVENIO, shadowOf(activity).getResultIntent().getStringExtra("Result"));
        assertTrue(activity.isFinishing());
    }

    /** A frame with no code, and in the barcode mode a code that is not 44 characters long, return nothing. */
    @Test
    public void scannerStaysOpenWithoutABoletoCode() throws Exception {
        open(null);
        // A null picture feeds a frame that carries no code at all.
        show(null);
        show(ScanFrames.qr(ScanFrames.PIX));
        // No result intent and an unfinished activity show that neither frame produced an answer.
        assertNull(shadowOf(activity).getResultIntent());
        assertFalse(activity.isFinishing());
    }
}
