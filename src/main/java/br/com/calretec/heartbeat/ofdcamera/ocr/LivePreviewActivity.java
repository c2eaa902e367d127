/*
 * Shows a full-screen back-camera preview and feeds its frames to OCR on a background handler
 * thread. It updates an instruction line as OCR reports progress, then returns the OCR result to
 * the caller. onCreate sets default texts, reads extras, and builds the frame thread and OCR
 * instance. onResume checks camera permission and starts the camera. Frames then flow through
 * onFrame and processFrame to ocr.checkImage. onSuccess or any failure other than -48 stops the
 * camera and finishes with the result map, status code and a DataHolder key for the image.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.calretec.heartbeat.OFDOCR;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.OFDCamera;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

import com.ca.android.app.CaMDOProgressBar;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class LivePreviewActivity extends AppCompatActivity implements OFDCamera.PreviewCallback, OFDOCR.OFDOCRResponseCallback {
    public static final String EXTRA_OCR_RESULT = "OCRRESULT";
    public static final String EXTRA_OCR_RESULT_CODE = "OCRRESULTCODE";
    public static final String EXTRA_OCR_RESULT_IMAGE = "OCRIMAGE";
    private static final String HANDLER_THREAD_NAME = "ft";
    /**
     * Serves both as the permission request code and as the result code both screens return.
     */
    public static final int PERMISSIONS_REQUEST_CAMERA = 47897;
    private static final String TAG = "OFDCAMERA";
    /**
     * Newest raw preview frame. It is returned as the image when OCR has no last image of its own.
     */
    private byte[] currentImage;
    /**
     * The pending OCR task, replaced on every frame so only one waits in the queue.
     */
    private Runnable frameRunnable;
    private Handler frameThread;
    private OFDCamera mOFDCamera;
    private OFDOCR ocr;
    private ProgressBar progressBar;
    private ViewGroup preview;
    private TextView txtMessage;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * Defaults are filled in onCreate before setIntentExtras runs, so entries in an instructions
     * extra replace them key by key.
     */
    private final HashMap<String, String> instructionMap = new HashMap<>();
    private boolean requestedPermission = false;
    /**
     * Set only after the camera starts and cleared in onPause, so onResume restarts the camera
     * only when it is not already running.
     */
    private boolean isRunning = false;
    /**
     * JPEG quality used for the returned image. It is kept within 0..100, with 85 as the default.
     */
    private int jpegCompression;

    private DisplayMetrics getDisplayMetrics() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics give the full display size, including areas under the system bars hidden by
        // hideSystemUI.
        display.getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    private void setOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        getOFDCamera().setActualDeviceOrientation(windowManager.getDefaultDisplay().getOrientation(), this);
    }

    /**
     * The image goes back as a DataHolder key rather than as bytes. The caller must call
     * DataHolder.retrieve once to get it, and a null image is stored as null under that key.
     */
    private void finishLivePreview(int code, HashMap<String, String> result, byte[] image) {
        stop();
        Intent data = new Intent();
        data.putExtra(EXTRA_OCR_RESULT, result);
        data.putExtra(EXTRA_OCR_RESULT_CODE, code);
        data.putExtra(EXTRA_OCR_RESULT_IMAGE, DataHolder.save(image));
        setResult(PERMISSIONS_REQUEST_CAMERA, data);
        finish();
    }

    private void finishActivity() {
        stop();
        finish();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Immersive full-screen flags (hide navigation and status bars)
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void hideUI() {
        hideSystemUI();
        try {
            // This must run before setContentView, which is why onCreate calls hideUI first. Any
            // failure here is ignored.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {
        }
    }

    private void createOcrInstance() {
        this.ocr = new OFDOCR(this, this);
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            this.ocr.addParameter(entry.getKey(), entry.getValue());
        }
    }

    private void createFrameHandler() {
        // One dedicated looper thread runs every OCR check in order, off the main thread.
        // onDestroy quits it.
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        this.frameThread = new Handler(handlerThread.getLooper());
    }

    private void findLocalViews() {
        this.txtMessage = findViewById(R.id.txtMessage);
        this.preview = findViewById(R.id.ocr_preview);
        this.progressBar = findViewById(R.id.progressBar);
    }

    private void updateText(final String status) {
        // Posting to the main looper lets OCR callbacks on any thread update the text. The status
        // string is rendered as HTML.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                txtMessage.setText(Html.fromHtml(status));
            }
        });
    }

    private void setIntentExtras() {
        try {
            // A failed cast here is ignored, leaving the default params and instructions in place.
            if (getIntent().getSerializableExtra("params") != null) {
                this.params = (HashMap) getIntent().getSerializableExtra("params");
            }
            if (getIntent().getSerializableExtra("instructions") != null) {
                this.instructionMap.putAll((HashMap) getIntent().getSerializableExtra("instructions"));
            }
        } catch (Exception ex) {
        }
        int jpegQuality = getIntent().getIntExtra("JPEG_QUALITY", 85);
        this.jpegCompression = jpegQuality;
        // For example, a JPEG_QUALITY of 120 or -5 becomes 85, while 0 and 100 are kept.
        if (jpegQuality > 100 || jpegQuality < 0) {
            this.jpegCompression = 85;
        }
        // This needs txtMessage, so findLocalViews must run first.
        this.txtMessage.setText(Html.fromHtml(this.instructionMap.get("MESSAGE")));
    }

    private void showProgressBar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CaMDOProgressBar.setVisibility(progressBar, View.VISIBLE);
            }
        });
    }

    private void hideProgressBar() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                CaMDOProgressBar.setVisibility(progressBar, View.GONE);
            }
        });
    }

    public OFDCamera getOFDCamera() {
        // Created on first use with the back-facing camera and reused afterwards.
        if (this.mOFDCamera == null) {
            this.mOFDCamera = new OFDCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        return this.mOFDCamera;
    }

    public static byte[] compressJpeg(Bitmap source, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] imageBytes = out.toByteArray();
        // The source bitmap is recycled here, so callers must not use it after this call.
        source.recycle();
        return imageBytes;
    }

    private void stop() {
        // Runs on the UI thread because it removes the preview from the view tree. Errors are only
        // logged, so finishing goes ahead anyway.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getOFDCamera().stopCamera((FrameLayout) findViewById(R.id.ocr_preview));
                } catch (Exception ex) {
                    Log.e(TAG, "Exception at stop(): " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        });
    }

    private void initCamera() {
        try {
            // isRunning and livePreviewStarted follow only a successful chain. If the camera fails
            // to start, the activity finishes with no result set.
            getOFDCamera().startCamera().setDisplayMetrics(getDisplayMetrics()).attachToView(this.preview, this).setPreviewCallback(this);
            this.isRunning = true;
            this.ocr.livePreviewStarted();
        } catch (OFDCamera.CameraNotStartedException ex) {
            Log.e(TAG, "Exception at start(): " + ex.getMessage());
            ex.printStackTrace();
            finishActivity();
        }
    }

    private void showCameraRationale() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Yes issues the permission request and No finishes the activity, both using texts from
        // instructionMap.
        alertDialogBuilder.setMessage(this.instructionMap.get("PERMISSION_DIALOG_CONTENT")).setCancelable(true).setPositiveButton(this.instructionMap.get("PERMISSION_DIALOG_YES"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRequestPermission();
            }
        }).setNegativeButton(this.instructionMap.get("PERMISSION_DIALOG_NO"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishActivity();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(this.instructionMap.get("PERMISSION_DIALOG_TITLE"));
        alertDialog.show();
    }

    /**
     * Returns 1 if granted, 2 if a rationale should be shown, 3 if already requested and denied,
     * 0 if the permission request was just issued.
     */
    public int askCameraPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                // Clearing the flag lets showRequestPermission issue a new request after the
                // rationale dialog.
                this.requestedPermission = false;
                return 2;
            }
            if (this.requestedPermission) {
                return 3;
            }
            showRequestPermission();
            return 0;
        }
        return 1;
    }

    /**
     * The flag allows at most one request until askCameraPermission clears it.
     */
    private void showRequestPermission() {
        if (!this.requestedPermission) {
            this.requestedPermission = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial does nothing here, and a later start() then returns 3 and finishes.
        if (requestCode == PERMISSIONS_REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    @TargetApi(17)
    private void start() {
        int askCameraPermission = askCameraPermission();
        // A request is pending, and onRequestPermissionsResult calls start again if it is granted.
        if (askCameraPermission == 0) {
            return;
        }
        if (askCameraPermission == 1) {
            initCamera();
        } else if (askCameraPermission == 2) {
            showCameraRationale();
        } else if (askCameraPermission == 3) {
            finish();
        }
    }

    @Override
    public void onFrame(byte[] data, Camera camera) {
        // Frames that arrive while the camera is unavailable are dropped. Exceptions below also
        // drop the frame silently.
        if (!this.mOFDCamera.isCameraAvailable()) {
            return;
        }
        try {
            Camera.Size size = camera.getParameters().getPreviewSize();
            processFrame(data, size.width, size.height);
        } catch (Exception ex) {
        }
    }

    // Only the latest frame is kept queued for OCR; pending ones are dropped
    private synchronized void processFrame(final byte[] data, final int width, final int height) {
        // If frames A, B and C arrive while A is being checked, B is removed when C arrives, so C
        // is checked next. removeCallbacks cannot stop a task that is already running.
        this.currentImage = data;
        this.frameThread.removeCallbacks(this.frameRunnable);
        this.frameRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ocr.checkImage(data, width, height);
                } catch (Exception ex) {
                }
            }
        };
        this.frameThread.post(this.frameRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Defaults must precede setIntentExtras so extras override them. hideUI must precede
        // setContentView. The OCR instance is built only after params are read.
        super.onCreate(savedInstanceState);
        this.instructionMap.put("SENDING", "Enviando...");
        this.instructionMap.put("MESSAGE", "Posicione o documento dentro da area indicado e com a foto virada para cima");
        this.instructionMap.put("PERMISSION_DIALOG_TITLE", getString(R.string.permission_dialog_title));
        this.instructionMap.put("PERMISSION_DIALOG_CONTENT", getString(R.string.permission_dialog_content));
        this.instructionMap.put("PERMISSION_DIALOG_YES", getString(R.string.permission_dialog_yes));
        this.instructionMap.put("PERMISSION_DIALOG_NO", getString(R.string.permission_dialog_no));
        this.instructionMap.put("ALIGNMENT", "Posicione o documento de acordo com o alinhamento da area indicada");
        hideUI();
        setContentView(R.layout.activity_live_preview);
        findLocalViews();
        setIntentExtras();
        createFrameHandler();
        createOcrInstance();
    }

    @Override
    public void onPause() {
        // Clearing the flag makes the next onResume start the camera again.
        this.isRunning = false;
        super.onPause();
        stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUI();
        if (!this.isRunning) {
            start();
        }
        // A new one-shot listener is added on each resume and removes itself on its first layout
        // pass. Camera orientation is therefore set once the preview has been laid out.
        this.preview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                preview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setOrientation();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The frame thread lives as long as the activity.
        this.frameThread.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onProgress(int status) {
        // Status 111 shows MESSAGE and 110 shows ALIGNMENT. Any other status shows the progress
        // bar with SENDING and tells OCR the live preview has stopped.
        if (status != 111) {
            if (status != 110) {
                showProgressBar();
                updateText(this.instructionMap.get("SENDING"));
                this.ocr.livePreviewStoped();
                return;
            }
            updateText(this.instructionMap.get("ALIGNMENT"));
            return;
        }
        updateText(this.instructionMap.get("MESSAGE"));
    }

    @Override
    public void onSuccess(int status, HashMap<String, String> returnParameters) {
        hideProgressBar();
        onOCRCompletion(status, returnParameters);
    }

    /**
     * The OCR's last image is preferred, compressed to JPEG. If there is none, the newest raw
     * preview frame is returned as received. An exception leaves the image null, and the activity
     * still finishes.
     */
    private void onOCRCompletion(int code, HashMap<String, String> result) {
        byte[] image = null;
        try {
            Bitmap bitmap = this.ocr.getLastImage();
            if (bitmap == null) {
                image = this.currentImage;
            } else {
                image = compressJpeg(bitmap, this.jpegCompression);
            }
        } catch (Exception e) {
        }
        finishLivePreview(code, result, image);
    }

    @Override
    public void onFailure(int status) {
        // Status -48 does not end the screen, so the preview keeps running. Every other failure
        // finishes with a null result map.
        if (status != -48) {
            onOCRCompletion(status, null);
        }
    }
}
