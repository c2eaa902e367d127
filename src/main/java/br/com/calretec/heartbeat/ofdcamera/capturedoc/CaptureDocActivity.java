/*
 * Runs a back-camera capture screen: it asks for camera permission, shows a live preview, takes
 * one photo when the button is tapped, sends it through FaceAuthorization and returns the outcome
 * to the caller. onCreate builds the text map and the FaceAuthorization from the "params" and
 * "instructions" extras. onResume calls start, which checks permission and attaches the camera to
 * the preview. onClick keeps a JPEG copy of the shot in capturedImage and sends the bitmap.
 * finish(int) stops the camera and hands back the status and a DataHolder id for the image. The
 * requestedPermission flag is shared across the permission methods so the system request is made
 * only once until a rationale resets it.
 */
package br.com.calretec.heartbeat.ofdcamera.capturedoc;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.calretec.heartbeat.FaceAuthorization;
import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.OFDCamera;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

import com.ca.android.app.CaMDOView;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * As a FaceAuthorization callback, only onFailure acts, by ending the activity; the other three
 * callbacks are left empty.
 */
public class CaptureDocActivity extends AppCompatActivity implements FaceAuthorization.FaceAuthorizationCallback, View.OnClickListener {

    private static final String TAG = "FACEDOC";

    /**
     * These negative codes are put into EXTRA_FACE_RESULT, beside whatever codes FaceAuthorization
     * reports.
     */
    public static final  int    STATUS_CAMERANOTSTARTED      = -60002;
    private static final int    STATUS_CAMERAPERMISSIONFAILURE = -60006;
    private static final int    STATUS_FACEAUTHORIZATIONFAIL = -60005;

    /**
     * setResult always gets this code, whatever the outcome, so callers must read
     * EXTRA_FACE_RESULT to tell success from failure.
     */
    public static final  int FACESEQUENCE_RESULTCODE =  50548;
    public static final String EXTRA_FACE_RESULT     = "FACERESULT";
    public static final String EXTRA_FACE_IMAGE_ID   = "FACEIMAGEID";
    public static final  int PERMISSIONS_REQUEST_CAMERA = 32132;

    private OFDCamera ofdCamera;
    private FaceAuthorization faceAuthorization;
    private ViewGroup preview;
    private Button btnCaptureDoc;
    /**
     * Set true only after the camera is attached and cleared in onPause, so onResume starts the
     * camera again only when it is not already running.
     */
    private boolean isRunning = false;
    /**
     * Holds the quality-80 JPEG bytes of the last shot; it stays null until a picture is taken,
     * and finish attaches an image only when it is set.
     */
    private byte[] capturedImage;

    /**
     * Holds the default button and dialog texts; entries from the "instructions" extra replace
     * those with the same key.
     */
    private HashMap<String, String> instructionMap = new HashMap<>();
    /**
     * Becomes true once the system permission request has been issued; askCameraPermission resets
     * it when a rationale should be shown.
     */
    private boolean requestedPermission = false;

    @Override
    public void onFailure(int status) {
        finish(status);
    }

    @Override
    public void onFinish(int status) {
    }

    @Override
    public void onNewInstruction(String instruction) {
    }

    @Override
    public void onFinishInstruction(int instructionId) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideUI();
        setContentView(R.layout.activity_capture_doc);

        preview = findViewById(R.id.doc_preview_area);
        btnCaptureDoc = findViewById(R.id.btn_capture_doc);

        // The defaults are put in before putAll, so the caller's values win for the same key.
        instructionMap.put("BUTTON_CAPTURE", "Capturar");
        instructionMap.put("PERMISSION_DIALOG_TITLE", this.getString(R.string.permission_dialog_title));
        instructionMap.put("PERMISSION_DIALOG_CONTENT", this.getString(R.string.permission_dialog_content));
        instructionMap.put("PERMISSION_DIALOG_YES", this.getString(R.string.permission_dialog_yes));
        instructionMap.put("PERMISSION_DIALOG_NO", this.getString(R.string.permission_dialog_no));

        try {
            // If "params" is missing, parameters is null and the loop below throws, so the catch
            // ends the activity with STATUS_FACEAUTHORIZATIONFAIL.
            HashMap<String, String> parameters = (HashMap<String, String>) getIntent().getSerializableExtra("params");

            if (getIntent().getSerializableExtra("instructions") != null) {
                HashMap<String, String> instructions = (HashMap<String, String>) getIntent().getSerializableExtra("instructions");

                instructionMap.putAll(instructions);
            }

            faceAuthorization = new FaceAuthorization(this, this);
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                faceAuthorization.addParameter(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            // After this call onCreate still goes on to wire and label the button below.
            finish(STATUS_FACEAUTHORIZATIONFAIL);
        }

        CaMDOView.setOnClickListener(btnCaptureDoc, this);
        btnCaptureDoc.setText(instructionMap.get("BUTTON_CAPTURE"));
    }


    /**
     * Compresses into an in-memory stream; onClick calls it with quality 80, so the bytes are a
     * lossy copy of the frame.
     */
    private static byte[] compressJpeg(Bitmap b, int quality) {
        ByteArrayOutputStream stream =  new ByteArrayOutputStream();

        b.compress(Bitmap.CompressFormat.JPEG, quality, stream);

        return stream.toByteArray();
    }


    /**
     * The camera is stopped first so the preview is released before the result is built.
     */
    private void finish(int code) {
        stop();

        Intent resultIntent = new Intent();
        resultIntent.putExtra(CaptureDocActivity.EXTRA_FACE_RESULT, code);

        if (capturedImage != null) {
            // The stored image is decoded from the JPEG bytes, so the caller receives the
            // compressed version rather than the original bitmap.
            Bitmap bitmap = toBitmap(capturedImage);

            resultIntent.putExtra(CaptureDocActivity.EXTRA_FACE_IMAGE_ID, DataHolder.save(bitmap));
        }

        setResult(CaptureDocActivity.FACESEQUENCE_RESULTCODE, resultIntent);
        finish();
    }

    private static Bitmap toBitmap(byte[] array) {
        return BitmapFactory.decodeByteArray(array, 0, array.length);
    }


    /**
     * Built lazily on first use and then reused by start, stop, setOrientation and onClick, so
     * they all drive the same back-facing camera.
     */
    public OFDCamera getOFDCamera() {
        if (ofdCamera == null) {
            ofdCamera = new OFDCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        return ofdCamera;
    }


    /**
     * requestWindowFeature must run before setContentView, which is why onCreate calls this first;
     * any exception is ignored.
     */
    private void hideUI(){
        try{
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if(getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        catch(Exception e){}
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull  String[] permissions,
                                           @NonNull  int[] grantResults) {

        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            // Only a grant starts the camera here; a denial is not handled in this method.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                start();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isRunning) {
            start();
        }

        // The listener removes itself on its first call, so setOrientation runs once, after the
        // preview has been laid out on this resume.
        preview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){

                    @Override
                    public void onGlobalLayout() {
                        preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        setOrientation();
                    }
                });
    }


    /**
     * Returns 1 when permission is granted, 2 when a rationale should be shown, 3 when a request
     * was already made and it is still not granted, and 0 when a request has just been issued;
     * start acts on each code.
     */
    public int askCameraPermission() {
        if (ContextCompat
                .checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Show an explanation to the user asynchronously -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                requestedPermission = false;
                // requestedPermission is cleared so that the rationale's "yes" button can issue a
                // fresh request.
                return 2;
            }

            if (requestedPermission) {
                return 3;
            }

            showRequestPermission();

            // start does nothing for 0; the camera starts later from onRequestPermissionsResult if
            // the user grants access.
            return 0;
        }

        return 1;
    }


    /**
     * The flag guard means repeated calls issue at most one system request until the flag is
     * reset.
     */
    private void showRequestPermission() {
        if (!requestedPermission) {
            requestedPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    CaptureDocActivity.PERMISSIONS_REQUEST_CAMERA);
        }
    }


    /**
     * "Yes" asks again for permission, and "no" ends the activity with
     * STATUS_CAMERAPERMISSIONFAILURE.
     */
    private void showCameraRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(instructionMap.get("PERMISSION_DIALOG_CONTENT"))
                .setCancelable(true)
                .setPositiveButton(instructionMap.get("PERMISSION_DIALOG_YES"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showRequestPermission();
                    }
                })
                .setNegativeButton(instructionMap.get("PERMISSION_DIALOG_NO"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CaptureDocActivity.this.finish(STATUS_CAMERAPERMISSIONFAILURE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(instructionMap.get("PERMISSION_DIALOG_TITLE"));

        alert.show();
    }

    /**
     * getRealMetrics was added in API 17.
     */
    @TargetApi(17)
    private void start() {
        int cameraPermission = askCameraPermission();

        switch (cameraPermission) {
            case 2:
                showCameraRationale();
                break;
            case 3:
                finish(STATUS_CAMERAPERMISSIONFAILURE);
                break;
            case 1:
                try{
                    // Real metrics cover the whole physical display, including system bars, and
                    // the camera uses them to size its output.
                    DisplayMetrics realMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);

                    // Each call returns the camera, so startCamera, setDisplayMetrics and
                    // attachToView run in order on one object.
                    getOFDCamera().startCamera()
                            .setDisplayMetrics(realMetrics)
                            .attachToView(preview, this);
                    // This is reached only if attaching succeeded, so a failure leaves isRunning
                    // false.
                    isRunning = true;
                } catch (OFDCamera.CameraNotStartedException e) {
                    e.printStackTrace();
                    finish(STATUS_CAMERANOTSTARTED);
                }
                break; 
            default:
                break;
        }
    }


    /**
     * Errors are only logged, because finish may call this when the camera never started.
     */
    private void stop() {
        try {
            View rootView = findViewById(R.id.doc_preview_area);
            getOFDCamera().stopCamera((FrameLayout)rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPause() {
        // This is cleared before stopping so the next onResume starts the camera again.
        isRunning = false;
        super.onPause();
        stop();
    }


    private void setOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // getOrientation is the older name for getRotation and gives a Surface rotation constant,
        // not degrees.
        int orientation = windowManager.getDefaultDisplay().getOrientation();
        getOFDCamera().setActualDeviceOrientation(orientation, this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This brings the camera back in line with the display's new rotation.
        setOrientation();
    }


    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_capture_doc) {
            try {
                // Setting alpha to 0.9 makes the progress overlay visible while the shot is
                // captured and sent.
                findViewById(R.id.doc_sending_progress).setAlpha(0.9f);
                // The button stays disabled to block a second capture; it is enabled again only if
                // the camera is not started, since otherwise the send callback ends the activity.
                disableCaptureDocButton();

                getOFDCamera().takePicture(new OFDCamera.TakePictureCallback() {
                    @Override
                    public void onPictureTaken(Bitmap bitmap) {

                        // The JPEG copy is kept for finish, while the full bitmap is the one that
                        // is sent.
                        capturedImage = compressJpeg(bitmap, 80);

                        faceAuthorization.sendImage(bitmap, "d", new FaceAuthorization.SendImageCallback() {
                            @Override
                            public void onFinish(int code) {
                                // Whatever code sendImage reports becomes the activity's result
                                // status.
                                CaptureDocActivity.this.finish(code);
                            }
                        });
                    }
                });

            } catch (OFDCamera.CameraNotStartedException e) {
                e.printStackTrace();
                enableCaptureDocButton();
            }
        }
    }

    private void disableCaptureDocButton(){
        btnCaptureDoc.setEnabled(false);
        btnCaptureDoc.setTextColor(getResources().getColor(R.color.button_disabled_color));
    }

    private void enableCaptureDocButton(){
        btnCaptureDoc.setEnabled(true);
        btnCaptureDoc.setTextColor(getResources().getColor(R.color.button_enabled_color));
    }

}
