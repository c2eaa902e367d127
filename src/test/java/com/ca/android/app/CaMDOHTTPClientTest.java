/*
 * Sends calls through CaMDOHTTPClient's wrappers for HttpURLConnection and Apache HttpClient to a
 * local StubServer, then counts the "network:" lines logged under CALog.TAG. The test checks that
 * each status code comes back unchanged and that each request is recorded exactly once, even when
 * its status is read twice.
 */
package com.ca.android.app;

import static org.junit.Assert.assertEquals;

import com.ca.mdo.CALog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** Under the app's application, whose start runs the monitoring SDK's recording agent. */
@RunWith(RobolectricTestRunner.class)
public class CaMDOHTTPClientTest {

    /**
     * This counts matches rather than detecting one, so a call recorded twice fails the test.
     */
    private static long recorded(String prefix) {
        return ShadowLog.getLogsForTag(CALog.TAG).stream().filter(log -> log.msg.startsWith(prefix)).count();
    }

    @Test
    public void returnsTheServersStatusAndRecordsEachCall() throws Exception {
        // Every address is built from server.url(), so nothing depends on a fixed port.
        StubServer server = StubServer.start(0);
        try {
            // 201 and 418 are both codes other than 200, so a wrapper that reported a default
            // status would be caught.
            server.handle("/created", exchange -> StubServer.reply(exchange, 201, "text/plain", "ok"));
            server.handle("/teapot", exchange -> StubServer.reply(exchange, 418, "text/plain", "no"));

            HttpURLConnection conn = (HttpURLConnection) CaMDOHTTPClient.openConnection(new URL(server.url() + "/created"));
            CaMDOHTTPClient.setRequestMethod(conn, "POST");
            CaMDOHTTPClient.connect(conn);
            assertEquals(201, CaMDOHTTPClient.getResponseCode(conn));
            // A second read returns the same code and must not record a second event, as the count
            // of one below requires.
            assertEquals(201, CaMDOHTTPClient.getResponseCode(conn));
            assertEquals(418, CaMDOHTTPClient.execute(new DefaultHttpClient(), new HttpGet(server.url() + "/teapot"))
                    .getStatusLine().getStatusCode());

            // The recorded line is the full URL, a space, the status and another space; text after
            // that is not checked.
            assertEquals(1, recorded("network: " + server.url() + "/created 201 "));
            assertEquals(1, recorded("network: " + server.url() + "/teapot 418 "));
        } finally {
            // The server is stopped in finally so that a failed assertion does not leave it
            // running.
            server.stop();
        }
    }
}
