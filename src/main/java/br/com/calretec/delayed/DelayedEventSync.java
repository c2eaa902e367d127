package br.com.calretec.delayed;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.util.DefaultConfig;

/**
 * Sends events that were held back. Only constructed in this build: nothing calls it yet.
 */
public class DelayedEventSync {

	public DelayedEventSync(AppContext appContext, PreferenceAccess preferenceAccess, ConfigStore configStore, OFDErrorHandler errorHandler, HttpFetcher fetcher, DefaultConfig config) {
	}
}
