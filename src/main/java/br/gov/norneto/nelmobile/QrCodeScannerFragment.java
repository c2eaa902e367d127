/*
 * onCreateView wires the close and action buttons. onResume opens the camera, creates the zbar
 * ImageScanner and adds a CameraPreview that feeds previewCb and autoFocusCB, and onPause releases
 * the camera. Each preview frame is scanned as a greyscale image of the preview size, and the
 * first frame with any symbol ends the scan. Autofocus runs as a loop: each focus result schedules
 * doAutoFocus one second later. close releases the camera before removing the fragment.
 */
package br.gov.norneto.nelmobile;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * The Pix QR code scanner shown over BNBActivity's page. It scans the camera preview the way
 * CameraTestActivity does and hands the scanned code, or the action chosen with its buttons, to its
 * callbacks; either way it then closes and reports onScannerClosed.
 */
public class QrCodeScannerFragment extends Fragment {

    /**
     * For a scan or an action button, onCodeScanned or onActionSelected is called before
     * onScannerClosed. The close button calls only onScannerClosed.
     */
    public interface QrCodeScannerCallbacksInterface {
        void onScannerClosed();

        void onActionSelected(String action);

        void onCodeScanned(String value);
    }

    private final QrCodeScannerCallbacksInterface callbacks;
    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and doAutoFocus
     * runs there.
     */
    private final Handler handler = new Handler();
    Camera camera;
    private Camera.Parameters parameters;
    private ImageScanner scanner;
    private FrameLayout previewView;
    /**
     * doAutoFocus checks this flag, so a refocus already posted when the camera is released does
     * nothing.
     */
    private boolean scanning;

    public QrCodeScannerFragment(QrCodeScannerCallbacksInterface callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutIds.qrCodeScanner, container, false);
        previewView = content.findViewById(ViewIds.cameraPreview);
        content.findViewById(ViewIds.qrScannerCloseButton).setOnClickListener(v -> close());
        content.findViewById(ViewIds.pixManualDataButton).setOnClickListener(v -> selectAction("pix_dados_manuais"));
        content.findViewById(ViewIds.galleryButton).setOnClickListener(v -> selectAction("galeria"));
        View pixLinkButton = content.findViewById(ViewIds.pixLinkButton);
        pixLinkButton.setOnClickListener(v -> selectAction("pix_link"));
        // BNBActivity's "modernizacao" scanner has no Pix link action.
        boolean modernizacao = requireContext().getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE)
                .getBoolean("qrcodemodernizacao", false);
        // An unset preference reads as false, so by default the Pix link button shows.
        pixLinkButton.setVisibility(modernizacao ? View.GONE : View.VISIBLE);
        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = CameraTestActivity.openCamera();
        // On failure only a toast is shown. No scanner or preview is created, but close still
        // works because releaseCamera checks for null.
        if (camera == null) {
            Toast.makeText(requireContext(), StringIds.cameraOpenFailed, Toast.LENGTH_LONG).show();
            return;
        }
        // The parameters are cached so previewCb can read the preview size without querying the
        // camera on every frame.
        parameters = camera.getParameters();
        scanner = new ImageScanner();
        scanning = true;
        previewView.addView(new CameraPreview(requireContext(), camera, previewCb, autoFocusCB));
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();
    }

    private void releaseCamera() {
        scanning = false;
        if (camera != null) {
            // The frame callback is detached before release, so no frame arrives for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // onResume adds a new CameraPreview each time, so removing the views here keeps
            // previews from piling up across pause and resume.
            previewView.removeAllViews();
        }
    }

    /**
     * The action is reported first, so the caller sees onActionSelected and then onScannerClosed.
     */
    private void selectAction(String action) {
        callbacks.onActionSelected(action);
        close();
    }

    private void close() {
        releaseCamera();
        // commit only schedules the removal, so onScannerClosed runs before the fragment is
        // actually gone.
        getParentFragmentManager().beginTransaction().remove(this).commit();
        callbacks.onScannerClosed();
    }

    private final Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera previewCamera) {
            Camera.Size size = parameters.getPreviewSize();
            // Y800 has zbar read the buffer as one grey byte per pixel, width × height bytes.
            Image frame = new Image(size.width, size.height, "Y800");
            frame.setData(data);
            // scanImage returns the number of symbols found, so any nonzero value means at least
            // one code.
            if (scanner.scanImage(frame) != 0) {
                StringBuilder value = new StringBuilder();
                // Several symbols are joined with no separator: codes A and B yield AB.
                for (Symbol symbol : scanner.getResults()) {
                    value.append(symbol.getData());
                }
                callbacks.onCodeScanned(value.toString());
                // Closing here detaches the preview callback, so only the first successful frame
                // is reported.
                close();
            }
        }
    };

    private final Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (scanning) {
                camera.autoFocus(autoFocusCB);
            }
        }
    };

    /**
     * Every focus result, successful or not, schedules the next attempt 1000 ms later.
     */
    private final Camera.AutoFocusCallback autoFocusCB = (success, focusCamera) -> handler.postDelayed(doAutoFocus, 1000);
}
