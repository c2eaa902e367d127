/*
 * Builds a new PreferenceAccess over the private "ofdhb" preferences file on each call.
 */
package br.com.calretec.store;

import android.content.Context;

public class PreferenceAccessProvider {

	public static PreferenceAccess get(Context context) {
		return new PreferenceAccess(context.getSharedPreferences("ofdhb", Context.MODE_PRIVATE));
	}
}
