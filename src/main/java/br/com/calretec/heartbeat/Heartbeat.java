package br.com.calretec.heartbeat;

import android.content.Context;
import android.provider.Settings;

import br.com.calretec.startup.StartupManager;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.store.PreferenceAccessProvider;

/**
 * The device SDK's entry point.
 */
public class Heartbeat {

	/** getInfo: this install's machine id. */
	public static final int MACHINE_ID = 8001;
	/** getInfo: "true" when a device check found root, Frida, tampering, hooking or risky apps. */
	public static final int BLOCKED = 8004;

	/**
	 * Runs the checks, syncs with the server at endpoint (a base URL ending in "/") and schedules
	 * the periodic jobs; callback hears the end on the main thread.
	 */
	public static void start(Context context, String endpoint, StartCallback callback) {
		PreferenceAccessProvider.get(context).putString(PreferenceAccess.ENDPOINT, endpoint);
		new StartupManager(context, callback).onStart();
	}

	/**
	 * Never null: "" for a code it doesn't know.
	 */
	public static String getInfo(Context context, int code) {
		PreferenceAccess preferenceAccess = PreferenceAccessProvider.get(context);
		switch (code) {
			case MACHINE_ID:
				return preferenceAccess.getMachineId();
			case BLOCKED:
				return String.valueOf("true".equals(preferenceAccess.getString(PreferenceAccess.BLOCKED))
						|| "true".equals(preferenceAccess.getString(PreferenceAccess.RISKY_APPS)));
			default:
				return "";
		}
	}

	/**
	 * The sync id of the server's last answer to a beat; "" before the first.
	 */
	public static String getSyncID(Context context) {
		String syncId = PreferenceAccessProvider.get(context).getString(PreferenceAccess.SYNC_ID);
		return syncId == null ? "" : syncId;
	}

	/**
	 * Whether the user has given this app's notification listener access to notifications.
	 */
	public static boolean isNotificationServiceEnabled(Context context) {
		String listeners = Settings.Secure.getString(context.getContentResolver(),
				"enabled_notification_listeners");
		return listeners != null && listeners.contains(context.getPackageName());
	}
}
