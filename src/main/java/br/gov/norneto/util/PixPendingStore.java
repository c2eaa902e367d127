package br.gov.norneto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Pix data that the app was opened with (PIX_DATA) until the login screen takes it.
 */
public abstract class PixPendingStore {

    private static final String PREFS = "PixPending";
    private static final String KEY = "PIX_DATA";

    public static void savePendingData(Context context, String pixData) {
        prefs(context).edit().putString(KEY, pixData).apply();
    }

    /**
     * Returns the pending data once: it is removed as it is read. Null when there is none.
     */
    public static String consumePendingData(Context context) {
        SharedPreferences prefs = prefs(context);
        String pixData = prefs.getString(KEY, null);
        prefs.edit().remove(KEY).apply();
        return pixData;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
