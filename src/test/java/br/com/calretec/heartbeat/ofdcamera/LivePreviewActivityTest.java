/*
 * Covers the live document-reading screen: a document frame read into fields and a picture, a
 * refused camera permission, and a device with only a front camera. start passes a session id and
 * JPEG_QUALITY 70. On success the result code equals PERMISSIONS_REQUEST_CAMERA, with status 200
 * in EXTRA_OCR_RESULT_CODE, the fields in EXTRA_OCR_RESULT and the image bytes in DataHolder. The
 * refusal ends with RESULT_CANCELED, and the missing camera ends with no result intent.
 */
package br.com.calretec.heartbeat.ofdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;

import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.com.calretec.heartbeat.ofdcamera.ocr.LivePreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

public class LivePreviewActivityTest extends CameraScreenTest {
    private ActivityController<LivePreviewActivity> start() {
        HashMap<String, String> params = new HashMap<>();
        params.put("SESSION_ID", "s-1");
        Intent intent = new Intent(app, LivePreviewActivity.class).putExtra("params", params).putExtra("JPEG_QUALITY", 70);
        return Robolectric.buildActivity(LivePreviewActivity.class, intent).setup();
    }

    @Test
    public void documentInFrontOfTheCameraIsReadAndItsFieldsAndPictureReturned() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        LivePreviewActivity activity = start().get();

        // Four text lines make up the frame. The CPF line must come back under CPF, and the date
        // on the NASCIMENTO line under DATA.
        CameraFrames.feedUntil(activity, activity.getOFDCamera(), CameraFrames.document(
                "REPUBLICA FEDERATIVA DO BRASIL", "NOME MARIA DA SILVA", "CPF 123.456.789-09", "NASCIMENTO 01/02/1980"),
                0, () -> false);

        assertTrue(activity.isFinishing());
        assertEquals(LivePreviewActivity.PERMISSIONS_REQUEST_CAMERA, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(200, result.getIntExtra(LivePreviewActivity.EXTRA_OCR_RESULT_CODE, 0));
        HashMap<String, String> fields = (HashMap<String, String>) result.getSerializableExtra(LivePreviewActivity.EXTRA_OCR_RESULT);
        assertEquals("123.456.789-09", fields.get("CPF"));
        assertEquals("01/02/1980", fields.get("DATA"));
        byte[] image = (byte[]) DataHolder.retrieve(result.getStringExtra(LivePreviewActivity.EXTRA_OCR_RESULT_IMAGE));
        // decodeByteArray returns null for bytes that aren't a picture, so a non-null value shows
        // the stored bytes decode.
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void deniedCameraPermissionFinishesWithoutAResult() {
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        ActivityController<LivePreviewActivity> controller = start();
        // Robolectric shows no dialog, so the refusal is delivered by hand. Pausing and resuming
        // then replays the resume that acts on it.
        controller.get().onRequestPermissionsResult(LivePreviewActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void noBackCameraFinishesWithoutAResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<LivePreviewActivity> controller = start();
        LivePreviewActivity activity = controller.get();

        assertTrue(activity.isFinishing());
        // A null result intent means the screen finished without any setResult data.
        assertNull(shadowOf(activity).getResultIntent());
        // Once destroyed, the screen leaves no frame thread behind.
        Thread frames = ((Handler) ReflectionHelpers.getField(activity, "frameThread")).getLooper().getThread();
        controller.pause().stop().destroy();
        // Waits up to 5 s for that thread to end; isAlive then shows whether destroying the screen
        // let the thread stop.
        frames.join(5000);
        assertFalse(frames.isAlive());
    }
}
