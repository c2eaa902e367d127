package com.ca.mdo;

import android.os.Build;

/**
 * Data about this device, as sent with the requests that the agent traces.
 */
public class AppDeviceData {
	/**
	 * The x-apm-bt header value: platform, OS version and model, in ASCII only.
	 */
	public static String getAPMHeaderAscii() {
		String value = "os=Android;osVersion=" + Build.VERSION.RELEASE + ";model=" + Build.MANUFACTURER + " " + Build.MODEL;
		return value.replaceAll("[^\\x20-\\x7e]", "?");
	}
}
