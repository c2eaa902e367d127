/*
 * Loads the files named in the launching intent into memory, sends them with the intent's
 * parameters to OCR, and returns the resulting status as the activity result. onCreate runs
 * populateOCRFiles, then createOcrInstance, then send. The OCR callbacks end the activity through
 * the base class. A file list that cannot be read ends it with code -9001 before anything is sent.
 */
package br.com.calretec.heartbeat.ofdcamera.ocr;

import android.os.Bundle;
import android.widget.TextView;

import br.com.calretec.heartbeat.OCRFile;
import br.com.calretec.heartbeat.OFDOCR;
import br.com.calretec.heartbeat.ofdcamera.ofdcamera.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilesSenderActivity extends OCRBaseActivity implements OFDOCR.OFDOCRResponseCallback {
    private static final int FILES_PARAMETERS_NOT_SET = -9001;
    private static final String TAG = "OFDCAMERA";
    private OFDOCR ocr;
    private List<OCRFile> ocrFiles;
    private String filesType = "";

    /**
     * Progress updates are ignored; this screen shows only its label.
     */
    @Override
    public void onProgress(int status) {
    }

    private void populateOCRFiles() {
        try {
            this.filesType = getIntent().getStringExtra("ID");
            // Each entry must carry FILE_NAME, MIME_TYPE and FILE_PATH. A missing FILES extra
            // makes the loop throw NullPointerException, and the catch turns that into the -9001
            // result.
            for (HashMap<String, String> f : (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("FILES")) {
                String fileName = f.get("FILE_NAME");
                String mimeType = f.get("MIME_TYPE");
                String filePath = f.get("FILE_PATH");
                File file = new File(filePath);
                FileInputStream inputStream = new FileInputStream(file);
                // The whole file is held in memory, with the buffer sized from its length.
                int size = (int) file.length();
                byte[] bytes = new byte[size];
                inputStream.read(bytes, 0, size);
                inputStream.close();
                this.ocrFiles.add(new OCRFile(fileName, mimeType, bytes));
            }
        } catch (Exception ex) {
            finishOCRFilesSender(FILES_PARAMETERS_NOT_SET);
        }
    }

    private void send() {
        // ID is added after the params copied in createOcrInstance.
        this.ocr.addParameter("ID", this.filesType);
        this.ocr.checkFiles(this.ocrFiles);
    }

    private void createOcrInstance() {
        HashMap<String, String> params = new HashMap<>();
        try {
            // Without a params extra, the OCR gets no parameters besides ID. A failed cast is only
            // logged, and the empty map is used.
            if (getIntent().getSerializableExtra("params") != null) {
                params = (HashMap) getIntent().getSerializableExtra("params");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.ocr = new OFDOCR(getApplicationContext(), this);
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                this.ocr.addParameter(entry.getKey(), entry.getValue());
            }
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files_sender);
        this.ocrFiles = new ArrayList<>();
        String mainLabel = getIntent().getStringExtra("MAIN_LABEL");
        if (mainLabel != null) {
            ((TextView) findViewById(R.id.file_sender_main_label)).setText(mainLabel);
        }
        populateOCRFiles();
        // A list that could not be read has already ended the activity; nothing is sent.
        if (isFinishing()) {
            return;
        }
        createOcrInstance();
        send();
    }

    @Override
    public void onSuccess(int status, HashMap<String, String> returnParameters) {
        finishOCRFilesSender(status, returnParameters);
    }

    @Override
    public void onFailure(int status) {
        finishOCRFilesSender(status);
    }
}
