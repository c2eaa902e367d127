package br.gov.zenbenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.TextView;

import androidx.camera.core.ImageProxy;

import br.gov.norneto.nelmobile.R;
import br.gov.zenbenix.utils.Global;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubcamera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanDocumentTest {
    /**
     * These lists tolerate being added to on one thread while another reads them; the handler
     * fills them and the tests poll them.
     */
    private final List<CaptureDocumentDataExtended> results = new CopyOnWriteArrayList<>();
    private final List<CaptureDocumentData> errors = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // The picture is static, so it is reset to keep one test's scene out of the next.
        StandInCamera.setPicture(null);
    }

    /** Starts the scan from a page, as the app does, and opens the camera screen it asks for. */
    private MainActivity startScan(String type) {
        // A plain activity stands in as the page that starts the scan.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ScanDocumentFactory.Companion.capture(page, type, new IConfirmationDocumentHandlerExtended() {
            @Override
            public void onDocumentSuccessWithInfo(CaptureDocumentDataExtended data) {
                results.add(data);
            }

            @Override
            public void onDocumentSuccess(CaptureDocumentData data) {
            }

            @Override
            public void onDocumentError(CaptureDocumentData data) {
                errors.add(data);
            }
        });
        // The camera screen is built from the exact intent the factory started, so it receives
        // whatever extras the factory put in that intent.
        Intent started = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** Runs the main thread until the condition holds or the time is up. */
    private static void runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        // On timeout this returns quietly; the assertions that follow are what catch a failure.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs everything posted so far, and the short sleep gives other threads time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A white identity card with printed fields, on a dark table. */
    private static Bitmap documentOnTable() {
        Bitmap scene = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scene);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The card is 1000 by 640 px, from (140,160) to (1140,800), on a dark grey background.
        canvas.drawRect(140, 160, 1140, 800, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        paint.setTypeface(Typeface.MONOSPACE);
        String[] lines = {"NOME: Maria Silva Santos", "RG: 12.345.678-9", "DATA NASC: 15/03/1985",
                "EXPEDIDA: 10/01/2020"};
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 200, 280 + i * 110, paint);
        }
        return scene;
    }

    @Test
    public void documentIsFoundCroppedConfirmedReadAndReturnedWithItsFields() throws Exception {
        StandInCamera.setPicture(documentOnTable());
        MainActivity camera = startScan("Identidade");
        // peek leaves the intent in place for getNextStartedActivity on the next line.
        runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 30_000);
        Intent confirmIntent = shadowOf(camera).getNextStartedActivity();
        ConfirmCaptureActivity confirm =
                Robolectric.buildActivity(ConfirmCaptureActivity.class, confirmIntent).setup().get();

        confirm.findViewById(R.id.btnConfirm).performClick();
        // Reading the card can take a while, so this waits up to 60 s.
        runUntil(() -> !results.isEmpty(), 60_000);

        assertEquals(1, results.size());
        CaptureDocumentDataExtended data = results.get(0);
        assertEquals("success", data.getMessage());
        assertEquals("Identidade", data.getType());
        assertEquals("Maria Silva Santos", data.getExtractedInfo().get("name"));
        assertEquals("12.345.678-9", data.getExtractedInfo().get("documentNumber"));
        assertEquals("15/03/1985", data.getExtractedInfo().get("birthDate"));
        assertEquals("10/01/2020", data.getExtractedInfo().get("issueDate"));
        // The image comes back as NO_WRAP Base64 of a JPEG.
        byte[] jpeg = Base64.decode(data.getImage(), Base64.NO_WRAP);
        Bitmap cropped = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The drawn card is 1000 px wide, so a width between 900 and 1100 means the crop kept the
        // card, not the whole 1280 px frame.
        assertTrue("cropped to the card: " + cropped.getWidth(), cropped.getWidth() > 900 && cropped.getWidth() < 1100);
        // The confirm screen finishes itself once the result has been sent.
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void pictureWithNoDocumentKeepsScanning() throws Exception {
        Bitmap table = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(table);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // A round white shape gives no card outline to find.
        canvas.drawCircle(640, 480, 200, paint);
        StandInCamera.setPicture(table);
        MainActivity camera = startScan("CNH");
        TextView prompt = camera.findViewById(R.id.txtPosicione);
        List<Thread> writers = new CopyOnWriteArrayList<>();
        prompt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the thread behind each change to the prompt.
                writers.add(Thread.currentThread());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        runUntil(() -> prompt.getText().toString().startsWith("Capturando"), 15_000);
        // The condition never holds, so this just runs the looper for 2 more seconds while further
        // frames arrive.
        runUntil(() -> false, 2_000);

        // After those extra frames the prompt still shows the capture message.
        assertEquals("Capturando imagem. Mantenha seu", prompt.getText().toString());
        // The frames, analysed on the camera's thread, change the prompt on the main thread.
        assertTrue(writers.stream().allMatch(t -> t == Looper.getMainLooper().getThread()));
        // No confirm screen starts for a picture without a card.
        assertNull(shadowOf(camera).getNextStartedActivity());
        assertTrue(results.isEmpty() && errors.isEmpty());
    }

    private static <T> T answering(Class<T> type, Map<String, Object> answers) {
        // Each call returns the map value stored under the method name, and null for any other
        // method. A method with a primitive return type that is missing from the map throws
        // NullPointerException on unboxing, so the map must cover every such call the code under
        // test makes.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> answers.get(method.getName())));
    }

    private static ImageProxy.PlaneProxy plane(int rowStride, byte[] bytes) {
        // A pixel stride of 1 means samples sit side by side within a row; only the row stride
        // varies.
        return answering(ImageProxy.PlaneProxy.class,
                Map.of("getBuffer", ByteBuffer.wrap(bytes), "getPixelStride", 1, "getRowStride", rowStride));
    }

    @Test
    public void frameWithPaddedRowsIsPackedWithoutThePadding() throws Exception {
        // A 4x2 frame whose Y rows lie 8 bytes apart, as many cameras give.
        ImageProxy frame = answering(ImageProxy.class, Map.of("getWidth", 4, "getHeight", 2, "getPlanes",
                new ImageProxy.PlaneProxy[] {plane(8, new byte[] {1, 2, 3, 4, 0, 0, 0, 0, 5, 6, 7, 8}),
                        plane(2, new byte[] {9, 10}), plane(2, new byte[] {11, 12})}));
        Method pack = MainActivity.class.getDeclaredMethod("yuv_420_888toNV21", ImageProxy.class);
        pack.setAccessible(true);

        // The Y rows 1 2 3 4 and 5 6 7 8 are copied without the four padding bytes, then the
        // chroma is interleaved V before U (11 9, then 12 10), which is NV21 order. The activity
        // is built but not set up, so no lifecycle step runs before the call.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 11, 9, 12, 10},
                (byte[]) pack.invoke(Robolectric.buildActivity(MainActivity.class).get(), frame));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> confirmedFields(String type, String text) throws Exception {
        // The document type lives on the shared Global object and steers extraction, so it is set
        // before each call and stays set afterwards.
        Global.INSTANCE.setType_document(type);
        Method extract = ConfirmCaptureActivity.class.getDeclaredMethod("extractDocumentDataFromText", String.class);
        extract.setAccessible(true);
        // The activity is built without setup, as this method is called with no lifecycle step run
        // first.
        return (Map<String, String>) extract.invoke(Robolectric.buildActivity(ConfirmCaptureActivity.class).get(), text);
    }

    @Test
    public void confirmedTextGivesTheFieldsAfterTheirFullLabels() throws Exception {
        // The header line above the labels does not become a field.
        Map<String, String> identity = confirmedFields("Identidade", "REPÚBLICA FEDERATIVA DO BRASIL\n"
                + "NOME: Maria Silva Santos\nDATA DE NASCIMENTO: 15/03/1985\nNATURALIDADE: FORTALEZA-CE\n");
        assertEquals("Maria Silva Santos", identity.get("name"));
        assertEquals("15/03/1985", identity.get("birthDate"));
        assertEquals("FORTALEZA-CE", identity.get("naturalness"));
        assertEquals("AB", confirmedFields("CNH_FRENTE", "CATEGORIA: AB\n").get("category"));
        assertEquals("Rua das Flores, 100",
                confirmedFields("ComprovanteEndereco", "ENERGIA NACIONAL\nRua das Flores, 100\n").get("address"));
    }

    @Test
    public void newImageReturnsToTheCamera() throws Exception {
        StandInCamera.setPicture(documentOnTable());
        MainActivity camera = startScan("Identidade");
        runUntil(() -> shadowOf(camera).peekNextStartedActivity() != null, 30_000);
        ConfirmCaptureActivity confirm = Robolectric.buildActivity(ConfirmCaptureActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();

        // New image closes the confirm screen without reporting anything.
        confirm.findViewById(R.id.btnNewImage).performClick();

        assertTrue(confirm.isFinishing());
        assertTrue(results.isEmpty() && errors.isEmpty());
    }

    @Test
    public void backReportsTheScanAsFinished() {
        // No picture is set, and the back button is pressed without waiting for any frame.
        MainActivity camera = startScan("CNH");

        camera.findViewById(R.id.btnVoltar).performClick();

        assertEquals(1, errors.size());
        // Back is reported through the error callback, with the message finish.
        assertEquals("finish", errors.get(0).getMessage());
        assertTrue(camera.isFinishing());
    }
}
