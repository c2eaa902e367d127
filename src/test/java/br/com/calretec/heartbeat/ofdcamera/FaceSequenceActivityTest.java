/*
 * Tests the face-sequence screen in its passive and active liveness modes, plus its failure
 * endings. start fills the params, options and instructions extras, draws the window once and
 * idles the main looper before any frame is fed. Frames come from CameraFrames at rotation 270,
 * which is used for the front camera. Results are read from EXTRA_FACE_RESULT, and the images are
 * fetched from DataHolder by the id in the result intent. The active test walks five steps and
 * checks the captured-image count after each.
 */
package br.com.calretec.heartbeat.ofdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.calretec.heartbeat.FaceAuthorization;
import br.com.calretec.heartbeat.ofdcamera.facesequence.FaceSequenceActivity;
import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;
import br.gov.norneto.face_capture_BNB.CaptureFaceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

public class FaceSequenceActivityTest extends CameraScreenTest {
    /** As BNBActivity starts it. */
    private ActivityController<FaceSequenceActivity> start(boolean passive) {
        HashMap<String, String> params = new HashMap<>();
        params.put("SESSION_ID", "s-1");
        HashMap<String, Object> options = new HashMap<>();
        // PASSIVE_FACE_LIVENESS selects the mode. The tests below expect one image when it is true
        // and five, one per instruction step, when it is false.
        options.put("PASSIVE_FACE_LIVENESS", passive);
        HashMap<String, String> instructions = new HashMap<>();
        instructions.put("NEUTRAL", "Aguarde a próxima instrução");
        Intent intent = new Intent(app, FaceSequenceActivity.class)
                .putExtra("params", params).putExtra("options", options).putExtra("instructions", instructions);
        ActivityController<FaceSequenceActivity> controller = Robolectric.buildActivity(FaceSequenceActivity.class, intent).setup();
        View screen = controller.get().getWindow().getDecorView();
        // Drawing the decor view into an off-screen ARGB_8888 bitmap runs every view's draw pass
        // once before the first frame arrives.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever was posted to the main thread during setup and drawing.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Fails the test unless the result code is FACESEQUENCE_RESULTCODE. Returns the status extra,
     * or 0 when it is missing.
     */
    private static int faceResult(FaceSequenceActivity activity) {
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(FaceSequenceActivity.FACESEQUENCE_RESULTCODE, shadow.getResultCode());
        return shadow.getResultIntent().getIntExtra(FaceSequenceActivity.EXTRA_FACE_RESULT, 0);
    }

    @Test
    public void passiveCheckSendsTheNeutralFaceAndReturnsTheServersStatusAndImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        FaceSequenceActivity activity = start(true).get();

        // The condition never holds, so feeding the neutral face goes on until feedUntil ends by
        // itself.
        CameraFrames.feedUntil(activity, activity.getOFDCamera(), CameraFrames.face(true, false, 0), 270, () -> false);

        assertTrue(activity.isFinishing());
        assertEquals(200, faceResult(activity));
        List<byte[]> images = (List<byte[]>) DataHolder.retrieve(
                shadowOf(activity).getResultIntent().getStringExtra(FaceSequenceActivity.EXTRA_FACE_IMAGE_LIST_ID));
        assertEquals(1, images.size());
        assertNotNull(BitmapFactory.decodeByteArray(images.get(0), 0, images.get(0).length));
    }

    @Test
    public void activeCheckWalksTheInstructionsOnTheFramesAndReturnsOneImageEach() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        FaceSequenceActivity activity = start(false).get();
        // Reflection reaches the private faceAuthorization field, so each step's captured-image
        // count can be checked as the steps advance.
        FaceAuthorization faceAuthorization = ReflectionHelpers.getField(activity, "faceAuthorization");
        // NEUTRAL, BLINK, SMILE, TURN_LEFT, TURN_RIGHT; the subject's left is the picture's right.
        Bitmap[] faces = {CameraFrames.face(true, false, 0), CameraFrames.face(false, false, 0),
                CameraFrames.face(true, true, 0), CameraFrames.face(true, false, 0.4f), CameraFrames.face(true, false, -0.4f)};

        for (int i = 0; i < faces.length; i++) {
            // done is a fresh effectively-final copy of i + 1, so the lambda can capture it; the
            // loop variable i itself can't be captured.
            int done = i + 1;
            // Each face is fed only until the count reaches done. For example, the third face
            // (SMILE) stops at 3 images, so a step can't bleed into the next.
            CameraFrames.feedUntil(activity, activity.getOFDCamera(), faces[i], 270,
                    () -> faceAuthorization.getCapturedImages().size() == done);
            assertEquals(done, faceAuthorization.getCapturedImages().size());
        }
        // With all five images taken, the last face keeps being fed so the screen can send them
        // and finish; the condition never stops this early.
        CameraFrames.feedUntil(activity, activity.getOFDCamera(), faces[4], 270, () -> false);

        assertEquals(200, faceResult(activity));
        List<byte[]> images = (List<byte[]>) DataHolder.retrieve(
                shadowOf(activity).getResultIntent().getStringExtra(FaceSequenceActivity.EXTRA_FACE_IMAGE_LIST_ID));
        // Five images: one each for NEUTRAL, BLINK, SMILE, TURN_LEFT and TURN_RIGHT.
        assertEquals(5, images.size());
    }

    @Test
    public void deniedCameraPermissionEndsWithThePermissionFailure() {
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        ActivityController<FaceSequenceActivity> controller = start(true);
        // The system dialog was asked for and refused: the next resume gives up.
        controller.get().onRequestPermissionsResult(FaceSequenceActivity.PERMISSIONS_REQUEST_CAMERA,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();

        assertTrue(controller.get().isFinishing());
        assertEquals(-50006, faceResult(controller.get()));
    }

    @Test
    public void missingOptionsEndWithTheFaceAuthorizationFailure() {
        // The options and instructions extras are left out, and params is empty.
        Intent intent = new Intent(app, FaceSequenceActivity.class).putExtra("params", new HashMap<String, String>());
        FaceSequenceActivity activity = Robolectric.buildActivity(FaceSequenceActivity.class, intent).create().get();

        // Only create() has run, yet the activity is already finishing, so the missing options are
        // caught during creation.
        assertTrue(activity.isFinishing());
        assertEquals(-50005, faceResult(activity));
    }

    @Test
    public void noFrontCameraEndsWithCameraNotStarted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only a back camera is registered, so the front camera this screen needs is absent.
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        FaceSequenceActivity activity = start(true).get();

        assertTrue(activity.isFinishing());
        assertEquals(FaceSequenceActivity.STATUS_CAMERANOTSTARTED, faceResult(activity));
    }

    @Test
    public void faceSmallerThanTheOvalIsToldToComeCloser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CameraFrames.addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        FaceSequenceActivity activity = start(true).get();
        TextView label = activity.findViewById(R.id.face_label);

        // Feeding stops as soon as the label shows the come-closer text, rather than running to
        // feedUntil's end.
        CameraFrames.feedUntil(activity, activity.getOFDCamera(), CaptureFaceTest.face(480, 640, 120), 270,
                () -> label.getText().toString().equals("Aproxime o rosto da \u00e1rea demarcada"));

        assertEquals("Aproxime o rosto da \u00e1rea demarcada", label.getText().toString());
        // The screen keeps running: a face that is too small only changes the guidance text.
        assertFalse(activity.isFinishing());
    }
}
