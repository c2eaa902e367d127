package br.com.calretec.heartbeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import br.com.calretec.heartbeat.ofdcamera.ofdcamera.OFDCamera;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The document check of the capture screens. Reads the text of a picture, a live preview frame or
 * files with the text recognizer and sends them, with that text and the parameters, to the device
 * SDK's server, whose fields come back in onSuccess. Callbacks come on the main thread.
 */
public class OFDOCR {
    /** A frame with no text: the document isn't in front of the camera. */
    private static final int STATUS_NO_DOCUMENT = 111;
    /** A frame with too little text to be read: the document isn't aligned. */
    private static final int STATUS_NOT_ALIGNED = 110;
    private static final int STATUS_SENDING = 112;
    private static final int LINES_OF_A_DOCUMENT = 3;

    private final Context context;
    private final OFDOCRResponseCallback callback;
    private final HashMap<String, String> parameters = new HashMap<>();
    private final TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean previewRunning;
    private volatile boolean busy;
    private volatile Bitmap lastImage;

    public OFDOCR(Context context, OFDOCRResponseCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public void livePreviewStarted() {
        previewRunning = true;
    }

    public void livePreviewStoped() {
        previewRunning = false;
    }

    /** The live preview frame that was sent; null before one is. */
    public Bitmap getLastImage() {
        return lastImage;
    }

    public void checkImage(final Bitmap bitmap) {
        CaptureServer.EXECUTOR.execute(() -> {
            try {
                send(new JSONArray().put(file("image.jpg", "image/jpeg", CaptureServer.base64Jpeg(bitmap), read(bitmap))));
            } catch (Exception e) {
                fail(0);
            }
        });
    }

    /** A live preview frame (NV21); dropped unless the preview runs and no frame is being read. */
    public void checkImage(byte[] nv21, int width, int height) {
        if (!previewRunning || busy) {
            return;
        }
        busy = true;
        byte[] jpeg = OFDCamera.toJpeg(nv21, width, height);
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        CaptureServer.EXECUTOR.execute(() -> {
            try {
                List<String> lines = read(frame);
                if (lines.size() < LINES_OF_A_DOCUMENT) {
                    busy = false;
                    progress(lines.isEmpty() ? STATUS_NO_DOCUMENT : STATUS_NOT_ALIGNED);
                    return;
                }
                lastImage = frame;
                progress(STATUS_SENDING);
                send(new JSONArray().put(file("frame.jpg", "image/jpeg", Base64.encodeToString(jpeg, Base64.NO_WRAP), lines)));
            } catch (Exception e) {
                fail(0);
            }
        });
    }

    /** Image files are read for their text; the others are sent as they are. */
    public void checkFiles(final List<OCRFile> files) {
        CaptureServer.EXECUTOR.execute(() -> {
            try {
                JSONArray sent = new JSONArray();
                for (OCRFile f : files) {
                    List<String> lines = Collections.emptyList();
                    if (f.getMimeType() != null && f.getMimeType().startsWith("image/")) {
                        lines = read(BitmapFactory.decodeByteArray(f.getContent(), 0, f.getContent().length));
                    }
                    sent.put(file(f.getFileName(), f.getMimeType(), Base64.encodeToString(f.getContent(), Base64.NO_WRAP), lines));
                }
                send(sent);
            } catch (Exception e) {
                fail(0);
            }
        });
    }

    private List<String> read(Bitmap bitmap) throws Exception {
        Text text = Tasks.await(recognizer.process(InputImage.fromBitmap(bitmap, 0)));
        List<String> lines = new ArrayList<>();
        for (Text.TextBlock block : text.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                lines.add(line.getText());
            }
        }
        return lines;
    }

    private static JSONObject file(String name, String mimeType, String base64, List<String> lines) throws Exception {
        return new JSONObject().put("name", name).put("mimeType", mimeType)
                .put("data", base64).put("text", new JSONArray(lines));
    }

    private void send(JSONArray files) throws Exception {
        int[] status = new int[1];
        JSONObject answer = CaptureServer.post(context, "ocr",
                new JSONObject().put("parameters", new JSONObject(parameters)).put("files", files), status);
        if (answer == null) {
            fail(status[0]);
            return;
        }
        HashMap<String, String> fields = new HashMap<>();
        JSONObject returned = answer.getJSONObject("fields");
        for (Iterator<String> keys = returned.keys(); keys.hasNext(); ) {
            String key = keys.next();
            fields.put(key, returned.getString(key));
        }
        int result = answer.getInt("status");
        mainHandler.post(() -> callback.onSuccess(result, fields));
    }

    private void progress(int status) {
        mainHandler.post(() -> callback.onProgress(status));
    }

    private void fail(int status) {
        mainHandler.post(() -> callback.onFailure(status));
    }

    public interface OFDOCRResponseCallback {
        /** 111: no document in the frame; 110: not aligned; 112: being sent. */
        void onProgress(int status);

        void onSuccess(int status, HashMap<String, String> returnParameters);

        /** The HTTP status of a failed send, or 0 when reading or sending failed. */
        void onFailure(int status);
    }
}
