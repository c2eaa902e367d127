package br.com.calretec.util;

import android.content.Context;

/**
 * The application context for the SDK's parts that run without one handed in.
 */
public class ContextHolder {

	private static Context context;

	public static void init(Context context) {
		ContextHolder.context = context.getApplicationContext();
	}
}
