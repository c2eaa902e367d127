package br.gov.norneto.integration.sso;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.IOException;

/**
 * The single sign-on bridge (AndroidFunctionSSO) of the banking WebView. initialize prepares the
 * WebView to keep the sign-on cookies that the bank's other domains set.
 */
public class SsoJSInterface {

    private final WebView webView;

    public SsoJSInterface(Activity activity, WebView webView) {
        this.webView = webView;
    }

    public void initialize() throws IOException {
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }
}
