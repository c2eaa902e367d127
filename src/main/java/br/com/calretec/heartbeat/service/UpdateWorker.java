/*
 * Each run builds an HttpFetcher over a fresh ConfigStore and has Downloader fetch the
 * configuration, blocking this worker thread for up to 30 seconds.
 */
package br.com.calretec.heartbeat.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.calretec.event.EventSender;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.MonitorFactory;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.startup.Downloader;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.util.CryptoHelper;

/**
 * Brings the configuration files up to date (tag ofb-hb-update-files).
 */
public class UpdateWorker extends Worker {

	public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		OFDErrorHandler errorHandler = new OFDErrorHandler(preferenceAccess);
		HttpFetcher fetcher = new HttpFetcher(new ConfigStore(context, new MidCryptImpl(),
				MonitorFactory.create(context), new CryptoHelper(), errorHandler));
		try {
			boolean answered = new Downloader(fetcher, preferenceAccess,
					new EventSender(context, errorHandler)).download();
			// True when the server answered with the file or another readable response; a fetch
			// failure or the 30 s wait running out gives false and a retry.
			return answered ? Result.success() : Result.retry();
		} catch (InterruptedException e) {
			// An interrupt while waiting leaves the configuration unchecked, so the run is
			// retried.
			return Result.retry();
		}
	}
}
