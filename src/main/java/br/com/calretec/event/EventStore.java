/*
 * Keeps unsent events as one JSON array string under a single preference key. add reads the array,
 * appends the event's parameters and writes it back; take rebuilds each entry as a string map and
 * clears the key. Both methods are synchronized so that an add's read-modify-write on one instance
 * can't interleave with a take.
 */
package br.com.calretec.event;

import android.content.Context;

import br.com.calretec.app.AppContext;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Events that could not be sent, kept until ClientEventWorker sends them.
 */
public class EventStore {

	private static final String PENDING = "pending_events";

	private final PreferenceAccess preferenceAccess;

	public EventStore(Context context, AppContext appContext, PreferenceAccess preferenceAccess,
			ConfigStore configStore, OFDErrorHandler errorHandler) {
		this.preferenceAccess = preferenceAccess;
	}

	public synchronized void add(Map<String, String> parameters) throws JSONException {
		JSONArray pending = pending();
		pending.put(new JSONObject(parameters));
		preferenceAccess.putString(PENDING, pending.toString());
	}

	/**
	 * Returns the kept events and forgets them.
	 */
	public synchronized List<Map<String, String>> take() throws JSONException {
		JSONArray pending = pending();
		List<Map<String, String>> events = new ArrayList<>();
		for (int i = 0; i < pending.length(); i++) {
			JSONObject event = pending.getJSONObject(i);
			Map<String, String> parameters = new HashMap<>();
			for (Iterator<String> names = event.keys(); names.hasNext(); ) {
				String name = names.next();
				parameters.put(name, event.getString(name));
			}
			events.add(parameters);
		}
		// Writing null clears the array, so the next pending() starts empty; events the caller
		// then fails to send are lost unless it adds them again.
		preferenceAccess.putString(PENDING, null);
		return events;
	}

	private JSONArray pending() throws JSONException {
		String stored = preferenceAccess.getString(PENDING);
		// When nothing is stored, either before the first add or after a take, the result is an
		// empty array, so take returns an empty list.
		return stored == null ? new JSONArray() : new JSONArray(stored);
	}
}
