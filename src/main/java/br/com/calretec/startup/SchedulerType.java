/*
 * Lists two scheduler kinds: NoScheduler and WorkManager.
 */
package br.com.calretec.startup;

public enum SchedulerType {
	NoScheduler,
	WorkManager
}
