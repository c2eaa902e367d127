/*
 * Each run builds the beat's dependencies afresh, with one MidCryptImpl and one Monitor shared by
 * ConfigStore and BeatPayload. BeatSender then sends one beat and returns its HTTP status.
 */
package br.com.calretec.heartbeat.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.calretec.app.ContextProvider;
import br.com.calretec.beat.BeatPayload;
import br.com.calretec.beat.BeatSender;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.Monitor;
import br.com.calretec.monitor.MonitorFactory;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.util.Counter;
import br.com.calretec.util.CryptoHelper;

/**
 * The periodic beat (tag heartbeat-event); retried when the server doesn't take it.
 */
public class EventWorker extends Worker {

	public EventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		OFDErrorHandler errorHandler = new OFDErrorHandler(preferenceAccess);
		MidCryptImpl midCrypt = new MidCryptImpl();
		Monitor monitor = MonitorFactory.create(context);
		ConfigStore configStore = new ConfigStore(context, midCrypt, monitor, new CryptoHelper(),
				errorHandler);
		BeatPayload payload = new BeatPayload(ContextProvider.get(), preferenceAccess, midCrypt,
				monitor, new Counter(), configStore, new HttpClient2());
		try {
			int status = new BeatSender(preferenceAccess, payload, configStore).send();
			// Only 2xx counts; e.g. 204 succeeds, while 304, 404 or 500 ask WorkManager to retry
			// later.
			return status >= 200 && status < 300 ? Result.success() : Result.retry();
		} catch (Exception e) {
			// OFDHB:061 tags a failure of this worker in the log; the beat is retried rather than
			// dropped.
			errorHandler.report(e, "OFDHB:061");
			return Result.retry();
		}
	}
}
