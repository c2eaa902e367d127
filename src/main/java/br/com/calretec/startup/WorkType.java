package br.com.calretec.startup;

/**
 * The periodic jobs. Each name is also a constant of WorkScheduler.JobType.
 */
public enum WorkType {
	Event,
	ClientEvent,
	ScanApps,
	Update
}
