package br.com.calretec.util;

import android.content.Context;

/**
 * HTTP client whose requests are monitored. Only constructed in this build: nothing calls it yet.
 */
public class MonitoredHttpClient {

	public MonitoredHttpClient(Context context) {
	}
}
