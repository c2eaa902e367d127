/*
 * Static wrappers for loading URLs, posting data and setting the client on a WebView. As written,
 * each one calls the same WebView method directly and records nothing on the way.
 */
package com.ca.android.app;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

/**
 * The WebView calls that the app makes through the SDK.
 */
public class CaMDOWebView {
	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}

	public static void loadUrl(WebView webView, String url, Map<String, String> additionalHttpHeaders) {
		webView.loadUrl(url, additionalHttpHeaders);
	}

	public static void postUrl(WebView webView, String url, byte[] postData) {
		webView.postUrl(url, postData);
	}

	public static void setWebViewClient(WebView webView, WebViewClient client) {
		webView.setWebViewClient(client);
	}
}
