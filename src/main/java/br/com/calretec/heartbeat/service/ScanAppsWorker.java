/*
 * Runs DeviceChecker.hasRiskyApps and stores the answer under PreferenceAccess.RISKY_APPS as the
 * text true or false.
 */
package br.com.calretec.heartbeat.service;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import br.com.calretec.checks.DeviceChecker;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;

/**
 * Scans the installed apps for root and hooking tools (tag protector-scan); the verdict joins the
 * device checks' in Heartbeat.getInfo(8004).
 */
public class ScanAppsWorker extends Worker {

	public ScanAppsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
		super(context, params);
	}

	@NonNull
	@Override
	public Result doWork() {
		Context context = getApplicationContext();
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		boolean found = new DeviceChecker(context, new OFDErrorHandler(preferenceAccess)).hasRiskyApps();
		// Each run writes the newest verdict under the same key.
		preferenceAccess.putString(PreferenceAccess.RISKY_APPS, String.valueOf(found));
		// Success whatever the verdict: finding risky apps is a result, not a failure, so nothing
		// is retried.
		return Result.success();
	}
}
