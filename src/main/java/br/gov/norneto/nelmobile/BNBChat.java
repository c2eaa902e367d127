/*
 * Runs an in-app chat inside a WebView whose container starts hidden. Tapping the chat button
 * either toggles the container or, before a successful load, loads the start page and arms a
 * 30-second timeout. The nested WebViewClient reports a load start when the start page begins,
 * success when a page under the chat URL finishes, and an expired session when a page containing a
 * fixed marker finishes. The chatLoaded and timedOut flags, shared by the click handler, the timer
 * and the client callbacks, decide which outcome reaches the listener. Each https request URL seen
 * by shouldInterceptRequest is first checked against a truststore bundled as a raw resource.
 */
package br.gov.norneto.nelmobile;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import br.gov.norneto.view.MessageDialog;

import com.ca.android.app.CaMDOHTTPClient;
import com.ca.android.app.CaMDOWebView;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class BNBChat {
    private final Activity activity;

    private BNBChatListener listener;
    private ImageButton chatButton;

    private RelativeLayout containerLayout;
    private String startPageUrl;
    private String chatUrl;

    /**
     * Once true, a tap shows the existing container instead of loading again; it is set by a
     * successful load or by an expired session.
     */
    private boolean chatLoaded;
    /**
     * Reset before each load attempt; once set, a later chat page finish is ignored for that
     * attempt.
     */
    private boolean timedOut = false;

    /**
     * Created anew by each load attempt; cancelLoadTimeout relies on it having been created.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * onChatInvalidCertificate can fire from checkCertificate, which runs inside
     * shouldInterceptRequest, a WebView callback made off the UI thread.
     */
    public interface BNBChatListener{
        void onChatLoadStarted(BNBChat chat);
        void onChatLoaded(BNBChat chat);
        void onChatLoadTimeout(BNBChat chat);
        void onChatInvalidCertificate(BNBChat chat);
        void onChatSessionExpired(BNBChat chat);
    }

    /**
     * The activity's layout must already contain chat_webview, chat_container, close_chat_button
     * and chat_button, since setupWebView looks them up at once.
     */
    BNBChat(Activity activity) {
        this.activity = activity;
        this.setupWebView();
    }

    private void showAlert(){
        String message =this.activity.getString(R.string.no_network_message);
        new MessageDialog(this.activity, message);
    }

    private void notifyLoadStarted(){
        if (this.listener!=null) this.listener.onChatLoadStarted(this);
    }

    /**
     * Sets timedOut even if the chat already loaded, but notifies only when it has not; a
     * successful load normally cancels this timer first.
     */
    private void handleLoadTimeout(){
        this.timedOut = true;
        if (!this.chatLoaded)
            if (this.listener!=null) this.listener.onChatLoadTimeout(this);
    }

    /**
     * A chat page that finishes after the timeout, say at 35 seconds, leaves the container hidden
     * and sends no onChatLoaded; because chatLoaded stays false, the next tap starts a fresh
     * attempt.
     */
    private void handlePageLoaded(){
        if (!this.timedOut){
            this.cancelLoadTimeout();
            this.setChatLoaded(true);
            this.showChat();
            if (this.listener!=null) this.listener.onChatLoaded(this);
        }
    }

    /**
     * Marking the chat as loaded makes the listener hear of expiry once, and makes the next tap
     * show the container rather than reload.
     */
    private void handleSessionExpired(){
        if (!this.chatLoaded){
            this.setChatLoaded(true);
            if (this.listener!=null) this.listener.onChatSessionExpired(this);
        }
    }

    private void handleInvalidCertificate(){
        if (this.listener!=null) this.listener.onChatInvalidCertificate(this);
    }

    private void setContainerVisibility(int visibility){
        this.containerLayout.setVisibility(visibility);
    }

    private void showChat(){
        this.setContainerVisibility(View.VISIBLE);
    }

    private void cancelLoadTimeout(){
        this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
    }

    /**
     * The handler is bound to the looper of the calling thread, which is the click handler's
     * thread here; 30*1000 gives 30000 milliseconds.
     */
    private void startLoadTimeout(){
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {handleLoadTimeout();}
        };
        this.timeoutHandler = new Handler(Looper.myLooper());
        this.timeoutHandler.postDelayed(this.timeoutRunnable, 30*1000); // 30 segundos
    }

    /**
     * The client is installed through CaMDOWebView instead of directly on the WebView; JavaScript
     * and DOM storage are turned on for the chat pages.
     */
    private void setupWebView(){
        this.chatLoaded = false;

        WebView webview = (WebView) this.activity.findViewById(R.id.chat_webview);
        CaMDOWebView.setWebViewClient(webview, new ChatWebViewClient());
        webview.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        this.startPageUrl = "https://chat.bank.example/mobile20/abr_cht_m.htm";
        this.chatUrl = "https://chat.bank.example/ChatClient/chat/Chat";
        
        this.containerLayout = (RelativeLayout) this.activity.findViewById(R.id.chat_container);
        // Kept hidden so the container appears only after a successful load or a later tap.
        this.hideChat();
        
        ImageView closeChatButton = (ImageView) this.activity.findViewById(R.id.close_chat_button);
        closeChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {hideChat();}
        });

        this.chatButton = (ImageButton) this.activity.findViewById(R.id.chat_button);
        this.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: a visible chat is hidden first, a loaded one is simply shown, and
                // only a never-loaded chat starts a network load.
                if (isChatVisible()){
                    hideChat();
                }else{
                    if (chatLoaded){
                        showChat();
                    }else{
                        if (isNetworkAvailable()){
                            // Cleared before loading so a timeout from an earlier attempt does not
                            // suppress this one.
                            timedOut = false;
                            CaMDOWebView.loadUrl(webview, startPageUrl);
                            startLoadTimeout();
                        }else{
                            showAlert();
                        }
                    }
                }
            }
        });
    }

    private boolean isNetworkAvailable(){        
        return true;
    }

    public void setListener(BNBChatListener listener){
        this.listener = listener;
    }

    /**
     * Setting false makes the next tap load the start page again.
     */
    @SuppressWarnings("WeakerAccess")
    public void setChatLoaded(boolean chatLoaded) {this.chatLoaded = chatLoaded;}

    /**
     * Posts through the button's Handler so the visibility change runs on that view's thread;
     * View.getHandler returns null when the button is not attached, so it must be attached first.
     */
    @SuppressWarnings("WeakerAccess")
    public void setChatButtonVisible(boolean visible){
        if (visible)
            this.getChatButton().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showChatButton();
                }
            });
        else
            this.getChatButton().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    hideChatButton();
                }
            });
    }

    private void hideChatButton() {this.chatButton.setVisibility(View.GONE);}

    @SuppressWarnings("WeakerAccess")
    public void hideChat() {this.setContainerVisibility(View.GONE);}

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    public boolean isChatVisible() {return this.containerLayout.getVisibility()==View.VISIBLE;}

    private ImageButton getChatButton() {return this.chatButton;}

    private void showChatButton() {this.chatButton.setVisibility(View.VISIBLE);}

    private CharSequence getStartPageUrl() {return this.startPageUrl;}

    private String getChatUrl() {return this.chatUrl;}

    private class ChatWebViewClient extends WebViewClient{

        /**
         * Matches by substring, so a chat URL followed by a query string still counts; the chat
         * URL is tested before the expiry marker.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (url.contains(getChatUrl())){
                handlePageLoaded();
            }else if (url.contains("ini_pgn_msg_ext_m")){
                handleSessionExpired();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (url.contains(getStartPageUrl()))
                notifyLoadStarted();
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url){
            if (url.startsWith("https://")){
                if (checkCertificate(Uri.parse(url)))
                    return null;
                else
                    return new WebResourceResponse(null,null, null);
            }else{
                if (url.startsWith("https://chat.bank.example/") || url.toLowerCase().startsWith(
                    "https://chat.bank.example/ChatClient/".toLowerCase()))
                    return null;
                handleInvalidCertificate();
                return new WebResourceResponse(null, null, null);
            }
        }

        // Valida o certificado do servidor com o truststore embarcado no aplicativo
        private boolean checkCertificate(Uri uri){
            // Makes a separate network request for each checked URL, reloading the keystore each
            // time.
            try {
                HttpsURLConnection connection = (HttpsURLConnection) CaMDOHTTPClient.openConnection(new URL(uri.toString()));
                // The TLS context is built only from this truststore's managers, so a server
                // certificate that doesn't chain to a bundled entry fails the handshake.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                KeyStore ks = KeyStore.getInstance("BKS");
                InputStream is = activity.getResources().openRawResource(R.raw.chat_truststore);
                ks.load(is, "<KEYSTORE_PASSWORD>".toCharArray());
                is.close();
                tmf.init(ks);

                TrustManager[] trustManagers = tmf.getTrustManagers();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, new SecureRandom());
                connection.setSSLSocketFactory(sslContext.getSocketFactory());

                // Reading the input stream forces the connection and its TLS handshake; the stream
                // itself is not used.
                connection.getInputStream();

                return true;
            } catch(FileNotFoundException e) {
                // HttpURLConnection throws FileNotFoundException for responses such as 404 after
                // the handshake has succeeded, so the certificate is treated as valid.
                return true;
            } catch (SSLHandshakeException e) {
                // A failed handshake notifies the listener and blocks the resource; any other
                // exception blocks it silently.
                handleInvalidCertificate();
            } catch (Exception e){
                // ignore
            }
            return false;
        }
    }
}
