/*
 * Records when the user postponed the update dialog and reports whether a full day has passed
 * since, using a private preferences file.
 */
package br.gov.norneto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * "Later" on the update dialog silences it for a day.
 */
public abstract class UpdateReminder {

    private static final String PREFS = "UpdateReminder";
    private static final String KEY = "reminderTimestamp";
    private static final long INTERVAL = 24L * 60 * 60 * 1000;

    public static void saveReminderTimestamp(Context context) {
        prefs(context).edit().putLong(KEY, System.currentTimeMillis()).apply();
    }

    public static boolean shouldShowUpdateReminder(Context context) {
        // With nothing saved, the stored time reads as 0, so the check passes at once. If the time
        // was saved at T, the result is false at T plus 23 hours and true from T plus exactly 24
        // hours, because the test is >=.
        return System.currentTimeMillis() - prefs(context).getLong(KEY, 0L) >= INTERVAL;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
