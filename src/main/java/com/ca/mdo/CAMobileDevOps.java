/*
 * Formats each SDK event as a name plus a details string and writes it through CALog.i via the
 * private record method. Activity and fragment events log the component's class name. Touches log
 * the masked action name and coordinates. Network records log URL, status, duration, byte counts
 * and an optional header. sendAPMHeader reads the current agent from SDK, so its answer changes
 * once SDK.initializePhase1 replaces the DummyAgentImpl.
 */
package com.ca.mdo;

import android.app.Activity;
import android.app.Fragment;
import android.view.MotionEvent;

import java.util.Map;

/**
 * The SDK's events. Each one is recorded through CALog; sending them to a collector is not part
 * of this app.
 */
public class CAMobileDevOps {

	private static void record(String event, Object details) {
		// Details go through string concatenation, so a null details value prints as null instead
		// of failing.
		CALog.i(event + ": " + details);
	}

	public static void inputControlActionEvent(String action, long timestamp, Map<?, ?> input) {
		record(action, input + " at " + timestamp);
	}

	public static void progressBarEvent(String type, String taskName, long duration, long timestamp) {
		record("progress_bar_" + type, taskName + " " + duration + " ms at " + timestamp);
	}

	public static void activityMotionEvent(MotionEvent event) {
		// The coordinates are those that getX and getY give, which are the first pointer's.
		record("touch", MotionEvent.actionToString(event.getActionMasked()) + " " + event.getX() + "," + event.getY());
	}

	public static void activityPause(Activity activity) {
		record("activity_pause", activity.getClass().getName());
	}

	public static void activityResume(Activity activity) {
		record("activity_resume", activity.getClass().getName());
	}

	public static void activityOnRestart(Activity activity) {
		record("activity_restart", activity.getClass().getName());
	}

	public static void activityOnWindowFocusChanged(boolean hasFocus, Activity activity) {
		record("activity_focus", activity.getClass().getName() + " " + hasFocus);
	}

	public static void fragmentPause(Fragment fragment) {
		record("fragment_pause", fragment.getClass().getName());
	}

	public static void fragmentResume(Fragment fragment) {
		record("fragment_resume", fragment.getClass().getName());
	}

	public static void appEnteredBackGroundEvent() {
		record("app_background", System.currentTimeMillis());
	}

	public static void setSessionProcessed(boolean processed) {
		record("session_processed", processed);
	}

	/**
	 * Requests carry the x-apm-bt header while the recording agent runs.
	 */
	public static boolean sendAPMHeader() {
		// Before initialization the agent is a DummyAgentImpl, so this returns false; afterwards
		// it returns true.
		return !(SDK.getAgent() instanceof DummyAgentImpl);
	}

	public static void recordOkHttpPerformance(long duration, long bytesOut, long bytesIn, String apmHeader, String url, int responseCode) {
		// With a null apmHeader the trailing part is left out; for example, URL u with status 200
		// and 250 ms logs as "u 200 250 ms, out 0 B, in 0 B".
		record("network", url + " " + responseCode + " " + duration + " ms, out " + bytesOut + " B, in " + bytesIn + " B" + (apmHeader != null ? ", " + apmHeader : ""));
	}
}
