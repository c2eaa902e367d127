package br.com.calretec.update;

import android.content.Context;

import br.com.calretec.checks.DeviceChecker;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;

/**
 * Checks for updates of the SDK's files. Only constructed in this build: nothing calls it yet.
 */
public class UpdateChecker {

	public UpdateChecker(Context context, PreferenceAccess preferenceAccess, DeviceChecker deviceChecker, OFDErrorHandler errorHandler, ConfigStore configStore) {
	}
}
