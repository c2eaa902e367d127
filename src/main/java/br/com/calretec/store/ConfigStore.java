/*
 * Stores and reads plain strings in the private "ofdhb_config" preferences file, apart from the
 * "ofdhb" file that PreferenceAccess uses.
 */
package br.com.calretec.store;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.data.PreferenceStorage;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.Monitor;
import br.com.calretec.util.CryptoHelper;

/**
 * The ETags of the configuration files. Every instance reads and writes the same preferences file.
 */
public class ConfigStore implements PreferenceStorage {

	private final SharedPreferences preferences;

	public ConfigStore(Context context, MidCryptImpl midCrypt, Monitor monitor, CryptoHelper crypto,
			OFDErrorHandler errorHandler) {
		// Android hands back the same SharedPreferences object for the same name, so every
		// instance sees the others' writes at once.
		this.preferences = context.getSharedPreferences("ofdhb_config", Context.MODE_PRIVATE);
	}

	@Override
	public String getString(String key) {
		// Returns null when the key was never written, so a caller can tell "no tag yet" apart
		// from a stored value.
		return preferences.getString(key, null);
	}

	@Override
	public void putString(String key, String value) {
		// commit() writes to disk on the calling thread before returning, so a getString right
		// after always sees the new value.
		preferences.edit().putString(key, value).commit();
	}
}
