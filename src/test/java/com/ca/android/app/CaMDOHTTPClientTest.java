package com.ca.android.app;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import stubserver.StubServer;

public class CaMDOHTTPClientTest {

    @Test
    public void returnsTheServersStatus() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            server.handle("/created", exchange -> StubServer.reply(exchange, 201, "text/plain", "ok"));

            HttpURLConnection conn = (HttpURLConnection) CaMDOHTTPClient.openConnection(new URL(server.url() + "/created"));
            CaMDOHTTPClient.setRequestMethod(conn, "POST");
            CaMDOHTTPClient.connect(conn);

            assertEquals(201, CaMDOHTTPClient.getResponseCode(conn));
        } finally {
            server.stop();
        }
    }
}
