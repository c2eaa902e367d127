package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanFrames.ShadowLiveSurfaceView.class)
public class QrCodeScannerFragmentTest {
    private final List<String> calls = new ArrayList<>();
    private final FragmentActivity page = Robolectric.setupActivity(FragmentActivity.class);

    /** Opens the scanner over the page as BNBActivity does. */
    private QrCodeScannerFragment open() {
        QrCodeScannerFragment scanner = new QrCodeScannerFragment(new QrCodeScannerFragment.QrCodeScannerCallbacksInterface() {
            public void onScannerClosed() {
                calls.add("closed");
            }

            public void onActionSelected(String action) {
                calls.add("action " + action);
            }

            public void onCodeScanned(String value) {
                calls.add("code " + value);
            }
        });
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commitNow();
        return scanner;
    }

    @Test
    public void scannedPixCodeIsReturnedAndTheScannerCloses() throws Exception {
        QrCodeScannerFragment scanner = open();
        ScanFrames.startPreview(scanner.getView());
        ShadowCamera camera = shadowOf(scanner.camera);

        camera.invokePreviewCallback(ScanFrames.frame(scanner.camera, null));
        assertTrue(calls.isEmpty());
        camera.invokePreviewCallback(ScanFrames.frame(scanner.camera, ScanFrames.qr(ScanFrames.PIX)));

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code " + ScanFrames.PIX, "closed"), calls);
        assertTrue(camera.isReleased());
        assertNull(page.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void buttonsReachTheCallbacks() {
        open().getView().findViewById(ViewIds.pixLinkButton).performClick();
        open().getView().findViewById(ViewIds.pixManualDataButton).performClick();
        open().getView().findViewById(ViewIds.galleryButton).performClick();
        open().getView().findViewById(ViewIds.qrScannerCloseButton).performClick();
        assertEquals(Arrays.asList("action pix_link", "closed", "action pix_dados_manuais", "closed",
                "action galeria", "closed", "closed"), calls);

        page.getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE).edit().putBoolean("qrcodemodernizacao", true).commit();
        assertEquals(View.GONE, open().getView().findViewById(ViewIds.pixLinkButton).getVisibility());
    }
}
