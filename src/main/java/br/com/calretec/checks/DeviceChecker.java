/*
 * Reports whether any package on a fixed list of root and hooking apps is installed, by asking the
 * PackageManager for each name in turn.
 */
package br.com.calretec.checks;

import android.content.Context;
import android.content.pm.PackageManager;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;

/**
 * Scans the installed apps for root and hooking tools.
 */
public class DeviceChecker {

	private static final String[] RISKY_APPS = {"com.topjohnwu.magisk", "eu.chainfire.supersu",
			"de.robv.android.xposed.installer", "org.lsposed.manager", "com.saurik.substrate"};

	private final Context context;

	public DeviceChecker(Context context, OFDErrorHandler errorHandler) {
		this.context = context;
	}

	public boolean hasRiskyApps() {
		PackageManager packageManager = context.getPackageManager();
		for (String name : RISKY_APPS) {
			try {
				// getPackageInfo throws NameNotFoundException for an absent package, so reaching
				// the return means the package is installed, and the scan stops at the first hit.
				packageManager.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}
}
