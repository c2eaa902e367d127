/*
 * Runs the OCR wrapper on a plain activity with two EditTexts and waits until the status field is
 * filled. The status must read StatusCode: 200, and the result text must contain the CPF.
 */
package br.com.calretec.heartbeat.ofdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import br.com.calretec.heartbeat.ofdcamera.ocr.OFDOCRWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OFDOCRWrapperTest extends CameraScreenTest {

    @Test
    public void pictureIsReadAndItsStatusAndFieldsShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText status = new EditText(activity);
        EditText result = new EditText(activity);

        new OFDOCRWrapper(activity, status, result).run(CameraFrames.document("NOME ANA LIMA", "CPF 111.222.333-44"));
        // Waits at most 60 s, idling the main looper every 100 ms so updates posted there from
        // another thread are applied.
        long end = System.currentTimeMillis() + 60_000;
        while (status.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        assertEquals("StatusCode: 200", status.getText().toString());
        assertTrue(result.getText().toString(), result.getText().toString().contains("CPF=111.222.333-44"));
    }
}
