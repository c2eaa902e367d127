package br.com.calretec.heartbeat;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import br.com.calretec.net.HttpClient2;
import br.com.calretec.net.HttpResult;
import br.com.calretec.store.PreferenceAccessProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts what FaceAuthorization and OFDOCR capture to the device SDK's server (the endpoint given
 * to Heartbeat.start) as JSON, off the main thread.
 */
final class CaptureServer {
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private CaptureServer() {
    }

    /** The server's JSON answer, or null when the request failed; status holds the HTTP status then. */
    static JSONObject post(Context context, String route, JSONObject body, int[] status) throws JSONException {
        // The JSON goes as ASCII, each other character as a unicode escape.
        StringBuilder ascii = new StringBuilder();
        for (char c : body.toString().toCharArray()) {
            ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpResult result = new HttpClient2().post(PreferenceAccessProvider.get(context).getEndpoint() + route,
                headers, ascii.toString());
        status[0] = result.getStatusCode();
        return status[0] == 200 ? new JSONObject(new String(result.getBody(), StandardCharsets.UTF_8)) : null;
    }

    static String base64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP);
    }
}
