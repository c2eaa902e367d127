package br.com.calretec.store;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The SDK's state kept across runs: endpoint, machine id, the checks' verdicts, the sync id and
 * the last configuration file.
 */
public class PreferenceAccess implements ConfigHolder {

	public static final String ENDPOINT = "endpoint";
	public static final String MACHINE_ID = "machine_id";
	public static final String BLOCKED = "blocked";
	public static final String RISKY_APPS = "risky_apps";
	public static final String SYNC_ID = "sync_id";
	public static final String CONFIGURATION = "configuration";

	private final SharedPreferences preferences;

	PreferenceAccess(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public String getString(String key) {
		return preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * This install's machine id, made on first use.
	 */
	public synchronized String getMachineId() {
		String id = getString(MACHINE_ID);
		if (id == null) {
			id = UUID.randomUUID().toString();
			putString(MACHINE_ID, id);
		}
		return id;
	}

	/**
	 * The endpoint as given to Heartbeat.start. When the system property nelmobile.server is set,
	 * its scheme and host[:port] take the place of the endpoint's; the path stays.
	 */
	public String getEndpoint() {
		String endpoint = getString(ENDPOINT);
		String server = System.getProperty("nelmobile.server");
		if (endpoint == null || server == null) {
			return endpoint;
		}
		return endpoint.replaceFirst("^[a-zA-Z]+://[^/?#]*", server);
	}

	@Override
	public ServerResponse getServerResponse() {
		try {
			return new ServerResponse(getString(CONFIGURATION));
		} catch (Exception e) {
			throw new IllegalStateException("no configuration", e);
		}
	}
}
