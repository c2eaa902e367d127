package br.gov.norneto.util;

import android.app.Activity;
import android.app.AlertDialog;

public abstract class AlertUtils {

    /**
     * Shows the message in a dialog whose only button closes it.
     */
    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }
}
