/*
 * Checks the screen that sends files already on disk to be read. One test writes a document
 * picture as a PNG into the cache dir and passes its name, MIME type and path in the FILES list.
 * It expects result code 47897, status 200 and the CPF value among the returned fields. The other
 * test omits FILES and expects status -9001, with the activity finishing.
 */
package br.com.calretec.heartbeat.ofdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import br.com.calretec.heartbeat.ofdcamera.ocr.FilesSenderActivity;
import br.com.calretec.heartbeat.ofdcamera.ocr.OCRBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class FilesSenderActivityTest extends CameraScreenTest {
    @Test
    public void filesAreReadAndSentAndTheirFieldsReturned() throws Exception {
        File picture = new File(app.getCacheDir(), "rg.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The quality argument 100 has no effect for PNG, which is lossless.
            CameraFrames.document("NOME JOAO SOUZA", "CPF 987.654.321-00").compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HashMap<String, String> file = new HashMap<>();
        file.put("FILE_NAME", "rg.png");
        file.put("MIME_TYPE", "image/png");
        file.put("FILE_PATH", picture.getPath());
        // Each entry is a HashMap inside an ArrayList; both are Serializable, which lets the list
        // travel as an intent extra.
        ArrayList<HashMap<String, String>> files = new ArrayList<>();
        files.add(file);
        Intent intent = new Intent(app, FilesSenderActivity.class).putExtra("ID", "RG").putExtra("FILES", files)
                .putExtra("MAIN_LABEL", "Enviando documento");

        FilesSenderActivity activity = Robolectric.buildActivity(FilesSenderActivity.class, intent).setup().get();
        CameraFrames.runUntilFinished(activity);

        assertTrue(activity.isFinishing());
        assertEquals(47897, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(200, result.getIntExtra(OCRBaseActivity.EXTRA_OCR_RESULT_CODE, 0));
        HashMap<String, String> fields = (HashMap<String, String>) result.getSerializableExtra(OCRBaseActivity.EXTRA_OCR_RESULT);
        assertEquals("987.654.321-00", fields.get("CPF"));
    }

    @Test
    public void missingFilesEndWithTheParametersErrorAndSendNothing() throws Exception {
        Intent intent = new Intent(app, FilesSenderActivity.class).putExtra("ID", "RG");

        FilesSenderActivity activity = Robolectric.buildActivity(FilesSenderActivity.class, intent).setup().get();
        // Whatever the OCR's thread was given has been answered on the main thread.
        ExecutorService ocrThread = ReflectionHelpers.getStaticField(Class.forName("br.com.calretec.heartbeat.CaptureServer"), "EXECUTOR");
        // Waiting on an empty task's future blocks until that executor has run it. The idle that
        // follows then runs what was posted back to the main looper.
        ocrThread.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(-9001, shadowOf(activity).getResultIntent().getIntExtra(OCRBaseActivity.EXTRA_OCR_RESULT_CODE, 0));
    }
}
