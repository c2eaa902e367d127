/*
 * Robolectric tests that run each Heartbeat worker class once as a one-time WorkManager request
 * and check what it leaves behind: a sync id, a stored server response, delivered pending events,
 * and the 8004 info value. Before each test there is a fresh WorkManager, a running stub server
 * and a stored endpoint, and the server is stopped afterwards. The run helper enqueues the request
 * and runs the main looper until the work is finished or 30 seconds pass.
 */
package br.com.calretec.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import br.com.calretec.heartbeat.service.ClientEventWorker;
import br.com.calretec.heartbeat.service.EventWorker;
import br.com.calretec.heartbeat.service.ScanAppsWorker;
import br.com.calretec.heartbeat.service.UpdateWorker;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.HeartbeatRoutes;
import stubserver.StubServer;

/** The periodic jobs that Heartbeat.start schedules, each run once by WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final PreferenceAccess preferences = PreferenceAccessProvider.get(context);
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		HeartbeatTest.startWorkManager(context);
		server = StubServer.start(0);
		// The workers run here without Heartbeat.start, so the endpoint is put in preferences
		// beforehand.
		preferences.putString(PreferenceAccess.ENDPOINT, "https://hb.bank.example/heartbeat/");
	}

	@After
	public void stopServer() {
		// Stops the current server; the client-event test replaces the first server with a new
		// one, and this stops that one.
		server.stop();
	}

	@Test
	public void eventWorkerBeatsAndKeepsTheServersSyncId() throws Exception {
		assertEquals(WorkInfo.State.SUCCEEDED, run(EventWorker.class));
		assertFalse(Heartbeat.getSyncID(context).isEmpty());
	}

	@Test
	public void updateWorkerKeepsTheConfigurationFile() throws Exception {
		assertEquals(WorkInfo.State.SUCCEEDED, run(UpdateWorker.class));
		assertTrue(preferences.getServerResponse().isUpdateUnmeteredOnly());
	}

	@Test
	public void clientEventWorkerSendsTheEventsTheServerDidNotTake() throws Exception {
		// With the server stopped, delivering the event fails, and the loop waits up to 10 seconds
		// for it to be saved under pending_events.
		server.stop();
		Event event = new Event(context);
		event.addParameter("SESSION_ID", "kept-7");
		event.sendEvent();
		for (long deadline = System.currentTimeMillis() + 10000; preferences.getString("pending_events") == null
				&& System.currentTimeMillis() < deadline; ) {
			Thread.sleep(20);
		}
		// A new server is running before the worker starts, so the events it resends can be
		// received.
		server = StubServer.start(0);

		assertEquals(WorkInfo.State.SUCCEEDED, run(ClientEventWorker.class));
		boolean arrived = false;
		for (JsonObject e : HeartbeatRoutes.events()) {
			// Searches the parameters' JSON text, so the value counts wherever it appears in any
			// received event.
			arrived |= e.getAsJsonObject("parameters").toString().contains("kept-7");
		}
		assertTrue(arrived);
	}

	@Test
	public void scanAppsWorkerBlocksOnlyWhenARootToolIsInstalled() throws Exception {
		// Without the package the value must be false; installing a package with that name and
		// running the worker again must turn it to true.
		run(ScanAppsWorker.class);
		assertEquals("false", Heartbeat.getInfo(context, 8004));

		PackageInfo magisk = new PackageInfo();
		magisk.packageName = "com.topjohnwu.magisk";
		shadowOf(context.getPackageManager()).installPackage(magisk);
		run(ScanAppsWorker.class);
		assertEquals("true", Heartbeat.getInfo(context, 8004));
	}

	private WorkInfo.State run(Class<? extends ListenableWorker> worker) throws Exception {
		OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker).build();
		WorkManager.getInstance(context).enqueue(request);
		WorkInfo.State state = null;
		for (long deadline = System.currentTimeMillis() + 30000; (state == null || !state.isFinished())
				&& System.currentTimeMillis() < deadline; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
			// getWorkInfoById returns a future, and get blocks until that WorkInfo is available.
			state = WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
		}
		return state;
	}
}
