package br.com.calretec.detection;

import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;

/**
 * Watches for beats that stop arriving. Only constructed in this build: nothing calls it yet.
 */
public class NoBeatDetector {

	public NoBeatDetector(PreferenceAccess preferenceAccess, ConfigStore configStore) {
	}
}
