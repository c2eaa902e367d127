package br.com.calretec.service;

import br.com.calretec.store.PreferenceAccess;

/**
 * Keeps the service's warm-up times. Only constructed in this build: nothing calls it yet.
 */
public class TimeStore {

	public static TimeStore create(PreferenceAccess preferenceAccess) {
		return new TimeStore();
	}
}
