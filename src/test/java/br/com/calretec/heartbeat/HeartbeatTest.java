/*
 * Robolectric tests of Heartbeat.start against a stub server. They cover the success and failure
 * callbacks, the four unique works start enqueues, the 8004 value for a debuggable app, and events
 * reaching the server with their parameters. Another test checks that getInfo for 8001 is
 * non-empty and repeats. Each test gets a fresh WorkManager first, and the start helper runs the
 * main looper until the callback sets an outcome or 30 seconds pass. Any server a test starts is
 * stopped afterwards.
 */
package br.com.calretec.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stubserver.HeartbeatRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

	private static final String ENDPOINT = "https://hb.bank.example/heartbeat/";

	private final Context context = RuntimeEnvironment.getApplication();
	private StubServer server;

	@Before
	public void initializeWorkManager() {
		startWorkManager(context);
	}

	/**
	 * A WorkManager of this test's application, as the manifest's initializer makes at the app's
	 * start (Robolectric runs no provider); one made in an earlier test would work on that test's
	 * application.
	 */
	static void startWorkManager(Context context) {
		Configuration configuration = new Configuration.Builder().build();
		WorkManagerImpl.setDelegate(new WorkManagerImpl(context, configuration,
				new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void startReachesOnSuccessAndEnqueuesTheWorkers() throws Exception {
		server = StubServer.start(0);

		// Only an onSuccess call with status 200 before the deadline gives this string; a timeout
		// leaves null, which fails the comparison.
		assertEquals("success 200", start(ENDPOINT));
		assertFalse(Heartbeat.getSyncID(context).isEmpty());
		assertEquals("false", Heartbeat.getInfo(context, 8004));
		// Each unique name must hold exactly one WorkInfo, so start must have enqueued every one
		// of the four tags once.
		for (String tag : new String[]{"heartbeat-event", "client-event", "protector-scan", "ofb-hb-update-files"}) {
			assertEquals(tag, 1, WorkManager.getInstance(context).getWorkInfosForUniqueWork(tag).get().size());
		}
	}

	@Test
	public void startAgainstAnUnreachableEndpointReachesOnFailure() throws Exception {
		int closedPort;
		// Binding port 0 and closing the socket at once gives a port that nothing listens on
		// afterwards, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}

		// The SDK reports the refused connection to onFailure as status 500.
		assertEquals("failure 500", start("http://127.0.0.1:" + closedPort + "/heartbeat/"));
		// A server without the SDK's routes: its own status.
		server = StubServer.start(0);
		assertEquals("failure 404", start("https://hb.bank.example/none/"));
	}

	@Test
	public void aDebuggableAppIsToldToClose() throws Exception {
		// The flag is set on the application's ApplicationInfo before start, so the start sequence
		// sees a debuggable app.
		context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		server = StubServer.start(0);

		start(ENDPOINT);

		assertEquals("true", Heartbeat.getInfo(context, 8004));
	}

	@Test
	public void machineIdIsStableAcrossCalls() {
		String machineId = Heartbeat.getInfo(context, 8001);

		assertFalse(machineId.isEmpty());
		assertEquals(machineId, Heartbeat.getInfo(context, 8001));
	}

	@Test
	public void eventArrivesAtTheServerWithItsParameters() throws Exception {
		server = StubServer.start(0);
		start(ENDPOINT);

		Event event = new Event(context);
		event.addParameter("USER_PARAM2", "0123");
		event.addParameter("SESSION_ID", "s-42");
		event.addParameter("CITY", "São Paulo");
		event.sendEvent();

		JsonObject received = null;
		// Polls the server's received events every 20 ms for up to 10 seconds, since the event may
		// arrive after sendEvent returns; an event whose SESSION_ID is s-42 is taken.
		for (long deadline = System.currentTimeMillis() + 10000; received == null && System.currentTimeMillis() < deadline; ) {
			for (JsonObject e : HeartbeatRoutes.events()) {
				if (e.getAsJsonObject("parameters").has("SESSION_ID")
						&& e.getAsJsonObject("parameters").get("SESSION_ID").getAsString().equals("s-42")) {
					received = e;
				}
			}
			Thread.sleep(20);
		}
		assertTrue("event not received", received != null);
		assertEquals(Heartbeat.getInfo(context, 8001), received.get("machineId").getAsString());
		assertEquals("0123", received.getAsJsonObject("parameters").get("USER_PARAM2").getAsString());
		// The non-ASCII city name must arrive unchanged, which checks the encoding on the way to
		// the server.
		assertEquals("São Paulo", received.getAsJsonObject("parameters").get("CITY").getAsString());
	}

	/** Starts the SDK and runs the main looper until the callback hears the end. */
	private String start(String endpoint) throws InterruptedException {
		// A one-element array lets the anonymous callback write the outcome, because captured
		// locals must be effectively final.
		String[] outcome = new String[1];
		Heartbeat.start(context, endpoint, new StartCallback() {
			@Override
			public void onFailure(int status) {
				outcome[0] = "failure " + status;
			}

			@Override
			public void onSuccess(int status) {
				outcome[0] = "success " + status;
			}
		});
		for (long deadline = System.currentTimeMillis() + 30000; outcome[0] == null && System.currentTimeMillis() < deadline; ) {
			// Running the main looper's posted tasks is where the callback can be delivered, and
			// the sleep leaves time for work on other threads.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return outcome[0];
	}
}
