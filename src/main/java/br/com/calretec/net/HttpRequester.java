/*
 * Sends a form-encoded POST that returns the raw status, and a GET that reports success or failure
 * by checking its status with HttpConfig. Both open connections through CaMDOHTTPClient with
 * 10-second timeouts and disconnect on every exit. The GET can first install a process-wide cookie
 * manager.
 */
package br.com.calretec.net;

import br.com.calretec.config.HttpConfig;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequester implements HttpRequestApi {
    /**
     * Decides which GET statuses count as success. It is created once per requester.
     */
    private HttpConfig config;

    public HttpRequester() {
        this.config = new HttpConfig();
    }

    /**
     * Returns 0 on any IOException, including a malformed url. Otherwise it returns the server's
     * status, whatever its range.
     */
    @Override
    public int postForm(String url, String content) {
        HttpURLConnection conn = null;
        int res;
        try {
            URL u = new URL(url);
            conn = u.getProtocol().equals("https") ? openHttps("POST", url) : openHttp("POST", url);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so content must already
            // consist of single-byte characters. A null content throws outside the IOException
            // catch and is rethrown after disconnecting.
            output.writeBytes(content);
            output.flush();
            output.close();
            res = CaMDOHTTPClient.getResponseCode(conn);
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            return 0;
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
        conn.disconnect();
        return res;
    }

    /**
     * Reports only through callback. Exceptions other than IOException are rethrown after
     * disconnecting.
     */
    @Override
    public void get(String url, String auth, boolean cookie, ResultCallback callback) {
        HttpURLConnection conn = null;
        try {
            try {
                // Replaces the JVM-wide default CookieHandler with a fresh in-memory store that
                // accepts all cookies. This affects every later connection in the process that
                // uses the default handler.
                if (cookie) {
                    CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                    CookieHandler.setDefault(cookieManager);
                }
                URL u = new URL(url);
                // The protocol is chosen from url alone, while the request goes to url with auth
                // appended verbatim as text.
                conn = u.getProtocol().equals("https") ? openHttps("GET", url + auth) : openHttp("GET", url + auth);
                CaMDOHTTPClient.connect(conn);
                if (config.isSuccessCode(CaMDOHTTPClient.getResponseCode(conn))) {
                    callback.onSuccess();
                } else {
                    callback.onFailure();
                }
            } catch (IOException e) {
                // If no connection was opened the method returns here; otherwise it reaches the
                // disconnect below.
                callback.onFailure();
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

    private HttpURLConnection openHttp(String method, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        CaMDOHTTPClient.setRequestMethod(conn, method);
        return conn;
    }

    private HttpsURLConnection openHttps(String method, String url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) CaMDOHTTPClient.openConnection(new URL(url));
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(10000);
        CaMDOHTTPClient.setRequestMethod(conn, method);
        return conn;
    }
}
