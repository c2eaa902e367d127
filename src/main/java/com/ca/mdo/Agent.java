/*
 * Base class for the monitoring agent that the app's wrapper classes call in place of direct
 * platform calls. Every lifecycle, fragment and Bluetooth trace hook here is empty. The listener,
 * progress bar, HTTP client and URL connection hooks make the same platform call the wrapper
 * replaces and return its result. There are two exceptions: openConnectionOnURLConnection can
 * point bank hosts at another server, and setHttpConnectionRequestMethod also turns on output for
 * POST and PUT. Subclasses override these hooks to add behaviour around the calls.
 */
package com.ca.mdo;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.res.Configuration;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.ca.android.app.ScreenLoadTimeMeter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The agent that the wrappers (CaMDOView, CaMDOHTTPClient, the Ca activities, ...) call. As
 * written here each call does only the platform's work; AgentImpl adds the recording.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public abstract class Agent {

	/* Activity life cycle */

	public void dispatchTouchEventOfActivity(MotionEvent event) {
	}

	public long getIntervalOnActivity(ScreenLoadTimeMeter meter) {
		// The interval comes from CaMDOActivityImpl, not from any value kept in this class.
		return CaMDOActivityImpl.getInterval(meter);
	}

	public void onCreateOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
	}

	public void onPauseOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
	}

	public void onRestartOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
	}

	public void onResumeOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
	}

	public void onStartOfActivity(ScreenLoadTimeMeter meter) {
	}

	public void onStopOfActivity(ScreenLoadTimeMeter meter) {
	}

	public void onWindowFocusChangedOfActivity(Activity activity, boolean hasFocus) {
	}

	/* Application life cycle */

	public void onCreateOfApplication(Application app) {
	}

	public void onTerminateOfApplication() {
	}

	public void onLowMemoryOfApplication() {
	}

	public void onTrimMemoryOfApplication(int level) {
	}

	public void onConfigurationChangedOfApplication(Configuration newConfig) {
	}

	/* Fragment life cycle */

	public void onPauseOfFragment(Fragment fragment) {
	}

	public void onResumeOfFragment(Fragment fragment) {
	}

	/* Input controls and progress bars */

	public void setViewClickListener(View view, View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	public void setOnCheckedChangeListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
		button.setOnCheckedChangeListener(listener);
	}

	public void setOnItemSelectedListener(AdapterView view, AdapterView.OnItemSelectedListener listener) {
		view.setOnItemSelectedListener(listener);
	}

	public void setVisibilityOnProgressBar(ProgressBar progressBar, int visibility) {
		progressBar.setVisibility(visibility);
	}

	/* Apache HttpClient */

	public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request) throws IOException {
		// Each HttpClient overload forwards to the execute method with the same argument list, so
		// results and exceptions pass through unchanged.
		return client.execute(request);
	}

	public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
		return client.execute(request, context);
	}

	public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request) throws IOException {
		return client.execute(host, request);
	}

	public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request, HttpContext context) throws IOException {
		return client.execute(host, request, context);
	}

	public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request, ResponseHandler handler) throws IOException {
		// The handler forms return whatever the handler builds, which is why they return Object.
		return client.execute(request, handler);
	}

	public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request, ResponseHandler handler, HttpContext context) throws IOException {
		return client.execute(request, handler, context);
	}

	public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler handler) throws IOException {
		return client.execute(host, request, handler);
	}

	public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler handler, HttpContext context) throws IOException {
		return client.execute(host, request, handler, context);
	}

	/* URLConnection */

	/**
	 * When the system property nelmobile.server is set, its scheme and host[:port] take the place
	 * of those of the bank's hosts (*.bank.example); the path and query stay.
	 */
	public URLConnection openConnectionOnURLConnection(URL url) throws IOException {
		String server = System.getProperty("nelmobile.server");
		// The test is a plain suffix match on the host name.
		boolean bankHost = url.getHost().endsWith("bank.example");
		// getFile gives the path plus query, which is appended to the property text as it is, so
		// the property is expected as a scheme and host with optional port. For example, a URL
		// with path "/a?b=1" becomes the property followed by "/a?b=1". Any other host, or an
		// unset property, opens the URL unchanged.
		return (server == null || !bankHost ? url : new URL(server + url.getFile())).openConnection();
	}

	public void addHttpConnectionRequestProperty(HttpURLConnection conn, String key, String value) {
		conn.addRequestProperty(key, value);
	}

	public void setHttpConnectionRequestMethod(HttpURLConnection conn, String method) throws ProtocolException {
		// setRequestMethod runs first, so a method the connection rejects throws ProtocolException
		// before doOutput is touched. The match below is case-sensitive and covers only "POST" and
		// "PUT".
		conn.setRequestMethod(method);
		// Android's connection takes a POST or PUT body without doOutput, which java.net's needs.
		if (method.equals("POST") || method.equals("PUT")) {
			conn.setDoOutput(true);
		}
	}

	public void setHttpUrlConnectionConnectTimeout(HttpURLConnection conn, int timeoutMillis) throws Exception {
		// setConnectTimeout rejects a negative value with IllegalArgumentException; zero means no
		// timeout.
		conn.setConnectTimeout(timeoutMillis);
	}

	public void connectOnHttpURLConnection(URLConnection conn) throws IOException {
		conn.connect();
	}

	public int getResponseCodeOnHttpURLConnection(HttpURLConnection conn) throws IOException {
		return conn.getResponseCode();
	}

	/* Bluetooth traces: the wrappers hand the app's callbacks straight to the platform unless BLE
	   tracing is on. */

	public boolean isBleEnabled() {
		return false;
	}

	public void traceBtEventScan(String device, String rssi) {
	}

	// Receives the pairs built by the Bluetooth wrappers, the event name first and the status or
	// error code second; this base class does nothing with them.
	public void traceBtEventFailedTrace(List<Pair> values) {
	}

	public void traceBtEventStartAdvertiseAttr(Map<String, String> attributes) {
	}

	public void traceBtEventStopAdvertise() {
	}
}
