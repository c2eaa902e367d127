/*
 * Launches WebViewActivity under Robolectric and reads, through the WebView's shadow, the address
 * last loaded into the view found by ViewIds.web_view.
 */
package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import br.gov.norneto.nelmobile.ViewIds;
import br.gov.norneto.nelmobile.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaMDOWebViewTest {

    @Test
    public void privacyPolicyScreenLoadsItsUrlIntoTheWebView() {
        // setup() runs the lifecycle through resume, so any load issued while the screen is
        // created has already happened.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();

        WebView webView = activity.findViewById(ViewIds.web_view);
        // Robolectric's shadow only records the requested address; no page is fetched.
        assertEquals("https://www.bank.example/politica-de-privacidade", shadowOf(webView).getLastLoadedUrl());
    }
}
