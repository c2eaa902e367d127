/*
 * WorkManager runs doWork on a background thread, and each run builds its own error handler,
 * sender and store from the app context. Stored events are taken, each is sent again, and a
 * refused one is added back to wait for the next run.
 */
package br.com.calretec.heartbeat.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.calretec.app.ContextProvider;
import br.com.calretec.event.EventSender;
import br.com.calretec.event.EventStore;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.MonitorFactory;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.util.CryptoHelper;

import java.util.Map;

/**
 * Sends the app's events that the server didn't take when they happened (tag client-event); those
 * it still doesn't take are kept for the next run.
 */
public class ClientEventWorker extends Worker {

	public ClientEventWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		OFDErrorHandler errorHandler = new OFDErrorHandler(preferenceAccess);
		EventSender sender = new EventSender(context, errorHandler);
		EventStore store = new EventStore(context, ContextProvider.get(), preferenceAccess,
				new ConfigStore(context, new MidCryptImpl(), MonitorFactory.create(context),
						new CryptoHelper(), errorHandler), errorHandler);
		try {
			for (Map<String, String> parameters : store.take()) {
				if (!sender.send(parameters)) {
					// Put back one at a time, so only the events the server refused stay stored.
					store.add(parameters);
				}
			}
			return Result.success();
		} catch (Exception e) {
			// Any exception is logged with code OFDHB:062, and WorkManager is asked to run the
			// worker again later under its backoff.
			errorHandler.report(e, "OFDHB:062");
			return Result.retry();
		}
	}
}
