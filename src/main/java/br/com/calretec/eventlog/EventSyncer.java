package br.com.calretec.eventlog;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.util.Counter;

/**
 * Syncs the event log with the server. Only constructed in this build: nothing calls it yet.
 */
public class EventSyncer {

	public EventSyncer(AppContext appContext, EventLog eventLog, PreferenceAccess preferenceAccess, ConfigStore configStore, OFDErrorHandler errorHandler, Counter counter) {
	}
}
