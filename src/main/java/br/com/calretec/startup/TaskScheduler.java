/*
 * Declares how the periodic WorkType jobs are scheduled under a tag, cancelled by that tag,
 * counted and typed.
 */
package br.com.calretec.startup;

public interface TaskScheduler {

	void schedule(WorkType jobName, String tag, int intervalSeconds);

	void cancel(String tag);

	int getScheduledCount();

	SchedulerType getType();
}
