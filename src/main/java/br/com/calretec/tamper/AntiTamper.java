/*
 * Answers whether the app is tampered by passing the stored Context to the AntiTamperWrapper, so
 * the verdict comes wholly from the wrapper.
 */
package br.com.calretec.tamper;

import android.content.Context;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.heartbeat.wrapper.AntiTamperWrapper;
import br.com.calretec.store.PreferenceAccess;

public class AntiTamper {

	private final Context context;
	private final AntiTamperWrapper wrapper;

	public AntiTamper(AppContext appContext, Context context, AntiTamperWrapper wrapper,
			PreferenceAccess preferenceAccess, OFDErrorHandler errorHandler) {
		this.context = context;
		this.wrapper = wrapper;
	}

	/**
	 * The wrapper is asked again on every call, and no result is cached.
	 */
	public boolean isTampered() {
		return wrapper.isTampered(context);
	}
}
