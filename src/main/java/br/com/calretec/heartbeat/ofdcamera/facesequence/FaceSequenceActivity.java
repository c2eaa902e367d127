/*
 * Runs a camera-based face sequence and returns its result to the caller. onResume checks the
 * camera permission and starts an OFDCamera preview that sends each frame to onFrame, which passes
 * it to FaceAuthorization.checkImage with the camera orientation and size. FaceAuthorization
 * answers through callbacks: onNewInstruction and onFinishInstruction update the label from
 * instructionMap and flash icons after 1500 ms, while onFinish and onFailure end the activity
 * through finishSequence. The shared animationRunning flag makes onFrame drop frames while an icon
 * flash runs. The oval mask given to FaceAuthorization is recomputed from the preview size and
 * screen metrics after layout on resume and on configuration changes.
 */
package br.com.calretec.heartbeat.ofdcamera.facesequence;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.calretec.heartbeat.FaceAuthorization;
import br.com.calretec.heartbeat.ofdcamera.ocr.DataHolder;
import br.com.calretec.heartbeat.ofdcamera.ocr.RoundedCameraOverlay;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.OFDCamera;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>Usage</b><br/>
 * FaceSequenceActivity reads the following extras from its Intent:<br/>
 * - "params": a HashMap of String keys and values; each entry is added as a parameter of the
 *             FaceAuthorization instance.<br/>
 * - "options": a HashMap passed to the FaceAuthorization constructor.<br/>
 * - "instructions": Optional. A HashMap of custom values for the messages shown during the sequence;
 *             its entries replace the default ones with the same key:
 *             NEUTRAL, BLINK, SMILE, TURN_LEFT, TURN_RIGHT, SENDING, WELCOME,
 *             PERMISSION_DIALOG_TITLE, PERMISSION_DIALOG_CONTENT, PERMISSION_DIALOG_YES, PERMISSION_DIALOG_NO,
 *             SEVERAL_FACES_INSIDE, SEVERAL_FACES, FACE_TOO_CLOSE, FACE_TOO_FAR, FACE_NOT_CENTERED.
 *             Values are shown as HTML.<p>
 * The result is set with FACESEQUENCE_RESULTCODE, holding the status in EXTRA_FACE_RESULT and the id of the
 * captured image list in EXTRA_FACE_IMAGE_LIST_ID.
 */
public class FaceSequenceActivity extends AppCompatActivity implements FaceAuthorization.FaceAuthorizationCallback, OFDCamera.PreviewCallback {

    private static final String TAG = "OFDCAMERA";

    // Relative to sequence execution
    public static final int FACESEQUENCE_RESULTCODE = 50547;
    /**
     * Intent extra key holding the int status passed to finishSequence.
     */
    public static final String EXTRA_FACE_RESULT = "FACERESULT";
    /**
     * Intent extra key holding the String returned by DataHolder.save for the captured images.
     */
    public static final String EXTRA_FACE_IMAGE_LIST_ID = "FACEIMAGELISTID";

    // Custom statuses possibly globally returned by this specific activity
    public static final int STATUS_CAMERANOTSTARTED = -50002;
    /**
     * Negative statuses set by this activity itself; onFailure turns a zero status from
     * FaceAuthorization into STATUS_DETECTIONFAILURE.
     */
    public static final int STATUS_UNKNOWN = -50003;
    public static final int STATUS_DETECTIONFAILURE = -50004;
    /**
     * Although private, these values still reach the caller through EXTRA_FACE_RESULT.
     */
    private static final int STATUS_FACEAUTHORIZATIONFAIL = -50005;
    private static final int STATUS_CAMERAPERMISSIONFAILURE = -50006;    // Application has no autorization to access the camera, based on asker response

    // For local camera permission dialog handling
    public final static int PERMISSIONS_REQUEST_CAMERA = 32132;

    // For local FaceSequence execution purposes only
    private boolean isRunning = false;
    /**
     * Set once the system permission dialog is shown, so askCameraPermission can tell a
     * still-denied request (code 3) from a first one; cleared when a rationale is due so the
     * dialog can be requested again.
     */
    private boolean requestedPermission = false;

    // Const for animation purposes
    private static final long DELAY_DONE_ICON = 400;

    /**
     * Stays null when onCreate cannot build it from the Intent extras; finishSequence handles that
     * null.
     */
    private FaceAuthorization faceAuthorization;
    private RoundedCameraOverlay roundedCameraOverlay;
    private OFDCamera ofdCamera;

    private ViewGroup preview;
    private TextView mLabelField;
    private ImageView doneIcon;
    private ImageView finishIcon;
    private ImageView faceProblemIcon;

    /**
     * True from the start of an icon flash until about 200 ms after its fade-out begins; meanwhile
     * onFrame drops frames and flashIcon ignores new flashes.
     */
    private boolean animationRunning = false;

    private HashMap<String, String> instructionMap;
    /**
     * Text of the last instruction shown, restored by onFinishInstruction after a warning or an
     * unknown status.
     */
    private String currentInstruction;

    /**
     * Created with the activity on the main thread, so their posted runnables run on that thread
     * and may touch views.
     */
    private final Handler finishHandler = new Handler();
    private final Handler doneIconHandler = new Handler();


    /* FINISH THE FACE DETECTION SEQUENCE */
    private void finishSequence(int statusCode) {
        // Every end path (camera error, denied permission, callbacks) goes through here, so the
        // camera is stopped and a result set before the activity finishes.
        try {
            stop();

            // Only a key for the image list travels in the Intent. The caller reads the images
            // back through DataHolder; there are none when onCreate could not build FaceAuthorization.
            String imageListId = DataHolder.save(faceAuthorization == null ? null : faceAuthorization.getCapturedImages());

            Intent i = new Intent();
            i.putExtra(EXTRA_FACE_RESULT, statusCode);
            i.putExtra(EXTRA_FACE_IMAGE_LIST_ID, imageListId);
            setResult(FACESEQUENCE_RESULTCODE, i);
            finish();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fades the icon in over 200 ms and schedules the fade-out after DELAY_DONE_ICON (400 ms). A
     * flash asked for while another is running, or after onPause cleared isRunning, is ignored.
     */
    private void flashIcon(final ImageView view) {
        if (!isRunning)
            return;

        if (!animationRunning) {
            animationRunning = true;
            view.animate().alpha(1.0F).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            Runnable iconRunnable = getIconRunnable(view);
            doneIconHandler.removeCallbacks(iconRunnable);
            doneIconHandler.postDelayed(iconRunnable, DELAY_DONE_ICON);
        }

    }


    /**
     * Fades the view out over 1000 ms and clears animationRunning 200 ms after that fade starts.
     * Traced from a flash at 0 ms: fade-out begins at 400 ms, frames are accepted again at 600 ms,
     * while the icon is still fading until 1400 ms.
     */
    private Runnable getIconRunnable(final ImageView view) {
        return new Runnable() {
            @Override
            @SuppressLint("InlinedApi")
            public void run() {
                if (animationRunning) {
                    view.animate().alpha(0.0F).setDuration(1000).setInterpolator(new AccelerateInterpolator()).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationRunning = false;
                        }
                    }, 200);
                }
            }
        };
    }


    private void hide() {
        // Hide UI first
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


    /**
     * requestWindowFeature only takes effect before setContentView, which is why onCreate calls
     * this first; any exception from it is ignored.
     */
    private void hideUI() {
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }
        catch (Exception e) {}
    }



    /**
     * Computes the oval in preview-image pixels: scale maps image pixels to screen pixels using
     * the shorter screen side over the image height. Example: a 1080x2340 portrait screen and a
     * 1280x720 preview give scale 1.5; an overlay diameter of 600 gives a width of 400, and with
     * ovalFormat 1.25 a height of 500; in portrait the offsets swap image width and height, giving
     * (160, 390, 560, 890). Nothing is set when no preview size is available.
     */
    private void setMaskAttributes() {
        Camera.Size size = getOFDCamera().getOptimalPreviewSize();

        if (size != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            float screenMinDimension = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            float imageWidth = size.width;
            float imageHeight = size.height;
            float scale = screenMinDimension / imageHeight;

            // Create a oval with specific ovalFormat in the px dimensions
            float diameterWidth = roundedCameraOverlay.diameter / scale;
            float diameterHeight = diameterWidth * roundedCameraOverlay.ovalFormat;
            RectF oval = new RectF(0, 0, diameterWidth, diameterHeight);
            // Ensure that the oval is centered on the screen
            if (displayMetrics.heightPixels > displayMetrics.widthPixels)
                oval.offset(imageHeight / 2 - oval.right / 2, imageWidth / 2 - oval.bottom / 2);
            else
                oval.offset(imageWidth / 2 - oval.right / 2, imageHeight / 2 - oval.bottom / 2);

            faceAuthorization.setMaskAttributes(oval.left, oval.top, oval.right, oval.bottom);
        }
    }

    /**
     * @brief Set current orientation of the capture device as seen centered upward. This method is a
     *        helper that management the rotation of the camera in case of sudden device display rotation
     */
    private void setOrientation() {
        // Any exception is only logged, leaving the previously set mask in place.
        try {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            getOFDCamera().setActualDeviceOrientation(windowManager.getDefaultDisplay().getOrientation(), this);
            setMaskAttributes();
        }
        catch (Exception e) {
            Log.e(TAG, "setOrientation: " + e.getMessage());
        }
    }


    /**
     * Yes leads to the system permission request; No ends the sequence with
     * STATUS_CAMERAPERMISSIONFAILURE. The dialog can be cancelled, which calls neither.
     */
    private void showCameraRationale() {
        AlertDialog.Builder permissionRationaleDialogBuilder = new AlertDialog.Builder(this);
        permissionRationaleDialogBuilder
                .setMessage(instructionMap.get("PERMISSION_DIALOG_CONTENT"))
                .setCancelable(true)
                .setPositiveButton(instructionMap.get("PERMISSION_DIALOG_YES"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRequestPermission();
                    }
                })
                .setNegativeButton(instructionMap.get("PERMISSION_DIALOG_NO"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishSequence(STATUS_CAMERAPERMISSIONFAILURE);
                    }
                });

        AlertDialog permissionRationale = permissionRationaleDialogBuilder.create();
        permissionRationale.setTitle(instructionMap.get("PERMISSION_DIALOG_TITLE"));
        permissionRationale.show();
    }


    /**
     * The flag limits the system dialog to one showing until askCameraPermission clears it; the
     * answer arrives in onRequestPermissionsResult.
     */
    private void showRequestPermission() {
        if (!requestedPermission) {
            requestedPermission = true;
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }



    /**
     * Acts on the code from askCameraPermission. Only code 1 starts the camera: it reads the real
     * display metrics (through getDisplay above API 29), attaches the preview and registers this
     * activity for frames, and isRunning is set only after that whole chain succeeds.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void start() {
        final int askerResponse = askCameraPermission();

        switch (askerResponse) {
            // The answer reaches onRequestPermissionsResult, which calls start again when the
            // permission is granted.
            case 0:     // Camera permission has just been requested
                // Nothing to do currently
                break;

            case 1:     // Camera permission has already been granted previously
                try {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)
                        getDisplay().getRealMetrics(displayMetrics);
                    else
                        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

                    getOFDCamera().startCamera().setDisplayMetrics(displayMetrics).attachToView(preview, this)
                            .setDelayInMs(300).setPreviewCallback(this);

                    isRunning = true;
                }
                catch (OFDCamera.CameraNotStartedException cnse) {
                    cnse.printStackTrace();
                    finishSequence(STATUS_CAMERANOTSTARTED);
                }
                break;

            case 2:     // Need to show rationale describing why the permission is needed
                showCameraRationale();
                break;

            case 3:     // Camera access necessary permission should have been granted programatically, but has not
                finishSequence(STATUS_CAMERAPERMISSIONFAILURE);
                break;

            default:    // Should never get here
                break;
        }
    }


    /**
     * Detaches the camera from the preview area; any exception is only logged, so finishSequence
     * and onPause go on.
     */
    private void stop() {
        try {
            getOFDCamera().stopCamera((FrameLayout) findViewById(R.id.fullscreen_preview_area));
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * The duration is in milliseconds.
     */
    private void vibrate(int duration) {
        Vibrator v =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        // VibrationEffect came with API 26; the app runs from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            v.vibrate(duration);
    }


    /**
     * @brief: Checks the camera permission and requests it when needed.
     * @return 1 when the permission is granted; 2 when a rationale should be shown before asking again;
     *         3 when the permission was already requested and is still not granted; 0 when the permission
     *         request has just been shown.
     */
    public int askCameraPermission() {
        // Check if a permission to access the camera is already available
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            // A permission is not available.
            // Should [we] request the camera permission?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Cleared so that the Yes button of the rationale dialog can issue a new request.
                requestedPermission = false;
                return 2;
            }
            // Permission was already requested and has not been granted
            if (requestedPermission)
                return 3;

            // Permission has not been granted yet. Requests it directly.
            showRequestPermission();
            // Returning 0 makes start do nothing until onRequestPermissionsResult.
            return 0;
        }

        // Permission is available
        return 1;
    }


    /**
     * Lazily creates the single camera shared by start, stop, setOrientation, setMaskAttributes
     * and onFrame.
     */
    public OFDCamera getOFDCamera() {
        if (ofdCamera == null)
            ofdCamera = new OFDCamera();
        return ofdCamera;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes camera orientation and mask for the new configuration without restarting the
        // camera.
        setOrientation();
    }


    /**
     * Builds FaceAuthorization from the params and options extras, then the instruction texts:
     * defaults first, replaced by any entries in the instructions extra. An exception while
     * building FaceAuthorization ends the sequence with STATUS_FACEAUTHORIZATIONFAIL, though the
     * views and texts below are still set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView so the no-title window feature can apply.
        hideUI();

        setContentView(R.layout.activity_face_sequence);

        mLabelField = findViewById(R.id.face_label);

        try {
            HashMap<String, String> params = (HashMap<String, String>) getIntent().getSerializableExtra("params");
            HashMap<String, Boolean> options = (HashMap<String, Boolean>) getIntent().getSerializableExtra("options");
            faceAuthorization = new FaceAuthorization(this, options, this);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                faceAuthorization.addParameter(entry.getKey(), entry.getValue());
            }
        }
        catch (Exception e) {
            finishSequence(STATUS_FACEAUTHORIZATIONFAIL);
        }

        preview = findViewById(R.id.fullscreen_preview_area);
        doneIcon = findViewById(R.id.doneIconView);
        finishIcon = findViewById(R.id.thumbIconView);
        faceProblemIcon = findViewById(R.id.faceProblemIconView);
        roundedCameraOverlay = findViewById(R.id.rounded_camera_overlay);

        instructionMap = new HashMap<String, String>();
        instructionMap.put("NEUTRAL", "Mantenha-se parado e com o rosto neutro");
        instructionMap.put("BLINK", "Pisque os dois olhos");
        instructionMap.put("SMILE", "Sorria");
        instructionMap.put("TURN_LEFT", "Vire o rosto para a esquerda");
        instructionMap.put("TURN_RIGHT", "Vire o rosto para a direita");
        instructionMap.put("SENDING", "Enviando...");
        instructionMap.put("WELCOME", "Bem-vindo");
        instructionMap.put("PERMISSION_DIALOG_TITLE", getString(R.string.permission_dialog_title));
        instructionMap.put("PERMISSION_DIALOG_CONTENT", getString(R.string.permission_dialog_content));
        instructionMap.put("PERMISSION_DIALOG_YES", getString(R.string.permission_dialog_yes));
        instructionMap.put("PERMISSION_DIALOG_NO", getString(R.string.permission_dialog_no));

        instructionMap.put("SEVERAL_FACES_INSIDE", "M\u00faltiplas faces dentro da \u00e1rea demarcada n\u00e3o s\u00e3o permitidas");
        instructionMap.put("SEVERAL_FACES", "M\u00faltiplas faces n\u00e3o s\u00e3o permitidas");
        instructionMap.put("FACE_TOO_CLOSE", "Afaste-se um pouco da c\u00e2mera");
        instructionMap.put("FACE_TOO_FAR", "Aproxime o rosto da \u00e1rea demarcada");
        instructionMap.put("FACE_NOT_CENTERED", "Centralize o rosto dentro da \u00e1rea demarcada");

        // putAll replaces defaults with the same key and also adds new keys, which
        // onNewInstruction can then show.
        if (getIntent().getSerializableExtra("instructions") != null)
            instructionMap.putAll((HashMap<String, String>) getIntent().getSerializableExtra("instructions"));

        mLabelField.setText(Html.fromHtml(instructionMap.get("WELCOME")));
    }



    /**
     * A zero status is replaced by STATUS_DETECTIONFAILURE; any other status is returned
     * unchanged.
     */
    @Override
    public void onFailure(final int statusCode) {
        finishSequence(statusCode == 0 ? STATUS_DETECTIONFAILURE : statusCode);
    }


    /**
     * On the last instruction shows SENDING and the progress indicator, otherwise hides the
     * indicator. Then it vibrates for 500 ms, flashes the finish icon and finishes with the same
     * status 2000 ms later.
     */
    @Override
    public void onFinish( final int statusCode ) {
        if (faceAuthorization.isLastInstruction()) {
            mLabelField.setText(Html.fromHtml(instructionMap.get("SENDING")));
            findViewById(R.id.facerec_sending_progress).setAlpha(0.9F);
        }

        vibrate( 500 );
        flashIcon(finishIcon);
        if (!faceAuthorization.isLastInstruction())
            findViewById(R.id.facerec_sending_progress).setAlpha(0.0F);

        finishHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishSequence( statusCode );
            }
        }, 2000);
    }


    /**
     * Feedback is applied 1500 ms later, the same delay as onNewInstruction, so label updates from
     * both callbacks appear in the order they were called.
     */
    @Override
    public void onFinishInstruction( final int statusCode ) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 100 confirms with a short vibration and the done icon. 105, 107, 109, 110 and
                // 111 replace the label with a warning, and 106 restores the current instruction.
                // Any other status restores it and flashes the problem icon.
                if (statusCode == 100) {
                    vibrate( 200 );
                    flashIcon( doneIcon );
                }
                else if (statusCode == 110) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get("FACE_TOO_CLOSE")));
                }
                else if (statusCode == 109) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get("FACE_TOO_FAR")));
                }
                else if (statusCode == 105) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get("SEVERAL_FACES_INSIDE")));
                }
                else if (statusCode == 107) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get("SEVERAL_FACES")));
                }
                else if (statusCode == 111) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get("FACE_NOT_CENTERED")));
                }
                else if (statusCode == 106) {
                    if ( (currentInstruction != null) )
                        mLabelField.setText(Html.fromHtml(currentInstruction));
                }
                else {
                    if ( (currentInstruction != null) )
                        mLabelField.setText(Html.fromHtml(currentInstruction));

                    flashIcon( faceProblemIcon );
                }
            }
        }, 1500);
    }


    /**
     * Frames arriving during an icon flash are dropped. Each other frame goes to checkImage with
     * the camera's adjusted orientation and current size. A camera reported as not started ends
     * the sequence with STATUS_CAMERANOTSTARTED, and any other exception ends it with
     * STATUS_UNKNOWN.
     */
    @Override
    public void onFrame( byte[] frame, Camera camera ) {
        if (animationRunning)
            return;

        OFDCamera ofdCamera = getOFDCamera();

        try {
            faceAuthorization.checkImage( frame, ofdCamera.getAdjustedDeviceOrientation(),
                    ofdCamera.getCurrentSize().width, ofdCamera.getCurrentSize().height );
        }
        catch (OFDCamera.CameraNotStartedException cnse) {
            finishSequence(STATUS_CAMERANOTSTARTED);
        }
        catch (Exception e) {
            Log.e(TAG, "onFrame exception: " + e.getMessage());
            finishSequence(STATUS_UNKNOWN);
        }
    }


    /**
     * Unknown instruction keys are ignored; a known key sets both the label and currentInstruction
     * to its text.
     */
    @Override
    public void onNewInstruction( final String instruction ) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (instructionMap.containsKey(instruction)) {
                    mLabelField.setText(Html.fromHtml(instructionMap.get(instruction)));
                    currentInstruction = instructionMap.get(instruction);
                }
            }
        }, 1500);
    }


    @Override
    public void onPause() {
        // Cleared before stopping so onResume starts the camera again and flashIcon stops starting
        // animations.
        isRunning = false;
        super.onPause();
        stop();
    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Hide the action bar once the activity has been created
        hide();
    }


    /**
     * A denial does nothing here; the next start from onResume then sees code 2 or 3.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CAMERA) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                start();
        }
    }


    /**
     * Starts only when not already running, for example after a grant already handled by
     * onRequestPermissionsResult. The layout listener removes itself, so orientation and mask are
     * set once per resume, after the preview has been laid out.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isRunning)
            start();

        preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setOrientation();
            }
        });
    }

}
