package br.com.calretec.event;

import android.content.Context;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.net.HttpResult;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts events to the endpoint's "event" path as JSON: the machine id and the event's parameters.
 */
public class EventSender {

	private final PreferenceAccess preferenceAccess;
	private final OFDErrorHandler errorHandler;

	public EventSender(Context context, OFDErrorHandler errorHandler) {
		this.preferenceAccess = PreferenceAccessProvider.get(context);
		this.errorHandler = errorHandler;
	}

	/**
	 * Blocks until the server answers; true when it took the event.
	 */
	public boolean send(Map<String, String> parameters) {
		try {
			JSONObject event = new JSONObject();
			event.put("machineId", preferenceAccess.getMachineId());
			event.put("parameters", new JSONObject(parameters));
			HashMap<String, String> headers = new HashMap<>();
			headers.put("Content-Type", "application/json");
			HttpResult result = new HttpClient2().post(preferenceAccess.getEndpoint() + "event",
					headers, event.toString());
			return result.getStatusCode() >= 200 && result.getStatusCode() < 300;
		} catch (Exception e) {
			errorHandler.report(e, "OFDHB:052");
			return false;
		}
	}
}
