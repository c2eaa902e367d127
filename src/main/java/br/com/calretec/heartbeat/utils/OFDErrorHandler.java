package br.com.calretec.heartbeat.utils;

import android.util.Log;

import br.com.calretec.store.ConfigHolder;

/**
 * The SDK's error handler: components report their failures here with a code.
 */
public class OFDErrorHandler {

	public OFDErrorHandler(ConfigHolder holder) {
	}

	public void report(Exception e, String code) {
		Log.e("OFDHB", code, e);
	}
}
