/*
 * Sends HTTP GET and POST requests through CaMDOHTTPClient and either returns an HttpResult or
 * reports to a ResponseCallback. Both paths open the connection with 10-second connect and read
 * timeouts and copy the caller's headers. A GET then connects explicitly, while a POST streams a
 * UTF-8 body, and both then read the status. The HttpResult path turns I/O and null-pointer
 * failures into status 500 with an empty body, and the callback path sends non-2xx statuses and
 * failures to onFailure. Each path disconnects its connection on every exit.
 */
package br.com.calretec.net;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient2 {
    /**
     * Blocks until the response is read. A null content is sent as an empty body.
     */
    public HttpResult post(String url, HashMap<String, String> headers, String content) {
        return sendRequest("POST", url, headers, content);
    }

    /**
     * The content argument has no effect for GET, because sendRequest writes a body only for POST.
     */
    public HttpResult get(String url, HashMap<String, String> headers, String content) {
        return sendRequest("GET", url, headers, content);
    }

    /**
     * The request runs on the calling thread, and responseCallback is invoked before this method
     * returns.
     */
    public void postAsync(String url, HashMap<String, String> headers, String content, ResponseCallback responseCallback) {
        sendAsync("POST", url, headers, content, responseCallback);
    }

    public void getAsync(String url, HashMap<String, String> headers, String content, ResponseCallback responseCallback) {
        sendAsync("GET", url, headers, content, responseCallback);
    }

    /**
     * A malformed url throws MalformedURLException, which is an IOException, so it also ends as
     * status 500 with an empty body and no ETag.
     */
    private HttpResult sendRequest(String method, String url, HashMap<String, String> headers, String content) {
        HttpURLConnection conn = null;
        HttpResult result;
        try {
            URL u = new URL(url);
            // HttpsURLConnection is used only when the protocol is exactly "https". Both helpers
            // set the same timeouts and method.
            conn = u.getProtocol().equals("https") ? openHttps(method, url) : openHttp(method, url);
            if (headers != null) {
                // keySet and values of one unmodified HashMap iterate in the same order, so index
                // i pairs each key with its own value. setRequestProperty replaces any earlier
                // value for the same key.
                ArrayList<String> keys = new ArrayList<>(headers.keySet());
                ArrayList<String> values = new ArrayList<>(headers.values());
                for (int i = 0; i < keys.size(); i++) {
                    conn.setRequestProperty(keys.get(i), values.get(i));
                }
            }
            // GET connects explicitly here. POST connects implicitly when getOutputStream is first
            // called below.
            if (method.equals("GET")) {
                CaMDOHTTPClient.connect(conn);
            }
            if (method.equals("POST")) {
                if (content == null) {
                    content = "";
                }
                DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                output.write(content.getBytes(StandardCharsets.UTF_8));
                output.flush();
                output.close();
            }
            result = new HttpResult();
            // Reading the status blocks until the response headers arrive, bounded by the
            // 10-second read timeout.
            result.setStatusCode(CaMDOHTTPClient.getResponseCode(conn));
            // HttpURLConnection.getInputStream throws for statuses of 400 and above, so those
            // responses are read from the error stream, which is null when they carry no body.
            InputStream body = result.getStatusCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            result.setBody(body == null ? new byte[0] : readAll(body));
            // getHeaderField returns null when the response carries no ETag header.
            result.setETag(conn.getHeaderField("ETag"));
        } catch (IOException e) {
            HttpResult error = new HttpResult();
            error.setStatusCode(500);
            error.setBody("".getBytes());
            if (conn != null) {
                conn.disconnect();
            }
            return error;
        } catch (NullPointerException e) {
            HttpResult error = new HttpResult();
            error.setStatusCode(500);
            error.setBody("".getBytes());
            if (conn != null) {
                conn.disconnect();
            }
            return error;
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        conn.disconnect();
        return result;
    }

    /**
     * Same setup as openHttp but typed as HttpsURLConnection. Timeouts are in milliseconds, so
     * 10000 is ten seconds.
     */
    private HttpsURLConnection openHttps(String method, String url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        CaMDOHTTPClient.setRequestMethod(conn, method);
        return conn;
    }

    private HttpURLConnection openHttp(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        CaMDOHTTPClient.setRequestMethod(conn, method);
        return conn;
    }

    private void sendAsync(String method, String url, HashMap<String, String> headers, String content, ResponseCallback responseCallback) {
        HttpURLConnection conn = null;
        try {
            try {
                URL u = new URL(url);
                conn = u.getProtocol().equals("https") ? openHttps(method, url) : openHttp(method, url);
                if (headers != null) {
                    ArrayList<String> keys = new ArrayList<>(headers.keySet());
                    ArrayList<String> values = new ArrayList<>(headers.values());
                    for (int i = 0; i < keys.size(); i++) {
                        conn.setRequestProperty(keys.get(i), values.get(i));
                    }
                }
                if (method.equals("GET")) {
                    CaMDOHTTPClient.connect(conn);
                }
                if (method.equals("POST")) {
                    if (content == null) {
                        content = "";
                    }
                    DataOutputStream output = new DataOutputStream(conn.getOutputStream());
                    output.write(content.getBytes(StandardCharsets.UTF_8));
                    output.flush();
                    output.close();
                }
                // Only statuses 200 through 299 count as success. For 404, onFailure(404) is
                // called and the body is never read.
                if (CaMDOHTTPClient.getResponseCode(conn) < 200 || CaMDOHTTPClient.getResponseCode(conn) >= 300) {
                    responseCallback.onFailure(CaMDOHTTPClient.getResponseCode(conn));
                } else {
                    responseCallback.onSuccess(CaMDOHTTPClient.getResponseCode(conn), readAll(conn.getInputStream()));
                }
            } catch (IOException e) {
                // Local failures report status 500. If no connection was opened the method returns
                // at once; otherwise it falls through to the disconnect after the outer try.
                responseCallback.onFailure(500);
                if (conn == null) {
                    return;
                }
            } catch (NullPointerException ne) {
                // A NullPointerException thrown by a callback is also caught here, so
                // onFailure(500) can follow a callback that was already made.
                responseCallback.onFailure(500);
                if (conn == null) {
                    return;
                }
            }
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        conn.disconnect();
    }

    /**
     * Copies the stream one byte at a time until read returns -1. An IOException partway through
     * discards what was read and yields an empty array. The stream is not closed here.
     */
    private byte[] readAll(InputStream input) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        while (true) {
            try {
                int read = input.read();
                if (read == -1) {
                    return byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.write(read);
            } catch (IOException e) {
                return new byte[0];
            }
        }
    }

    /**
     * Receives sendAsync outcomes. onFailure gets either the non-2xx status or 500 for a local
     * failure.
     */
    public interface ResponseCallback {

        void onFailure(int status);

        void onSuccess(int status, byte[] body);
    }
}
