/*
 * Builds one beat as a JSON object from the stored machine id, the next counter value and the
 * stored blocked flag. It posts that object with a JSON content type through HttpClient2 and
 * returns the HttpResult for BeatSender to read.
 */
package br.com.calretec.beat;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.monitor.Monitor;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.net.HttpResult;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.util.Counter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One beat: the machine id, its number in this process and the checks' verdict, posted as JSON to
 * the endpoint's "beat" path.
 */
public class BeatPayload {

	private final PreferenceAccess preferenceAccess;
	private final Counter counter;
	private final HttpClient2 httpClient;

	public BeatPayload(AppContext appContext, PreferenceAccess preferenceAccess, MidCryptImpl midCrypt,
			Monitor monitor, Counter counter, ConfigStore configStore, HttpClient2 httpClient) {
		this.preferenceAccess = preferenceAccess;
		this.counter = counter;
		this.httpClient = httpClient;
	}

	public HttpResult post() throws JSONException {
		JSONObject beat = new JSONObject();
		beat.put("machineId", preferenceAccess.getMachineId());
		beat.put("sequence", counter.next());
		// The flag is true only when the stored string is exactly "true"; a null or any other
		// value gives false.
		beat.put("blocked", "true".equals(preferenceAccess.getString(PreferenceAccess.BLOCKED)));
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// The endpoint is used as stored, so it needs its trailing "/": an endpoint of "api/"
		// gives the path "api/beat".
		return httpClient.post(preferenceAccess.getEndpoint() + "beat", headers, beat.toString());
	}
}
