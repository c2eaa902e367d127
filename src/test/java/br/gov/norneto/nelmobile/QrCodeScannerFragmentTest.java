/*
 * Runs QrCodeScannerFragment inside a bare FragmentActivity, with ScanFrames' surface shadow so
 * the preview holder has a Surface. The callbacks add each call to calls as text, so the tests
 * check both the calls and their order. The first test feeds a blank preview frame and then a QR
 * frame to the shadow camera, and expects the code, then closing, a released camera and a removed
 * fragment. The second opens a fresh scanner for each button and checks that a saved preference
 * hides the link button. The third decodes a QR code from a PNG with ZBar.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import com.google.zxing.common.BitMatrix;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanFrames.ShadowLiveSurfaceView.class)
public class QrCodeScannerFragmentTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * A plain FragmentActivity is the host, so the scanner is tested apart from BNBActivity.
     */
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
        // commitNow attaches the fragment at once, so getView() is ready as soon as open()
        // returns.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, scanner).commitNow();
        return scanner;
    }

    @Test
    public void scannedPixCodeIsReturnedAndTheScannerCloses() throws Exception {
        QrCodeScannerFragment scanner = open();
        // startPreview reports a ready 640 by 480 surface, after which the scanner's camera field
        // holds an open camera to drive.
        ScanFrames.startPreview(scanner.getView());
        ShadowCamera camera = shadowOf(scanner.camera);

        // A blank white frame must produce no callback.
        camera.invokePreviewCallback(ScanFrames.frame(scanner.camera, null));
        assertTrue(calls.isEmpty());
        camera.invokePreviewCallback(ScanFrames.frame(scanner.camera, ScanFrames.qr(ScanFrames.PIX)));

        // The results reach the callbacks through the main looper; after the idle, the code comes
        // before closing and the fragment is gone from the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("code " + ScanFrames.PIX, "closed"), calls);
        assertTrue(camera.isReleased());
        assertNull(page.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void buttonsReachTheCallbacks() {
        // Each open() adds a new scanner. The link, manual-data and gallery buttons each report
        // their action and then closing; the close button reports only closing.
        open().getView().findViewById(ViewIds.pixLinkButton).performClick();
        open().getView().findViewById(ViewIds.pixManualDataButton).performClick();
        open().getView().findViewById(ViewIds.galleryButton).performClick();
        open().getView().findViewById(ViewIds.qrScannerCloseButton).performClick();
        assertEquals(Arrays.asList("action pix_link", "closed", "action pix_dados_manuais", "closed",
                "action galeria", "closed", "closed"), calls);

        // commit() writes the preference synchronously, so the next open() reads the flag and
        // hides the link button.
        page.getSharedPreferences("MinhasPreferencias", Context.MODE_PRIVATE).edit().putBoolean("qrcodemodernizacao", true).commit();
        assertEquals(View.GONE, open().getView().findViewById(ViewIds.pixLinkButton).getVisibility());
    }

    /** The gallery path: BNBActivity.converterImagemQrCodeBase64's reading of a chosen picture. */
    @Test
    public void qrCodeIsReadFromAGalleryPicture() throws Exception {
        BitMatrix code = ScanFrames.qr(ScanFrames.PIX);
        // The matrix is drawn with black for set modules and white for the rest, at the matrix's
        // own size.
        Bitmap drawn = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                drawn.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG round trip makes the bitmap go through the same decoding as a picture chosen
        // from the gallery.
        drawn.compress(Bitmap.CompressFormat.PNG, 100, png);

        Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(png.toByteArray()));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixels go into a ZBar image and are converted to Y800 before scanning, since
        // ZBar's scanner reads that grey format.
        Image image = new Image(width, height, "RGB4");
        image.setData(pixels);
        ImageScanner scanner = new ImageScanner();

        // scanImage returns how many symbols it found, so 1 means exactly the one QR code.
        assertEquals(1, scanner.scanImage(image.convert("Y800")));
        assertEquals(ScanFrames.PIX, scanner.getResults().iterator().next().getData());
    }
}
