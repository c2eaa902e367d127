package br.com.calretec.service;

import android.content.Context;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.PreferenceAccess;

/**
 * Connects to the SDK's service. Only constructed in this build: nothing calls it yet.
 */
public class ServiceConnector {

	public ServiceConnector(Context context, AppContext appContext, PreferenceAccess preferenceAccess, TimeStore warmupProvider, OFDErrorHandler errorHandler) {
	}
}
