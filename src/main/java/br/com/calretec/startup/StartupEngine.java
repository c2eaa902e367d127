/*
 * StartupHost drives this class through three Controller methods, and work that can block goes to
 * the TaskRunner. start notifies the host, then queues one task whose steps keep a fixed order:
 * the checks write the BLOCKED flag, HeartbeatTask waits on the configuration download, and only
 * then is the beat sent. The beat's HTTP status, or 500 for any exception in those steps, is what
 * the callback receives. handleMessage queues its event on the same runner, and stop shuts the
 * runner down.
 */
package br.com.calretec.startup;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import br.com.calretec.app.AppContext;
import br.com.calretec.beat.BeatSender;
import br.com.calretec.delayed.DelayedEventSync;
import br.com.calretec.detection.NoBeatDetector;
import br.com.calretec.device.AppInfo;
import br.com.calretec.event.EventSender;
import br.com.calretec.event.EventStore;
import br.com.calretec.eventlog.EventSyncer;
import br.com.calretec.files.FileStore;
import br.com.calretec.heartbeat.StartCallback;
import br.com.calretec.heartbeat.sync.HeartbeatTask;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.integrity.IntegrityChecker;
import br.com.calretec.ipc.IpcHandler;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.protection.FridaChecker;
import br.com.calretec.protection.RootChecker;
import br.com.calretec.service.ServiceConnector;
import br.com.calretec.state.AppState;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.tamper.AntiTamper;
import br.com.calretec.tasks.TaskRunner;
import br.com.calretec.update.UpdateChecker;
import br.com.calretec.util.Counter;
import br.com.calretec.util.DefaultConfig;
import br.com.calretec.util.MonitoredHttpClient;
import br.com.calretec.util.RacFridaCheck;

import java.util.Collections;

/**
 * The SDK's start, on the task runner's thread: the device checks give the verdict, the
 * configuration is fetched, the beat is sent, the periodic jobs are scheduled, and the callback
 * hears the server's status on the main thread.
 */
public class StartupEngine implements StartupHost.Controller {

	private final StartupHost host;
	/**
	 * Registers the four periodic jobs at the end of each start task.
	 */
	private final TaskScheduler scheduler;
	private final PreferenceAccess preferenceAccess;
	private final EventSender eventSender;
	private final DefaultConfig config;
	/**
	 * Always called on the main thread, with the beat's status or 500.
	 */
	private final StartCallback callback;
	private final TaskRunner taskRunner;
	private final HeartbeatTask heartbeatTask;
	private final FridaChecker fridaChecker;
	private final RootChecker rootChecker;
	private final BeatSender beatSender;
	private final OFDErrorHandler errorHandler;
	private final AntiTamper antiTamper;
	private final IntegrityChecker integrityChecker;

	public StartupEngine(Context context, StartupHost host, AppContext appContext, TaskScheduler scheduler,
			PreferenceAccess preferenceAccess, ConfigStore configStore, EventSender eventSender,
			FileStore fileStore, AppState appState, MonitoredHttpClient monitoredHttpClient,
			RacFridaCheck racFridaCheck, AppInfo appInfo, EventSyncer eventSyncer, HttpClient2 httpClient,
			Counter counter, DefaultConfig config, StartCallback callback, UpdateChecker updateChecker,
			TaskRunner taskRunner, HeartbeatTask heartbeatTask, FridaChecker fridaChecker,
			RootChecker rootChecker, BeatSender beatSender, EventStore eventStore,
			NoBeatDetector noBeatDetector, OFDErrorHandler errorHandler, ServiceConnector serviceConnector,
			AntiTamper antiTamper, DelayedEventSync delayedEventSync, IntegrityChecker integrityChecker,
			IpcHandler ipcHandler) {
		this.host = host;
		this.scheduler = scheduler;
		this.preferenceAccess = preferenceAccess;
		this.eventSender = eventSender;
		this.config = config;
		this.callback = callback;
		this.taskRunner = taskRunner;
		this.heartbeatTask = heartbeatTask;
		this.fridaChecker = fridaChecker;
		this.rootChecker = rootChecker;
		this.beatSender = beatSender;
		this.errorHandler = errorHandler;
		this.antiTamper = antiTamper;
		this.integrityChecker = integrityChecker;
	}

	@Override
	public void start() {
		// The host hears ready on the caller's thread, before any check has run.
		host.onReady();
		taskRunner.run(() -> {
			int status;
			try {
				// || stops at the first true check, so a rooted device skips the Frida, tamper and
				// hook checks. An exception from any of them jumps to the 500 path before BLOCKED
				// is written.
				boolean blocked = rootChecker.isRooted() || fridaChecker.isFridaLoaded()
						|| antiTamper.isTampered() || integrityChecker.isHooked();
				preferenceAccess.putString(PreferenceAccess.BLOCKED, String.valueOf(blocked));
				// Blocks this runner thread for up to Downloader's 30-second wait; the beat
				// follows whether or not the server answered.
				heartbeatTask.run();
				status = beatSender.send();
			} catch (Exception e) {
				errorHandler.report(e, "OFDHB:001");
				// Any exception from the checks, the download or the beat becomes 500 here.
				status = 500;
			}
			// Scheduled whatever the answer, so that a device offline now beats once it is back.
			scheduler.schedule(WorkType.Event, "heartbeat-event", config.beatInterval);
			scheduler.schedule(WorkType.ClientEvent, "client-event", config.clientEventInterval);
			scheduler.schedule(WorkType.ScanApps, "protector-scan", config.scanInterval);
			scheduler.schedule(WorkType.Update, "ofb-hb-update-files", config.updateInterval);
			// status is assigned in two branches, so the lambda needs this single-assignment copy.
			int answer = status;
			// The callback runs on the main thread, after the four jobs are scheduled.
			new Handler(Looper.getMainLooper()).post(() -> {
				// E.g. 200 or 204 calls onSuccess; 304, 404 or 500 calls onFailure.
				if (answer >= 200 && answer < 300) {
					callback.onSuccess(answer);
				} else {
					callback.onFailure(answer);
				}
			});
		});
	}

	@Override
	public void stop() {
		taskRunner.shutdown();
		host.onShutdown();
	}

	/**
	 * A message for the SDK goes to the server as an event.
	 */
	@Override
	public void handleMessage(String message) {
		// The message becomes a one-entry map under MESSAGE and is sent on the runner thread, so
		// the caller does not wait for the network.
		taskRunner.run(() -> eventSender.send(Collections.singletonMap("MESSAGE", message)));
	}
}
