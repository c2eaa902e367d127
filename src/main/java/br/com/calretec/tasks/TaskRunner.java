package br.com.calretec.tasks;

import android.content.Context;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks one after another on a background thread; a task's exception is reported.
 */
public class TaskRunner {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final OFDErrorHandler errorHandler;

	public TaskRunner(Context context, OFDErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public void run(Runnable task) {
		executor.execute(() -> {
			try {
				task.run();
			} catch (Exception e) {
				errorHandler.report(e, "OFDHB:010");
			}
		});
	}

	public void shutdown() {
		executor.shutdown();
	}
}
