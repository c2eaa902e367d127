package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import androidkeystore.AndroidKeyStoreProvider;
import br.gov.norneto.security.HeartbeatEvents;

/**
 * The page's scans, from its AndroidFunction calls on the internet banking screen opened as the
 * login opens it: the camera screen's answer (its own reading of frames is CameraTestActivityTest's)
 * and the Pix scanner over the page, fed camera frames.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanFrames.ShadowLiveSurfaceView.class)
public class BNBActivityScanTest {

    private BNBActivity activity;
    private WebView webView;
    private BNBActivity.JavascriptBridge page;

    @Before
    public void open() {
        AndroidKeyStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNBActivity.class)
                .putExtra("page", "ini_aco_01_m").putExtra("usuario", "cliente").putExtra("senha", "segredo")
                .putExtra("machineID", "machine-1").putExtra("cookie", "ASPSESSION=1");
        activity = Robolectric.buildActivity(BNBActivity.class, intent).setup().get();
        webView = activity.findViewById(ViewIds.webView);
        page = (BNBActivity.JavascriptBridge) shadowOf(webView).getJavascriptInterface("AndroidFunction");
    }

    /** The page asks for a scan; the camera screen answers with what it read (null: nothing). */
    private String scan(Runnable call, String read) {
        call.run();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraTestActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(activity).receiveResult(camera, read == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                read == null ? null : new Intent().putExtra("Result", read));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void eachScanReturnsWhatThePageAsksFor() {
        String machineId = HeartbeatEvents.getHeartbeatInfo(activity);
        // In this order: a QR or nota fiscal scan leaves its flag set for the screen's later scans.
        // A collection slip's barcode goes back as its typed line.
        assertTrue(scan(page::padrao, "81650000001234500101234567890123456789012345")
                .endsWith("app.setBarcode('816500000012234500101238456789012345567890123456', '" + machineId + "')"));
        // A tax slip read for arrecadação goes back as its communication code.
        assertTrue(scan(page::arrecadacao, "15815202401234567891234567890123456789012345")
                .endsWith("app.setBarcode('15811234506789012345767890123457520240123456789', '" + machineId + "')"));
        // The nota fiscal's barcode goes back as read.
        assertTrue(scan(page::padraoNotaFiscal, "35240112345678000190550010000000011000000019")
                .endsWith("app.setBarcode('35240112345678000190550010000000011000000019', '" + machineId + "')"));
        assertTrue(scan(page::qrCode, "https://qr.example/abc")
                .endsWith("app.setBarcode('https://qr.example/abc', '" + machineId + "')"));
        assertTrue(scan(page::qrCode, null).endsWith("app.setBarcode(null)"));
    }

    @Test
    public void thePixScannerOpensOverThePageAndHandsItTheScannedCode() throws Exception {
        page.openPixQrCodeScanner();
        shadowOf(Looper.getMainLooper()).idle();
        QrCodeScannerFragment scanner = (QrCodeScannerFragment) activity.getSupportFragmentManager()
                .findFragmentById(ViewIds.qrCodeScannerContainer);
        assertEquals(View.INVISIBLE, webView.getVisibility());

        ScanFrames.startPreview(scanner.getView());
        ShadowCamera camera = shadowOf(scanner.camera);
        camera.invokePreviewCallback(ScanFrames.frame(scanner.camera, ScanFrames.qr(ScanFrames.PIX)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("app.chamarTelaPIXComQRCode('" + ScanFrames.PIX + "', '.htm')"));
        assertEquals(View.VISIBLE, webView.getVisibility());
    }
}
