/*
 * Performs GET and POST requests through CaMDOHTTPClient and reports each result to a
 * FetchCallback as a RawResponse holding status, headers and body. POST can take several URLs and
 * tries them in order until one returns a 2xx status. send opens the connection and writes the
 * request, readResponse reads the answer, and the connection is disconnected after the callback.
 * Request body and header sizes and the start time live in instance fields: send writes them and
 * postWithFailover passes them to an optional MetricsCollector, so overlapping calls on one
 * instance share them.
 */
package br.com.calretec.net;

import br.com.calretec.metrics.MetricsCollector;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class ResponseFetcher {
    /**
     * Used for both the connect and read timeouts, in milliseconds. A value of 0 is replaced by
     * 10000.
     */
    private int timeoutMillis;
    private long startTime;
    /**
     * Set by each POST in send. The header figure is left unchanged when a request has no headers.
     */
    private long requestBodyBytes;
    private long requestHeaderBytes;
    private MetricsCollector metrics;

    public ResponseFetcher(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis == 0 ? 10000 : timeoutMillis;
    }

    public ResponseFetcher(int timeoutMillis, MetricsCollector metrics) {
        this.timeoutMillis = timeoutMillis == 0 ? 10000 : timeoutMillis;
        this.metrics = metrics;
    }

    public interface FetchCallback {
        void onFailure(RawResponse rawResponse);

        void onSuccess(RawResponse rawResponse);
    }

    public static class RawResponse {
        /**
         * Stays 0 until the status is read. readResponse and fetchWithCallback turn a missing
         * status into -55, which isSuccess rejects.
         */
        int statusCode = 0;

        /**
         * Stays null when reading failed before the body was set.
         */
        byte[] body;

        Map<String, List<String>> headers;

        public Map<String, List<String>> getHeaders() {
            return headers;
        }

        public byte[] getBody() {
            return body;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    public void get(String url, HashMap<String, String> headers, FetchCallback fetchCallback) {
        fetchWithCallback(url, headers, fetchCallback);
    }

    public void post(String url, Map<String, String> headers, byte[] body, FetchCallback fetchCallback) {
        ArrayList<String> urlList = new ArrayList<>();
        urlList.add(url);
        postWithFailover(urlList, headers, body, fetchCallback);
    }

    /**
     * urlList must hold at least one URL, or get(0) throws. body must be non-null, because send
     * reads its length outside the IOException catch.
     */
    public void postWithFailover(List<String> urlList, Map<String, String> headers, byte[] body, FetchCallback fetchCallback) {
        int i;
        HttpURLConnection connection = null;
        RawResponse response;

        // Taken once before the first attempt, so the recorded time covers every URL tried.
        this.startTime = System.currentTimeMillis();

        i = 0;
        // try each URL in turn until one answers with a 2xx status
        do {
            // The previous URL's answer has been read; its connection is released.
            if (connection != null) {
                connection.disconnect();
            }
            // With three URLs where the first answers 503 and the second 200, the loop ends after
            // two attempts and the third URL is never contacted. A null connection from send makes
            // readResponse produce -55, and the loop moves on to the next URL.
            connection = send("POST", urlList.get(i), headers, body);
            response = readResponse(connection);
            i++;
        }
        while (!isSuccess(response) && i < urlList.size());

        if (metrics != null) {
            HashMap<String, Object> figures = new HashMap<>();
            // The body size is that of the last attempt, and the header size is that of the latest
            // attempt sent with headers.
            figures.put("rtdbs", requestBodyBytes);
            figures.put("rtdhs", requestHeaderBytes);
            figures.put("rtdrt", System.currentTimeMillis() - startTime);

            metrics.record(figures);
        }

        // The callback receives the last response tried, which is a failure only when every URL
        // failed.
        if (isSuccess(response)) {
            fetchCallback.onSuccess(response);
        } else {
            fetchCallback.onFailure(response);
        }

        // The connection is released only after the callback returns. It is null when the last
        // send failed.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns the opened connection with headers and any POST body already written, or null after
     * an IOException such as a malformed url or a failed connect. For GET, nothing is sent until
     * readResponse asks for the headers.
     */
    private HttpURLConnection send(String method, String url, Map<String, String> headers, byte[] body) {
        HttpURLConnection urlConnection = null;
        HttpURLConnection connection = null;
        try {
            URL u = new URL(url);
            urlConnection = u.getProtocol().equals("https") ? openHttps(method, url) : openHttp(method, url);

            if (headers != null) {
                ArrayList<String> keys = new ArrayList<>(headers.keySet());
                ArrayList<String> values = new ArrayList<>(headers.values());
                for (int i = 0; i < keys.size(); i++) {
                    urlConnection.setRequestProperty(keys.get(i), values.get(i));
                }

                // Records the length of the request-property map's toString text, not the number
                // of bytes sent on the wire.
                this.requestHeaderBytes = urlConnection.getRequestProperties().toString().length();
            }

            if (method.equals("POST")) {
                this.requestBodyBytes = body.length;
                DataOutputStream output = new DataOutputStream(urlConnection.getOutputStream());
                output.write(body);
                output.flush();
                output.close();
            }

            connection = urlConnection;
        } catch (IOException e) {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return connection;
    }

    private HttpURLConnection openHttp(String method, String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        httpURLConnection.setReadTimeout(this.timeoutMillis);
        httpURLConnection.setConnectTimeout(this.timeoutMillis);
        CaMDOHTTPClient.setRequestMethod(httpURLConnection, method);
        return httpURLConnection;
    }

    private HttpsURLConnection openHttps(String method, String url) throws IOException {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        httpsURLConnection.setReadTimeout(this.timeoutMillis);
        httpsURLConnection.setConnectTimeout(this.timeoutMillis);
        CaMDOHTTPClient.setRequestMethod(httpsURLConnection, method);
        return httpsURLConnection;
    }

    /**
     * A null connection from send yields a RawResponse with status -55 and null headers and body.
     */
    private void fetchWithCallback(String url, HashMap<String, String> headers, FetchCallback fetchCallback) {
        HttpURLConnection connection = send("GET", url, headers, null);

        RawResponse response;
        if (connection != null) {
            response = readResponse(connection);
        } else {
            response = new RawResponse();
            response.statusCode = -55;
        }

        if (isSuccess(response)) {
            fetchCallback.onSuccess(response);
        } else {
            fetchCallback.onFailure(response);
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    private boolean isSuccess(RawResponse rawResponse) {
        return rawResponse != null && rawResponse.getStatusCode() >= 200 && rawResponse.getStatusCode() < 300;
    }

    private RawResponse readResponse(HttpURLConnection connection) {
        RawResponse rawResponse = new RawResponse();

        try {
            // getHeaderFields comes first and triggers the request if it has not been sent yet.
            rawResponse.headers = connection.getHeaderFields();
            rawResponse.statusCode = CaMDOHTTPClient.getResponseCode(connection);
            if (isSuccess(rawResponse)) {
                rawResponse.body = readAll(connection.getInputStream());
            } else {
                rawResponse.body = readAll(connection.getErrorStream());
            }
        } catch (Exception e) {
            // A null connection or a failed read ends up here. A status that was already read is
            // kept, so a null error stream leaves the real status with a null body.
            if (rawResponse.statusCode == 0) {
                rawResponse.statusCode = -55;
            }
        }
        return rawResponse;
    }

    /**
     * Reads byte by byte until -1. An IOException discards partial data and returns an empty
     * array, while a null stream throws NullPointerException to the caller.
     */
    private byte[] readAll(InputStream stream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        while (true) {
            try {
                int read = stream.read();
                if (read == -1) {
                    break;
                }
                output.write(read);
            } catch (IOException e) {
                return new byte[0];
            }
        }
        return output.toByteArray();
    }
}
