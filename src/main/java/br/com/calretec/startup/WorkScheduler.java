/*
 * Schedules periodic background workers through WorkManager, one unique work per tag, each mapped
 * from a WorkType to a worker class. enqueue picks the network constraint from the server
 * response, raises short intervals to the platform minimum and replaces any earlier work with the
 * same tag. getScheduledCount checks three fixed unique-work names, and errors in scheduling go to
 * the error handler.
 */
package br.com.calretec.startup;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import br.com.calretec.heartbeat.service.ClientEventWorker;
import br.com.calretec.heartbeat.service.EventWorker;
import br.com.calretec.heartbeat.service.ScanAppsWorker;
import br.com.calretec.heartbeat.service.UpdateWorker;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.ConfigHolder;
import br.com.calretec.store.ServerResponse;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class WorkScheduler implements TaskScheduler {

	private Context context;
	/**
	 * It starts as NoScheduler and is set to WorkManager in the constructor, and schedule and
	 * getScheduledCount act only when it is WorkManager.
	 */
	private SchedulerType type;
	private final ConfigHolder configHolder;
	private OFDErrorHandler errorHandler;

	public WorkScheduler(Context context, ConfigHolder configHolder) {
		this.context = context;
		this.configHolder = configHolder;
		this.errorHandler = new OFDErrorHandler(configHolder);
		this.type = SchedulerType.NoScheduler;
		try {
			type = SchedulerType.WorkManager;
		} catch (Exception e) {
		}
	}

	@Override
	public void schedule(WorkType jobName, String tag, int intervalSeconds) {
		if (type == SchedulerType.WorkManager) {
			enqueue(jobName, tag, intervalSeconds);
		}
	}

	@Override
	@Deprecated
	public void cancel(String tag) {
		// Cancelling an unknown tag has no effect in WorkManager.
		WorkManager.getInstance(context).cancelUniqueWork(tag);
	}

	@Override
	public int getScheduledCount() {
		int count = 0;
		// When no WorkManager scheduler is active, no lookup is attempted.
		if (type != SchedulerType.WorkManager) {
			return 0;
		}
		// each successful lookup replaces the previous result
		try {
			List<?> list = WorkManager.getInstance(context)
					.getWorkInfosForUniqueWork("heartbeat-event").get();
			count = list.size();
		} catch (Exception ex) {
			// nothing to do here
		}
		try {
			List<?> list = WorkManager.getInstance(context)
					.getWorkInfosForUniqueWork("protector-scan").get();
			// A failed lookup leaves the earlier value, so if the last name fails the result is
			// this lookup's size.
			count = list.size();
		} catch (Exception ex) {
			// nothing to do here
		}
		try {
			List<?> list = WorkManager.getInstance(context)
					.getWorkInfosForUniqueWork("ofb-hb-update-files").get();
			count = list.size();
		} catch (Exception ex) {
			// nothing to do here
		}
		return count;
	}
	
	@Override
	public SchedulerType getType() {
		return type;
	}

	private void enqueue(WorkType jobName, String tag, int intervalSeconds) {
		try {
			// The WorkType constant is matched to a JobType by name, and a name with no match
			// throws IllegalArgumentException, which the outer catch reports with nothing
			// scheduled.
			Class<? extends ListenableWorker> worker = JobType.valueOf(jobName.name()).workerClass;
			NetworkType networkType = NetworkType.CONNECTED;
			try {
				ServerResponse response = configHolder.getServerResponse();
				// UNMETERED is used only for an Event job with the event flag set or an Update job
				// with the update flag set, and every other case keeps CONNECTED.
				boolean eventRestricted = response.isEventUnmeteredOnly() && jobName.equals(WorkType.Event);
				boolean updateRestricted = response.isUpdateUnmeteredOnly() && jobName.equals(WorkType.Update);
				if (eventRestricted || updateRestricted) {
					networkType = NetworkType.UNMETERED;
				}
			} catch (Exception e) {
				// If the server response cannot be read, the error is reported and scheduling goes
				// on with CONNECTED.
				errorHandler.report(e, "OFDHB:084");
			}
			// intervals below 15 minutes fall back to 900 seconds
			if (intervalSeconds * 1000 < PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS) {
				// For example, 600 seconds gives 600000 ms, below the 900000 ms minimum, so 900 is
				// used, while 3600 is kept.
				intervalSeconds = 900;
			}
			Constraints.Builder builder = new Constraints.Builder();
			Constraints constraints = builder
					.setRequiredNetworkType(networkType)
					.build();
			PeriodicWorkRequest.Builder workerBuilder = new PeriodicWorkRequest.Builder(
					worker, intervalSeconds, TimeUnit.SECONDS);
			// The same interval serves as period, linear backoff step and initial delay, so the
			// first run waits a full interval.
			workerBuilder = workerBuilder
					.setConstraints(constraints)
					.setBackoffCriteria(BackoffPolicy.LINEAR, intervalSeconds,
							TimeUnit.SECONDS)
					.setInitialDelay(intervalSeconds, TimeUnit.SECONDS);
			PeriodicWorkRequest request = workerBuilder.build();
			// REPLACE cancels any work already enqueued under this tag and puts this request in
			// its place.
			WorkManager.getInstance(context).enqueueUniquePeriodicWork(tag,
					ExistingPeriodicWorkPolicy.REPLACE, request);
		} catch (Exception e) {
			errorHandler.report(e, "OFDHB:084");
		}
	}

	/**
	 * The constant names must match WorkType names for the lookup in enqueue to succeed.
	 */
	private enum JobType {
		Event(EventWorker.class),
		ClientEvent(ClientEventWorker.class),
		ScanApps(ScanAppsWorker.class),
		Update(UpdateWorker.class);

		public Class<? extends ListenableWorker> workerClass;

		JobType(Class<? extends ListenableWorker> workerClass) {
			this.workerClass = workerClass;
		}
	}
}
