/*
 * Builds the SDK's whole object graph in the constructor and hands it to a StartupEngine, which
 * then receives every lifecycle call. Many instances are shared across the graph. One
 * PreferenceAccess and one OFDErrorHandler go to most collaborators. One HttpFetcher serves the
 * Downloader, the sync tasks and the HeartbeatTask. One Counter is shared by EventSyncer and
 * BeatPayload, and one HttpClient2 by HeartbeatTask, BeatPayload and the engine. The host
 * callbacks onReady and onShutdown do nothing here, and onStart, onStop and onMessage pass
 * straight to the engine.
 */
package br.com.calretec.startup;

import android.content.Context;

import br.com.calretec.app.AppContext;
import br.com.calretec.app.ContextProvider;
import br.com.calretec.beat.BeatPayload;
import br.com.calretec.beat.BeatSender;
import br.com.calretec.checks.DeviceChecker;
import br.com.calretec.cipher.Cipher2;
import br.com.calretec.delayed.DelayedEventSync;
import br.com.calretec.detection.NoBeatDetector;
import br.com.calretec.device.AppInfo;
import br.com.calretec.event.EventSender;
import br.com.calretec.event.EventStore;
import br.com.calretec.eventlog.EventLog;
import br.com.calretec.eventlog.EventSyncer;
import br.com.calretec.files.FileStore;
import br.com.calretec.heartbeat.StartCallback;
import br.com.calretec.heartbeat.crypto.FileDecryption;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.heartbeat.wrapper.AntiTamperWrapper;
import br.com.calretec.heartbeat.wrapper.FridaWrapper;
import br.com.calretec.heartbeat.wrapper.RootGiskWrapper;
import br.com.calretec.integrity.IntegrityChecker;
import br.com.calretec.ipc.IpcHandler;
import br.com.calretec.ipc.IpcHandlerFactory;
import br.com.calretec.monitor.Monitor;
import br.com.calretec.monitor.MonitorFactory;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.prefs.PreferenceHelper;
import br.com.calretec.protection.FridaChecker;
import br.com.calretec.protection.RootChecker;
import br.com.calretec.service.ServiceConnector;
import br.com.calretec.service.TimeStore;
import br.com.calretec.state.AppState;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.heartbeat.sync.HeartbeatTask;
import br.com.calretec.tamper.AntiTamper;
import br.com.calretec.tasks.TaskRunner;
import br.com.calretec.tracking.SyncTask;
import br.com.calretec.update.UpdateChecker;
import br.com.calretec.util.ContextHolder;
import br.com.calretec.util.Counter;
import br.com.calretec.util.CryptoHelper;
import br.com.calretec.util.DefaultConfig;
import br.com.calretec.util.MonitoredHttpClient;
import br.com.calretec.util.RacFridaCheck;

public class StartupManager implements StartupHost {

	private final Context context;
	/**
	 * This is the StartupEngine built at the end of the constructor, and it receives every call
	 * that follows construction.
	 */
	private final StartupHost.Controller delegate;

	/**
	 * The objects are created in dependency order: each one is built only after everything it
	 * takes. For example, errorHandler comes before eventSender, deviceChecker before
	 * updateChecker, fetcher before downloader, syncTask before heartbeatTask, and payload before
	 * beatSender.
	 */
	public StartupManager(Context context, StartCallback callback) {
		MidCryptImpl midCrypt = new MidCryptImpl();
		DefaultConfig config = new DefaultConfig();
		Monitor monitor = MonitorFactory.create(context);
		CryptoHelper crypto = new CryptoHelper();
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		// PreferenceAccess is passed here as the scheduler's ConfigHolder, so unmetered-network
		// rules come from the same preferences.
		WorkScheduler scheduler = new WorkScheduler(context, preferenceAccess);
		FileDecryption fileDecryption = new FileDecryption();
		OFDErrorHandler errorHandler = new OFDErrorHandler(preferenceAccess);
		EventSender eventSender = new EventSender(context, errorHandler);
		FileStore fileStore = new FileStore(context);
		AppState appState = AppState.getInstance();
		AppContext appContext = ContextProvider.get();
		MonitoredHttpClient monitoredHttpClient = new MonitoredHttpClient(context);
		RacFridaCheck racFridaCheck = new RacFridaCheck();
		DeviceChecker deviceChecker = new DeviceChecker(context, errorHandler);
		AppInfo appInfo = new AppInfo(context, errorHandler);
		EventLog eventLog = new EventLog(context);
		Counter counter = new Counter();
		// This single ConfigStore goes to the update, event, sync, protection and beat
		// collaborators and to the engine.
		ConfigStore configStore = new ConfigStore(context, midCrypt, monitor, crypto,
				errorHandler);
		UpdateChecker updateChecker = new UpdateChecker(context, preferenceAccess, deviceChecker,
				errorHandler, configStore);
		// The fetcher gets its own ConfigStore, built with the same arguments, to hold its ETags.
		HttpFetcher fetcher = new HttpFetcher(new ConfigStore(context, midCrypt, monitor,
				crypto, errorHandler));
		Downloader downloader = new Downloader(fetcher, preferenceAccess,
				eventSender);
		EventSyncer eventSyncer = new EventSyncer(appContext, eventLog, preferenceAccess,
				configStore, errorHandler, counter);
		HttpClient2 httpClient = new HttpClient2();
		TaskRunner taskRunner = new TaskRunner(context, errorHandler);
		EventStore eventStore = new EventStore(context,
				appContext, preferenceAccess, configStore, errorHandler);
		Cipher2 cipher = new Cipher2(midCrypt, monitor);
		PreferenceHelper preferenceHelper = new PreferenceHelper(
				preferenceAccess, cipher);
		SyncTask syncTask = new SyncTask(appContext, preferenceAccess,
				errorHandler, fetcher, config);
		DelayedEventSync delayedEventSync = new DelayedEventSync(appContext,
				preferenceAccess, configStore, errorHandler, fetcher, config);
		// HeartbeatTask takes the shared fetcher, downloader, configStore, httpClient and
		// syncTask, so it must come after all of them.
		HeartbeatTask heartbeatTask = new HeartbeatTask(appContext, config,
				fetcher, fileDecryption, eventSender, downloader, configStore,
				httpClient, midCrypt, appInfo, preferenceAccess,
				preferenceHelper, syncTask);
		FridaWrapper fridaWrapper = new FridaWrapper();
		FridaChecker fridaChecker = new FridaChecker(fridaWrapper,
				configStore, errorHandler);
		RootGiskWrapper rootGiskWrapper = new RootGiskWrapper();
		RootChecker rootChecker = new RootChecker(rootGiskWrapper, configStore,
				errorHandler);
		// The TimeStore is read from the same preferences and is given only to the
		// ServiceConnector.
		TimeStore warmupProvider = TimeStore.create(preferenceAccess);
		ServiceConnector serviceConnector = new ServiceConnector(
				context.getApplicationContext(), appContext, preferenceAccess,
				warmupProvider, errorHandler);
		BeatPayload payload = new BeatPayload(appContext, preferenceAccess, midCrypt,
				monitor, counter, configStore, httpClient);
		BeatSender beatSender = new BeatSender(preferenceAccess, payload,
				configStore);
		NoBeatDetector noBeatDetector = new NoBeatDetector(preferenceAccess,
				configStore);
		AntiTamperWrapper antiTamperWrapper = new AntiTamperWrapper();
		AntiTamper antiTamper = new AntiTamper(appContext,
				context, antiTamperWrapper, preferenceAccess, errorHandler);
		IntegrityChecker integrityChecker = new IntegrityChecker();
		IpcHandler ipcHandler = new IpcHandlerFactory().create(context);
		// The engine receives this manager as its host, and it receives it before the context
		// field and ContextHolder are set below.
		delegate = new StartupEngine(context, this, appContext, scheduler,
				preferenceAccess, configStore, eventSender, fileStore,
				appState, monitoredHttpClient, racFridaCheck, appInfo, eventSyncer,
				httpClient, counter, config, callback, updateChecker,
				taskRunner, heartbeatTask, fridaChecker, rootChecker,
				beatSender, eventStore, noBeatDetector, errorHandler,
				serviceConnector, antiTamper, delayedEventSync,
				integrityChecker, ipcHandler);
		this.context = context;
		// The static ContextHolder is set only after the whole graph exists, so nothing built
		// above can rely on it during its own construction.
		ContextHolder.init(context);
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onShutdown() {
	}

	public void onStart() {
		// Starting, stopping and messages are all handled by the engine.
		delegate.start();
	}

	public void onStop() {
		delegate.stop();
	}

	public void onMessage(String message) {
		delegate.handleMessage(message);
	}
}
