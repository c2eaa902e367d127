/*
 * Sends each hooked platform callback to the matching CaMDO handler class and times HTTP traffic.
 * URLConnection timing spans two calls. openConnectionOnURLConnection stores the open time in a
 * weak, synchronized map keyed by connection. The first getResponseCodeOnHttpURLConnection for
 * that connection removes the entry and records the elapsed time. HttpClient calls are timed
 * around the superclass call, and the handler variants wrap the ResponseHandler so the response is
 * recorded before the caller's handler sees it. Every network record goes through record, which
 * passes duration, URL and status to CAMobileDevOps.recordOkHttpPerformance with zero byte counts
 * and no header.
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
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * The recording agent that SDK.initializePhase1 starts: it hands each event to the SDK's
 * handlers (CaMDOActivityImpl, CaMDOFragmentImpl, CaMDOInputControlListener, ...), which do the
 * platform's work and record it through CAMobileDevOps. The HTTP calls it runs are recorded as
 * network events (URL, status, duration).
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
class AgentImpl extends Agent {

	/** When each connection the agent opened was opened, until its first status is read. */
	private final Map<URLConnection, Long> opened = Collections.synchronizedMap(new WeakHashMap<>());

	@Override
	public void dispatchTouchEventOfActivity(MotionEvent event) {
		CaMDOActivityImpl.dispatchTouchEvent(event);
	}

	@Override
	public void onCreateOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onCreate(meter, activity);
	}

	@Override
	public void onPauseOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onPause(meter, activity);
	}

	@Override
	public void onRestartOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onRestart(meter, activity);
	}

	@Override
	public void onResumeOfActivity(ScreenLoadTimeMeter meter, Activity activity) {
		CaMDOActivityImpl.onResume(meter, activity);
	}

	@Override
	public void onStartOfActivity(ScreenLoadTimeMeter meter) {
		CaMDOActivityImpl.onStart(meter);
	}

	@Override
	public void onStopOfActivity(ScreenLoadTimeMeter meter) {
		CaMDOActivityImpl.onStop(meter);
	}

	@Override
	public void onWindowFocusChangedOfActivity(Activity activity, boolean hasFocus) {
		CaMDOActivityImpl.onWindowFocusChanged(activity, hasFocus);
	}

	@Override
	public void onCreateOfApplication(Application app) {
		CaMDOApplicationImpl.onCreate(app);
	}

	@Override
	public void onTerminateOfApplication() {
		CaMDOApplicationImpl.onTerminate();
	}

	@Override
	public void onLowMemoryOfApplication() {
		CaMDOApplicationImpl.onLowMemory();
	}

	@Override
	public void onTrimMemoryOfApplication(int level) {
		CaMDOApplicationImpl.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChangedOfApplication(Configuration newConfig) {
		CaMDOApplicationImpl.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPauseOfFragment(Fragment fragment) {
		CaMDOFragmentImpl.onPause(fragment);
	}

	@Override
	public void onResumeOfFragment(Fragment fragment) {
		CaMDOFragmentImpl.onResume(fragment);
	}

	// The created object is not kept here, so any effect of this call comes from the
	// CaMDOInputControlListener constructor given the view and listener; the same holds for the
	// two setters below.
	@Override
	public void setViewClickListener(View view, View.OnClickListener listener) {
		new CaMDOInputControlListener(view, listener);
	}

	@Override
	public void setOnCheckedChangeListener(CompoundButton button, CompoundButton.OnCheckedChangeListener listener) {
		new CaMDOInputControlListener(button, listener);
	}

	@Override
	public void setOnItemSelectedListener(AdapterView view, AdapterView.OnItemSelectedListener listener) {
		new CaMDOInputControlListener(view, listener);
	}

	@Override
	public void setVisibilityOnProgressBar(ProgressBar progressBar, int visibility) {
		CaMDOProgressBarImpl.setVisibility(progressBar, visibility);
	}

	// BLE tracing is reported as on in every case, and the trace methods below only write a line
	// to CALog and record no event.
	@Override
	public boolean isBleEnabled() {
		return true;
	}

	@Override
	public void traceBtEventScan(String device, String rssi) {
		CALog.i("bt_scan: " + device + " rssi " + rssi);
	}

	@Override
	public void traceBtEventFailedTrace(List<Pair> values) {
		CALog.i("bt_failed: " + values);
	}

	@Override
	public void traceBtEventStartAdvertiseAttr(Map<String, String> attributes) {
		CALog.i("bt_advertise_start: " + attributes);
	}

	@Override
	public void traceBtEventStopAdvertise() {
		CALog.i("bt_advertise_stop");
	}

	@Override
	public URLConnection openConnectionOnURLConnection(URL url) throws IOException {
		// The time stamp is taken after super returns, so time spent opening the connection is not
		// part of the recorded duration.
		URLConnection conn = super.openConnectionOnURLConnection(url);
		// Weak keys let a connection whose status is never read drop out once it is garbage
		// collected. The synchronized wrapper lets different threads put and remove entries.
		opened.put(conn, System.currentTimeMillis());
		return conn;
	}

	@Override
	public int getResponseCodeOnHttpURLConnection(HttpURLConnection conn) throws IOException {
		// The status is read through super first; if that throws, the entry stays in the map and
		// nothing is recorded.
		int status = super.getResponseCodeOnHttpURLConnection(conn);
		// Callers read the status more than once: a connection is recorded at the first.
		Long start = opened.remove(conn);
		// A null start means the connection was not opened through this agent or its status was
		// already recorded, so a second read for the same connection records nothing.
		if (start != null) {
			// For example, a connection opened at 1000 ms whose status is first read at 1250 ms is
			// recorded with a duration of 250 ms.
			record(conn.getURL().toString(), start, status);
		}
		return status;
	}

	// The start time is taken before the call: arguments are evaluated from left to right.

	@Override
	public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request) throws IOException {
		// If super throws, recorded is never reached, so a failed execution leaves no network
		// record; the same applies to the three overloads below.
		return recorded(request.getURI().toString(), System.currentTimeMillis(), super.executeOnHttpClient(client, request));
	}

	@Override
	public HttpResponse executeOnHttpClient(HttpClient client, HttpUriRequest request, HttpContext context) throws IOException {
		return recorded(request.getURI().toString(), System.currentTimeMillis(), super.executeOnHttpClient(client, request, context));
	}

	@Override
	public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request) throws IOException {
		// Requests given with a separate host have their URL built by url from the host and the
		// request line.
		return recorded(url(host, request), System.currentTimeMillis(), super.executeOnHttpClient(client, host, request));
	}

	@Override
	public HttpResponse executeOnHttpClient(HttpClient client, HttpHost host, HttpRequest request, HttpContext context) throws IOException {
		return recorded(url(host, request), System.currentTimeMillis(), super.executeOnHttpClient(client, host, request, context));
	}

	@Override
	public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request, ResponseHandler handler) throws IOException {
		// The start time is taken inside recording, before super runs, so the duration covers the
		// request up to the moment the response reaches the handler.
		return super.executeOnHttpClientWithHandler(client, request, recording(request.getURI().toString(), handler));
	}

	@Override
	public Object executeOnHttpClientWithHandler(HttpClient client, HttpUriRequest request, ResponseHandler handler, HttpContext context) throws IOException {
		return super.executeOnHttpClientWithHandler(client, request, recording(request.getURI().toString(), handler), context);
	}

	@Override
	public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler handler) throws IOException {
		return super.executeOnHttpClientWithHandler(client, host, request, recording(url(host, request), handler));
	}

	@Override
	public Object executeOnHttpClientWithHandler(HttpClient client, HttpHost host, HttpRequest request, ResponseHandler handler, HttpContext context) throws IOException {
		return super.executeOnHttpClientWithHandler(client, host, request, recording(url(host, request), handler), context);
	}

	private static String url(HttpHost host, HttpRequest request) {
		// Concatenates the host's scheme, name and port with the request line's URI, so a request
		// line of /x is appended directly after the port.
		return host.toURI() + request.getRequestLine().getUri();
	}

	/** The handler, its response recorded first. */
	private static ResponseHandler recording(String url, ResponseHandler handler) {
		// Captured when the wrapper is built, that is before the request executes, not when the
		// response arrives.
		long start = System.currentTimeMillis();
		// Records first and then delegates; the caller's handler receives the same response
		// object, and its return value is what the execute call returns.
		return response -> handler.handleResponse(recorded(url, start, response));
	}

	private static HttpResponse recorded(String url, long start, HttpResponse response) {
		// Only the status line is read; the response is returned unchanged to the caller.
		record(url, start, response.getStatusLine().getStatusCode());
		return response;
	}

	private static void record(String url, long start, int status) {
		// Duration is the current time minus start in milliseconds. The byte counts go in as 0 and
		// the header as null, so the log line shows out 0 B, in 0 B and no header part.
		CAMobileDevOps.recordOkHttpPerformance(System.currentTimeMillis() - start, 0, 0, null, url, status);
	}
}
