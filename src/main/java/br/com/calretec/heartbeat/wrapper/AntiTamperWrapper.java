package br.com.calretec.heartbeat.wrapper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

/**
 * Tamper check of the running app: made debuggable, or a debugger attached.
 */
public class AntiTamperWrapper {

	public boolean isTampered(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
				|| Debug.isDebuggerConnected();
	}
}
