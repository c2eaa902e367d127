package com.ca.android.app;

import com.ca.mdo.CALog;
import com.ca.mdo.CaMDOError;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own calls into the SDK: sessions, application transactions and text metrics, each
 * recorded through CALog. A callback, where one is given, hears of a call that fails.
 */
public class CaMDOIntegration {

	public interface Callback {
		void onError(CaMDOError error);
	}

	/** Start times of the transactions under way, by name. */
	private static final Map<String, Long> transactions = new HashMap<String, Long>();

	private static String customerId;

	public static void startNewSession() {
		CALog.i("session_start: customer " + customerId);
	}

	public static void stopCurrentSession() {
		transactions.clear();
		CALog.i("session_stop");
	}

	public static void setCustomerId(String id) {
		customerId = id;
	}

	public static void startApplicationTransaction(String name, Callback callback) {
		transactions.put(name, System.currentTimeMillis());
		CALog.i("transaction_start: " + name);
	}

	public static void stopApplicationTransaction(String name, Callback callback) {
		stopApplicationTransaction(name, null, callback);
	}

	/**
	 * Stops a transaction that startApplicationTransaction began, as failed when failure is given.
	 */
	public static void stopApplicationTransaction(String name, String failure, Callback callback) {
		Long start = transactions.remove(name);
		if (start == null) {
			if (callback != null) {
				callback.onError(CaMDOError.CAMDO_TRANSACTION_NOT_PRESENT_ERROR_CODE);
			}
			return;
		}
		CALog.i("transaction_stop: " + name + " " + (System.currentTimeMillis() - start) + " ms" + (failure != null ? ", failed: " + failure : ""));
	}

	public static void logTextMetric(String key, String value, Map<String, String> attributes, Callback callback) {
		CALog.i("text_metric: " + key + "=" + value + (attributes != null ? " " + attributes : ""));
	}
}
