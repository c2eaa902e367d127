/*
 * Stand-in for android.net.http.AndroidHttpClient, which the Android 15 framework jar that the
 * app runs on no longer holds: the type alone, an Apache HttpClient, as CaMDOHTTPClient's
 * execute(AndroidHttpClient, HttpUriRequest) names it. Nothing in the app creates one.
 */
package android.net.http;

import org.apache.http.client.HttpClient;

public abstract class AndroidHttpClient implements HttpClient {
}
