/*
 * Sends one OkHttp request through MAAInterceptor to a local StubServer. It checks that the
 * interceptor adds the x-apm-bt header to the outgoing request and logs a "network:" line under
 * CALog.TAG with the URL and the status.
 */
package com.ca.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ca.mdo.CALog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MAAInterceptorTest {

    @Test
    public void callIsTracedWithItsHeaderAndStatus() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            // The stub answers 202 only when the header is present and 400 otherwise, so the
            // status alone shows whether the interceptor added it.
            server.handle("/traced", exchange -> StubServer.reply(exchange,
                    exchange.getRequestHeaders().containsKey("x-apm-bt") ? 202 : 400, "text/plain", "ok"));
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new MAAInterceptor()).build();
            String url = server.url() + "/traced";

            // try-with-resources closes the response, which OkHttp needs in order to release the
            // connection.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                assertEquals(202, response.code());
            }
            // The log line must carry the status the server actually sent.
            assertTrue(ShadowLog.getLogsForTag(CALog.TAG).stream()
                    .anyMatch(log -> log.msg.startsWith("network: " + url + " 202 ")));
        } finally {
            server.stop();
        }
    }
}
