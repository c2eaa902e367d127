/*
 * Writes SDK messages to the Android log at info or error level, all under the CAMDO tag.
 */
package com.ca.mdo;

import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class CALog {
	public static final String TAG = "CAMDO";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
