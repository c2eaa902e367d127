/*
 * Drives the document capture screen to each of its three endings: a captured frame, a refused
 * camera permission, and a device with only a front camera. Each test builds the activity with a
 * session id in its params extra. It then reads the result code and the status extra the screen
 * finished with. The capture case also fetches the picture from DataHolder by the id in the result
 * intent.
 */
package br.com.calretec.heartbeat.ofdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;

import br.com.calretec.heartbeat.ofdcamera.capturedoc.CaptureDocActivity;
import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;

public class CaptureDocActivityTest extends CameraScreenTest {
    /**
     * setup() takes the activity through create, start and resume, so camera and permission checks
     * have run before it returns.
     */
    private ActivityController<CaptureDocActivity> start() {
        HashMap<String, String> params = new HashMap<>();
        params.put("SESSION_ID", "s-1");
        Intent intent = new Intent(app, CaptureDocActivity.class).putExtra("params", params);
        return Robolectric.buildActivity(CaptureDocActivity.class, intent).setup();
    }

    /**
     * Every ending must use FACESEQUENCE_RESULTCODE as the result code. The status travels in
     * EXTRA_FACE_RESULT, and 0 comes back when that extra is absent.
     */
    private static int result(CaptureDocActivity activity) {
        assertEquals(CaptureDocActivity.FACESEQUENCE_RESULTCODE, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getIntExtra(CaptureDocActivity.EXTRA_FACE_RESULT, 0);
    }

    @Test
    public void captureSendsTheNextFrameAndReturnsTheServersStatusAndThePicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        CaptureDocActivity activity = start().get();

        activity.findViewById(R.id.btn_capture_doc).performClick();
        assertFalse(activity.findViewById(R.id.btn_capture_doc).isEnabled());
        // The sensor sees the document lengthwise; the picture comes turned upright for the held phone.
        CameraFrames.feedUntil(activity, activity.getOFDCamera(), CameraFrames.document("CARTEIRA DE IDENTIDADE"), 0, () -> false);

        assertTrue(activity.isFinishing());
        assertEquals(200, result(activity));
        Bitmap picture = (Bitmap) DataHolder.retrieve(
                shadowOf(activity).getResultIntent().getStringExtra(CaptureDocActivity.EXTRA_FACE_IMAGE_ID));
        assertEquals(480, picture.getWidth());
        assertEquals(640, picture.getHeight());
    }

    @Test
    public void deniedCameraPermissionEndsWithThePermissionFailure() {
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<CaptureDocActivity> controller = start();
        // Robolectric shows no permission dialog, so the refusal is delivered by hand under the
        // request code the screen uses.
        controller.get().onRequestPermissionsResult(CaptureDocActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming replays the resume step, which acts on the refused permission.
        controller.pause().resume();

        assertEquals(-60006, result(controller.get()));
    }

    @Test
    public void noBackCameraEndsWithCameraNotStarted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only a front camera is registered, so the back camera this screen opens is absent.
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);

        assertEquals(CaptureDocActivity.STATUS_CAMERANOTSTARTED, result(start().get()));
    }
}
