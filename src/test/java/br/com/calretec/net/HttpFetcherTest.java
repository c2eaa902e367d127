/*
 * Exercises HttpFetcher against a stub server and raw sockets. A second fetch of an unchanged
 * configuration reaches onResponse with no body and keeps the stored ETag. An error status or a
 * closed port reaches onFailure. A chunked body cut off midway fails and stores no ETag. fetch
 * turns each callback into a string (failure, response plus body, or success plus body) and waits
 * on a latch, so each case reads as a plain return value.
 */
package br.com.calretec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.Monitor;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.util.CryptoHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ConfigStore store = new ConfigStore(context, new MidCryptImpl(), new Monitor(),
			new CryptoHelper(), new OFDErrorHandler(PreferenceAccessProvider.get(context)));
	private final HttpFetcher fetcher = new HttpFetcher(store);
	private StubServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void storedEtagGoesOutAsIfNoneMatchAndANotModifiedAnswerKeepsIt() throws Exception {
		server = StubServer.start(0);
		String base = server.url() + "/heartbeat/";

		String first = fetchConfiguration(base);
		// The ETag is kept in ConfigStore under etag_ plus the fetched file name.
		String etag = store.getString("etag_configuration.json");
		String second = fetchConfiguration(base);

		assertTrue(first, first.startsWith("success {") && first.contains("updateUnmeteredOnly"));
		assertNotNull(etag);
		// Nothing follows the space after response: the second answer carries no body.
		assertEquals("response ", second);
		assertEquals(etag, store.getString("etag_configuration.json"));
	}

	@Test
	public void errorStatusAndUnreachableServerReachOnFailure() throws Exception {
		server = StubServer.start(0);
		int closedPort;
		// Binding port 0 gets a free port, and closing it at once leaves a port where connects are
		// refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}

		// fetchApr against the stub server is the error-status case; the refused port is the
		// unreachable one.
		assertEquals("failure", fetch(callback -> fetcher.fetchApr(server.url() + "/heartbeat/", callback)));
		assertEquals("failure", fetchConfiguration("http://127.0.0.1:" + closedPort + "/heartbeat/"));
	}

	@Test
	public void bodyCutOffMidwayIsAFailureAndKeepsNoEtag() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket client = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
					// Reads request header lines up to the blank line that ends them, so the reply
					// is written only after the request arrived.
					while (!request.readLine().isEmpty()) {
						// the request's head
					}
					// The chunk size 40 is hex, so 64 bytes are announced. Only the 22 bytes of
					// {"updateUnmeteredOnly" follow before the socket closes, cutting the body
					// mid-chunk.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nETag: \"v2\"\r\nTransfer-Encoding: chunked\r\n\r\n"
							+ "40\r\n{\"updateUnmeteredOnly\"").getBytes(StandardCharsets.UTF_8));
				} catch (Exception e) {
					// the fetch fails
				}
			}).start();

			assertEquals("failure", fetchConfiguration("http://127.0.0.1:" + socket.getLocalPort() + "/heartbeat/"));
		}
		// The cut reply carried ETag "v2", yet none is stored because the body never completed.
		assertNull(store.getString("etag_configuration.json"));
	}

	private String fetchConfiguration(String base) throws InterruptedException {
		return fetch(callback -> fetcher.fetchConfiguration(base, callback));
	}

	/** Runs one fetch and waits for the callback it reaches, on the fetcher's own thread. */
	private String fetch(java.util.function.Consumer<FetcherCallback> request) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// A one-element array lets the anonymous callback set the outcome. countDown then await
		// order that write before the read below.
		String[] outcome = new String[1];
		request.accept(new FetcherCallback() {
			@Override
			public void onFailure() {
				outcome[0] = "failure";
				done.countDown();
			}

			@Override
			public void onResponse(byte[] data) {
				outcome[0] = "response " + new String(data, StandardCharsets.UTF_8);
				done.countDown();
			}

			@Override
			public void onSuccess(byte[] data) {
				outcome[0] = "success " + new String(data, StandardCharsets.UTF_8);
				done.countDown();
			}
		});
		// Fails the test if no callback arrives within 30 s, rather than letting it hang.
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return outcome[0];
	}
}
