package com.ca.mdo;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences, on the application context that SDK.initializePhase1 sets.
 */
public class Util {
	private static final String PREFERENCES = "CAMDOPreferences";

	static Context context;

	public static SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferences().edit();
	}
}
