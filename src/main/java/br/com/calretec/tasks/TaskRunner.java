package br.com.calretec.tasks;

import android.content.Context;

import br.com.calretec.heartbeat.utils.OFDException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's tasks one after another on a background thread; a task's exception is reported.
 */
public class TaskRunner {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final OFDException errorHandler;

	public TaskRunner(Context context, OFDException errorHandler) {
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
