/*
 * Shows the privacy policy page in a WebView under a toolbar whose up arrow acts as back.
 */
package br.gov.norneto.nelmobile;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ca.android.app.CaMDOWebView;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;

    private void loadPrivacyPolicy() {
        // JavaScript is enabled before the page loads, and loading goes through
        // CaMDOWebView.loadUrl with this WebView. The view must exist, so this runs after
        // setContentView.
        webView = findViewById(ViewIds.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        CaMDOWebView.loadUrl(webView, "https://www.bank.example/politica-de-privacidade");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_web_view);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, hence the guard.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Política de Privacidade");
        }

        loadPrivacyPolicy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up arrow as handled, so the superclass does not process it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
