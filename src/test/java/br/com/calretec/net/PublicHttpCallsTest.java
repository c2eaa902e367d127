/*
 * Calls three HTTP clients against one stub server whose /take handler records each request's
 * Content-Type and body and answers 201. ResponseFetcher must skip a refused first URL and succeed
 * on the second. TelemetryUploader must send a multipart form carrying the part's name, file name
 * and bytes. HttpRequester must post a url-encoded form and return 0 when nothing listens.
 */
package br.com.calretec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/** The SDK's HTTP calls that the app doesn't start itself, each against a local server. */
@RunWith(RobolectricTestRunner.class)
public class PublicHttpCallsTest {

	/**
	 * A CopyOnWriteArrayList is used because the handler adds entries on the server's thread while
	 * the test reads them.
	 */
	private final List<String> received = new CopyOnWriteArrayList<>();
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		server.handle("/take", exchange -> {
			received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + StubServer.body(exchange));
			StubServer.reply(exchange, 201, "text/plain", "taken");
		});
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void responseFetcherFailsOverToTheNextUrl() throws Exception {
		int[] status = new int[1];
		List<String> urls = Arrays.asList("http://127.0.0.1:" + closedPort() + "/take", server.url() + "/take");

		new ResponseFetcher(0).postWithFailover(urls, new HashMap<>(), "a=1".getBytes(), new ResponseFetcher.FetchCallback() {
			@Override
			public void onFailure(ResponseFetcher.RawResponse response) {
				// The failure code is negated, so a failure can never pass for 201.
				status[0] = -response.getStatusCode();
			}

			@Override
			public void onSuccess(ResponseFetcher.RawResponse response) {
				status[0] = response.getStatusCode();
			}
		});

		// Checked right after postWithFailover returns, so the callback must already have run.
		// Exactly one recorded request shows the refused URL never reached the handler and the
		// second URL was posted once.
		assertEquals(201, status[0]);
		assertEquals(1, received.size());
	}

	@Test
	public void telemetryUploaderSendsEachPartInOneMultipartRequest() throws Exception {
		TelemetryUploader.UploadPart part = new TelemetryUploader.UploadPart();
		part.name = "face";
		part.fileName = "face.jpg";
		part.data = "JPEG".getBytes();
		int[] status = new int[1];

		new TelemetryUploader(null).upload(server.url() + "/take", "user", Collections.singletonList(part), "org", "key", 10,
				code -> status[0] = code);
		// Polls for up to 15 s, idling the main looper every 20 ms in case the status callback is
		// posted there.
		for (long deadline = System.currentTimeMillis() + 15000; status[0] == 0 && System.currentTimeMillis() < deadline; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		assertEquals(201, status[0]);
		String request = received.get(0);
		assertTrue(request, request.startsWith("multipart/form-data; boundary="));
		assertTrue(request, request.contains("name=\"face\"; filename=\"face.jpg\"") && request.contains("JPEG"));
	}

	@Test
	public void httpRequesterPostsTheFormAndGivesZeroWhenUnreachable() throws Exception {
		assertEquals(201, new HttpRequester().postForm(server.url() + "/take", "a=1&b=2"));
		assertEquals("application/x-www-form-urlencoded\na=1&b=2", received.get(0));
		// A refused connection gives 0 rather than an exception.
		assertEquals(0, new HttpRequester().postForm("http://127.0.0.1:" + closedPort() + "/take", "a=1"));
	}

	/**
	 * Binds port 0 for a free port and closes it at once, leaving a port where connects are
	 * refused.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}
}
