package br.com.calretec.tracking;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.util.DefaultConfig;

/**
 * Syncs tracking data with the server. Only constructed in this build: nothing calls it yet.
 */
public class SyncTask {

	public SyncTask(AppContext appContext, PreferenceAccess preferenceAccess, OFDErrorHandler errorHandler, HttpFetcher fetcher, DefaultConfig config) {
	}
}
