/*
 * Runs OCR on one bitmap and writes the status code and result map into two text fields of the
 * given activity. Each run call creates its own OFDOCR with an anonymous callback. Success and
 * failure both go through fillOCRResult, which posts to the UI thread so the fields are updated
 * there whatever thread the callback arrives on.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.EditText;

import br.com.calretec.heartbeat.OFDOCR;

import java.util.HashMap;

public class OFDOCRWrapper {
    private Activity activity;
    private EditText txtResult;
    private EditText txtStatus;

    public OFDOCRWrapper(Activity activity, EditText txtStatus, EditText txtResult) {
        this.activity = activity;
        this.txtStatus = txtStatus;
        this.txtResult = txtResult;
    }

    private void fillOCRResult(final HashMap<String, String> result, final int statusCode) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtStatus.setText("StatusCode: " + statusCode);
                // Failures pass null, so only the status field changes and the previous result
                // text stays.
                if (result != null) {
                    txtResult.setText(result.toString());
                }
            }
        });
    }

    public void run(Bitmap bitmap) {
        new OFDOCR(this.activity.getApplicationContext(), new OFDOCR.OFDOCRResponseCallback() {
            @Override
            public void onProgress(int status) {
            }

            @Override
            public void onSuccess(int status, HashMap<String, String> returnParameters) {
                fillOCRResult(returnParameters, status);
            }

            @Override
            public void onFailure(int status) {
                fillOCRResult(null, status);
            }
        }).checkImage(bitmap);
    }
}
