/*
 * Makes a fresh Monitor on each create call, so callers never share one.
 */
package br.com.calretec.monitor;

import android.content.Context;

public class MonitorFactory {

	public static Monitor create(Context context) {
		return new Monitor();
	}
}
