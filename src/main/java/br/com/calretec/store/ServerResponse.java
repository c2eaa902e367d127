/*
 * Parses the configuration text once into a JSONObject, so malformed text fails with JSONException
 * in the constructor. The flag getters use optBoolean, so a missing flag reads as false.
 */
package br.com.calretec.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's configuration file (configuration.json) as last fetched.
 */
public class ServerResponse {

	private final JSONObject json;

	public ServerResponse(String json) throws JSONException {
		this.json = new JSONObject(json);
	}

	public boolean isEventUnmeteredOnly() {
		return json.optBoolean("eventUnmeteredOnly");
	}

	public boolean isUpdateUnmeteredOnly() {
		return json.optBoolean("updateUnmeteredOnly");
	}
}
