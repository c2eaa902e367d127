package br.com.calretec.beat;

import br.com.calretec.net.HttpResult;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Sends a beat and keeps the sync id of the server's answer.
 */
public class BeatSender {

	private final PreferenceAccess preferenceAccess;
	private final BeatPayload payload;

	public BeatSender(PreferenceAccess preferenceAccess, BeatPayload payload, ConfigStore configStore) {
		this.preferenceAccess = preferenceAccess;
		this.payload = payload;
	}

	/**
	 * Returns the server's status; HttpClient2 gives 500 when the server can't be reached.
	 */
	public int send() throws JSONException {
		HttpResult result = payload.post();
		int status = result.getStatusCode();
		if (status >= 200 && status < 300) {
			JSONObject answer = new JSONObject(new String(result.getBody(), StandardCharsets.UTF_8));
			preferenceAccess.putString(PreferenceAccess.SYNC_ID, answer.getString("syncId"));
		}
		return status;
	}
}
