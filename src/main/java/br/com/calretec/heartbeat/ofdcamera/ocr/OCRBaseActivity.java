/*
 * Lets subclasses end with a result intent that holds a status code and a string map under the
 * same extra keys LivePreviewActivity uses. Callers can then read either screen's result the same
 * way.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.content.Intent;

import java.util.HashMap;

public class OCRBaseActivity extends OFDBaseActivity {
    public static final String EXTRA_OCR_RESULT = "OCRRESULT";
    public static final String EXTRA_OCR_RESULT_CODE = "OCRRESULTCODE";
    public static final String EXTRA_OCR_RESULT_IMAGE = "OCRIMAGE";

    /**
     * Passes an empty map rather than null, so the result extra always holds a map.
     */
    protected void finishOCRFilesSender(int code) {
        finishOCRFilesSender(code, new HashMap<>());
    }

    protected void finishOCRFilesSender(int code, HashMap<String, String> result) {
        Intent data = new Intent();
        data.putExtra(EXTRA_OCR_RESULT, result);
        data.putExtra(EXTRA_OCR_RESULT_CODE, code);
        finishActivity(data);
    }

    private void finishActivity(Intent data) {
        // Both activities return under the same result code.
        setResult(LivePreviewActivity.PERMISSIONS_REQUEST_CAMERA, data);
        finish();
    }
}
