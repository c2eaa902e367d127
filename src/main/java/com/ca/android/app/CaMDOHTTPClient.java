package com.ca.android.app;

import android.annotation.TargetApi;
import android.net.http.AndroidHttpClient;

import com.ca.mdo.SDK;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * This class redefines a few methods from the <code>HttpClient</code> class 
 * to allow automated network data collection for HTTP-based actions in Mobile Device Optimization SDK.
 * <br />In order to utilize the automated network data collection benefits, the code which uses
 * the <code>HttpClient</code> for sending and receiving HTTP requests must be replaced with calls to the methods of this class.
 * 
 */

@SuppressWarnings("deprecation")
@TargetApi(8)
public class CaMDOHTTPClient {

	/*
	 * AndroidHttpClient
	 */

	public static HttpResponse execute(AndroidHttpClient httpClient, HttpUriRequest request) throws IOException {
		// The overload is chosen from the declared type of httpClient at compile time, and the
		// most specific one wins. AndroidHttpClient has only this two-argument form. With a host
		// or context, it resolves to the HttpClient overloads below. Every overload uses
		// getAgent() without a Context, so none needs an Activity.
		return SDK.getAgent().executeOnHttpClient(httpClient, request);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occured while a call was executed.
	 */

	public static HttpResponse execute(AbstractHttpClient httpClient, HttpUriRequest request, HttpContext context) throws IOException {
		// AbstractHttpClient has only this form. A DefaultHttpClient variable with the same
		// arguments picks the DefaultHttpClient overload instead. An AbstractHttpClient with only
		// a request falls back to execute(HttpClient, HttpUriRequest).
		return SDK.getAgent().executeOnHttpClient(httpClient, request, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(DefaultHttpClient httpClient, HttpUriRequest request) throws IOException {
		// Picked over the HttpClient form because DefaultHttpClient is more specific. The same
		// object declared as HttpClient goes to the HttpClient form instead.
		return SDK.getAgent().executeOnHttpClient(httpClient, request);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(DefaultHttpClient httpClient, HttpHost httpHost, HttpRequest request, HttpContext context) throws IOException {
		// Host-based form: the target comes from httpHost, so request does not need an absolute
		// URI.
		return SDK.getAgent().executeOnHttpClient(httpClient, httpHost, request, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(DefaultHttpClient httpClient, HttpHost httpHost, HttpRequest request) throws IOException {
		// Host-based form without a context. It resolves here only when the client is declared as
		// DefaultHttpClient.
		return SDK.getAgent().executeOnHttpClient(httpClient, httpHost, request);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(DefaultHttpClient httpClient, HttpUriRequest request, HttpContext context) throws IOException {
		// Chosen over both the AbstractHttpClient and HttpClient forms with the same arguments
		// when the client is declared as DefaultHttpClient.
		return SDK.getAgent().executeOnHttpClient(httpClient, request, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return Result of the response handler.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static Object execute(DefaultHttpClient httpClient, HttpHost httpHost, HttpRequest request,
                                 ResponseHandler handler, HttpContext context) throws IOException {
		// ResponseHandler is raw and the result is Object, so callers cast to the handler's result
		// type. Handler forms use executeOnHttpClientWithHandler, a separate agent entry from the
		// HttpResponse forms.
		return SDK.getAgent().executeOnHttpClientWithHandler(httpClient, httpHost, request, handler, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return Result of the response handler.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static Object execute(DefaultHttpClient httpClient, HttpHost httpHost, HttpRequest request,
                                 ResponseHandler handler) throws IOException {
		// Handler form without a context. There is no DefaultHttpClient handler form taking an
		// HttpUriRequest, so that combination resolves to the HttpClient handler overloads.
		return SDK.getAgent().executeOnHttpClientWithHandler(httpClient, httpHost, request, handler);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request) throws IOException {
		// Fallback for any other HttpClient, and for every client declared by the interface type.
		return SDK.getAgent().executeOnHttpClient(httpClient, request);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(HttpClient httpClient, HttpHost httpHost, HttpRequest request, HttpContext context)
			throws IOException {
		// Host-based fallback for clients declared as HttpClient or AndroidHttpClient.
		return SDK.getAgent().executeOnHttpClient(httpClient, httpHost, request, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(HttpClient httpClient, HttpHost httpHost, HttpRequest request) throws IOException {
		return SDK.getAgent().executeOnHttpClient(httpClient, httpHost, request);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return <code>HttpResponse</code> object which is a result of a <code>HttpClient.execute()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request, HttpContext context) throws IOException {
		// Context fallback, also reached by AndroidHttpClient calls that pass a context.
		return SDK.getAgent().executeOnHttpClient(httpClient, request, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return Result of the response handler.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static Object execute(HttpClient httpClient, HttpUriRequest request, ResponseHandler handler,
                                 HttpContext context) throws IOException {
		// The argument order here is request, handler, context, whereas the DefaultHttpClient
		// handler forms take a host first. A DefaultHttpClient with an HttpUriRequest and a
		// handler lands here.
		return SDK.getAgent().executeOnHttpClientWithHandler(httpClient, request, handler, context);
	}

	/**
	 * Executes remote queries to HTTP servers for <code>HttpClient</code>-based HTTP calls.
	 * <br />Use this method instead of <code>HttpClient.execute()</code> call.
	 * 
	 * @param httpClient <code>HttpClient</code> object which runs the call, pretty much self-explanatory.
	 * @param request <code>HttpUriRequest</code> object that represents an HTTP request URI. Should be prepared beforehand.
	 * @return Result of the response handler.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static Object execute(HttpClient httpClient, HttpUriRequest request, ResponseHandler handler)
			throws IOException {
		// Handler form without a context. As above, the result must be cast by the caller.
		return SDK.getAgent().executeOnHttpClientWithHandler(httpClient, request, handler);
	}

	/**
	 * Adds a request property to a URL-connector-based HTTP call.
	 * <br />Use this method instead of <code>HttpURLConnection.addRequestProperty()</code> call.
	 * 
	 * @param conn <code>HttpURLConnection</code> object that defines connection properties. Should be prepared beforehand.
	 * @param key Request property key.
	 * @param value Request property value.
	 */

	public static void addHttpConnectionRequestProperty(HttpURLConnection conn, String key, String value) {
		// Goes through the agent instead of conn.addRequestProperty. As with that method, it has
		// to be called before the connection is established.
		SDK.getAgent().addHttpConnectionRequestProperty(conn, key, value);
	}

	/**
	 * Executes remote queries to HTTP servers for URL-connector-based HTTP calls.
	 * <br />Use this method instead of <code>HttpURLConnection.connect()</code> call from <code>java.net.URLConnection</code>.
	 * 
	 * @param conn <code>URLConnection</code> object that defines connection properties. Should be prepared beforehand.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static void connect(URLConnection conn) throws IOException {
		// Replaces conn.connect() and accepts any URLConnection, not only HttpURLConnection.
		SDK.getAgent().connectOnHttpURLConnection(conn);
	}

	/**
	 * Executes remote queries to HTTP servers for URL-connector-based HTTP calls.
	 * <br />Use this method instead of <code>HttpURLConnection.getResponseCode()</code> call.
	 * 
	 * @param conn <code>HttpURLConnection</code> object that defines connection properties. Should be prepared beforehand.
	 * @return Int value of a server response which is a result of a <code>HttpURLConnection.getResponseCode()</code> call.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static int getResponseCode(HttpURLConnection conn) throws IOException {
		// Replaces conn.getResponseCode(). The returned int is whatever the agent returns.
		return SDK.getAgent().getResponseCodeOnHttpURLConnection(conn);
	}

	/**
	 * Opens a connection for URL-connector-based HTTP calls.
	 * <br />Use this method instead of <code>url.openConnection()</code> call.
	 * 
	 * @param url Connection <code>URL</code> object that specifies the remote resource to call.
	 * @return <code>URLConnection</code> class object.
	 * @throws IOException Thrown when an HTTP-related error occurred while a call was executed.
	 */

	public static URLConnection openConnection(URL url) throws IOException {
		// The declared type is URLConnection, so callers needing HttpURLConnection methods must
		// cast. The result is meant to be passed to the other methods of this class.
		return SDK.getAgent().openConnectionOnURLConnection(url);
	}

	/**
	 * This method should be used aside from other HTTP call related CA APIs
	 * call setConnectTimeout() on HttpURLConnection object
	 *
	 * @param connection HttpURLConnection
	 * @param timeoutMillis int 
	 * @throws Exception If an internal exception occurs (this should be caught and re-thrown)
	 */

	public static void setHttpUrlConnectionConnectTimeout(HttpURLConnection connection, int timeoutMillis) throws Exception {
		// Declared to throw Exception, which is broader than IOException, so callers need a catch
		// for Exception.
		SDK.getAgent().setHttpUrlConnectionConnectTimeout(connection, timeoutMillis);
	}

	/**
	 * This method should be used aside from other HTTP call related CA APIs
	 * call setRequestMethod() on HttpURLConnection object
	 *
	 * @param connection HttpURLConnection
	 * @param method String
	 * @throws ProtocolException If thrown by setRequestMethod
	 */

	public static void setRequestMethod(HttpURLConnection connection, String method) throws ProtocolException {
		// ProtocolException is the same checked exception that HttpURLConnection.setRequestMethod
		// declares for an unsupported method.
		SDK.getAgent().setHttpConnectionRequestMethod(connection, method);
	}

}
