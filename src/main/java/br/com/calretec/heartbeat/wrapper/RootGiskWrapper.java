package br.com.calretec.heartbeat.wrapper;

import java.io.File;

/**
 * Root check of this device: an su binary on the system's paths.
 */
public class RootGiskWrapper {

	private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sbin/su", "/vendor/bin/su", "/su/bin/su", "/data/local/xbin/su", "/data/local/bin/su"};

	public boolean isRooted() {
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
}
