package br.com.calretec.heartbeat.data;

/**
 * Key-value strings kept across runs.
 */
public interface PreferenceStorage {

	String getString(String key);

	void putString(String key, String value);
}
