package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaMDOWebViewTest {

    @Test
    public void loadsTheUrlIntoTheWebView() {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());

        CaMDOWebView.loadUrl(webView, "file:///android_asset/error.html");

        assertEquals("file:///android_asset/error.html", shadowOf(webView).getLastLoadedUrl());
    }
}
