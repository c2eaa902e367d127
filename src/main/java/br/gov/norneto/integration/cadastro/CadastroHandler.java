/*
 * When the page calls capturarBiometria, a Liveness capture starts on the activity. The
 * FaceHandler passed to it sends both success and error to responder. responder packs sucesso,
 * mensagem and imagem into a JSON object, escapes single quotes, and loads a call to
 * enviarResposta into the WebView on the UI thread. The page therefore gets the same reply shape
 * either way and tells the cases apart by sucesso.
 */
package br.gov.norneto.integration.cadastro;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import br.gov.norneto.face_capture_BNB.CaptureData;
import br.gov.norneto.face_capture_BNB.ICaptureFaceHandler;
import br.gov.norneto.face_capture_BNB.Liveness;

import com.ca.android.app.CaMDOWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration page's bridge (AndroidFunctionCadastro): captures the customer's face and hands
 * the result back to the page through enviarResposta.
 */
public class CadastroHandler {

    /**
     * The activity both launches the capture and supplies the UI thread that the reply is loaded
     * on.
     */
    private final Activity activity;
    private final WebView webView;

    public CadastroHandler(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * Methods marked JavascriptInterface run on a WebView background thread, not the UI thread,
     * which is why responder switches threads before touching the WebView.
     */
    @JavascriptInterface
    public void capturarBiometria() {
        new Liveness(new FaceHandler(this)).capture(activity);
    }

    private void responder(CaptureData data) {
        JSONObject resposta = new JSONObject();
        try {
            resposta.put("sucesso", data.getSucesso());
            resposta.put("mensagem", data.getMensagem());
            resposta.put("imagem", data.getImage());
        } catch (JSONException e) {
            // If any put fails, no reply is sent, so the page keeps waiting.
            return;
        }
        // The JSON is placed inside a single-quoted JavaScript string, so each ' becomes \'. For
        // example, a mensagem of it's reaches the page as it\'s.
        String script = "javascript:enviarResposta('" + resposta.toString().replace("'", "\\'") + "')";
        // WebView calls must run on the UI thread; this callback may arrive on another thread.
        activity.runOnUiThread(() -> CaMDOWebView.loadUrl(webView, script));
    }

    // Kept serializable as the capture requires; the handler itself is handed on in memory.
    private static class FaceHandler implements ICaptureFaceHandler {
        private final transient CadastroHandler owner;

        FaceHandler(CadastroHandler owner) {
            this.owner = owner;
        }

        /**
         * Success and error go to the same reply; the sucesso field carries the difference.
         */
        @Override
        public void onSucess(CaptureData captureData) {
            owner.responder(captureData);
        }

        @Override
        public void onError(CaptureData captureData) {
            owner.responder(captureData);
        }
    }
}
