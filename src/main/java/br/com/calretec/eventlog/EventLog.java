package br.com.calretec.eventlog;

import android.content.Context;

/**
 * The SDK's log of events. Only constructed in this build: nothing calls it yet.
 */
public class EventLog {

	public EventLog(Context context) {
	}
}
