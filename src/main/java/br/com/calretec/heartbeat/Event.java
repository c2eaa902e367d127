package br.com.calretec.heartbeat;

import android.content.Context;

import br.com.calretec.app.ContextProvider;
import br.com.calretec.event.EventSender;
import br.com.calretec.event.EventStore;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.monitor.MonitorFactory;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;
import br.com.calretec.util.CryptoHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An app event with its parameters, sent to the endpoint given to Heartbeat.start. An event the
 * server doesn't take is kept for ClientEventWorker.
 */
public class Event {

	private final EventSender sender;
	private final EventStore store;
	private final OFDErrorHandler errorHandler;
	private final Map<String, String> parameters = new LinkedHashMap<>();

	public Event(Context context) {
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		errorHandler = new OFDErrorHandler(preferenceAccess);
		sender = new EventSender(context, errorHandler);
		store = new EventStore(context, ContextProvider.get(), preferenceAccess,
				new ConfigStore(context, new MidCryptImpl(), MonitorFactory.create(context),
						new CryptoHelper(), errorHandler), errorHandler);
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	/**
	 * Sends on a background thread, so it may be called from the main thread.
	 */
	public void sendEvent() {
		new Thread(() -> {
			try {
				if (!sender.send(parameters)) {
					store.add(parameters);
				}
			} catch (Exception e) {
				errorHandler.report(e, "OFDHB:053");
			}
		}).start();
	}
}
