/*
 * Checks the two refusal steps for every request code. A first denial while a rationale should be
 * shown opens an explanation dialog, whose positive button asks again with the same code and
 * permission. A second denial, with no rationale, opens a settings dialog that leads to the app's
 * details screen, except for the heartbeat code, which shows none. One activity serves all eight
 * codes, and latestDialog clears the shadow after each read, so each step sees only its own
 * dialog.
 */
package br.gov.norneto.nelmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** PermissionActivity's refusal dialogs, through its subclass TelefonesUteisActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    /**
     * JUnit creates a new instance for each test method, so this activity is built once per test
     * and shared by every code in the loop.
     */
    private final TelefonesUteisActivity activity = Robolectric.buildActivity(TelefonesUteisActivity.class).setup().get();

    /**
     * Resetting after the read makes the next call return null when no new dialog was shown; the
     * heartbeat row's assertNull depends on this.
     */
    private AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    /**
     * AlertDialog passes button clicks through a handler message, so the main looper is idled to
     * run the click's action.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachCodeExplainsItsPermissionAndThenPointsToTheSettings() {
        // code, permission, rationale text, settings text (none: no settings dialog)
        Object[][] codes = {
                {PermissionActivity.CALL_PHONE_REQUEST, Manifest.permission.CALL_PHONE, StringIds.rationale_call_phone, StringIds.settings_call_phone},
                {PermissionActivity.ACCESS_FINE_LOCATION_REQUEST, Manifest.permission.ACCESS_FINE_LOCATION, StringIds.rationale_access_fine_location, StringIds.settings_access_fine_location},
                {PermissionActivity.CAMERA_REQUEST, Manifest.permission.CAMERA, StringIds.rationale_camera, StringIds.settings_camera},
                {PermissionActivity.WRITE_EXTERNAL_STORAGE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE, StringIds.rationale_write_external_storage, StringIds.settings_write_external_storage},
                {PermissionActivity.CAMERA_BATER_FOTO_REQUEST, Manifest.permission.CAMERA, StringIds.rationale_camera_take_photo, StringIds.settings_camera_take_photo},
                {PermissionActivity.CAMERA_PX_QRCODE_SCANNER_REQUEST, Manifest.permission.CAMERA, StringIds.rationale_pix_qrcode_scanner, StringIds.settings_pix_qrcode_scanner},
                {PermissionActivity.CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST, Manifest.permission.CAMERA, StringIds.rationale_pix_qrcode_scanner, StringIds.rationale_pix_qrcode_scanner},
                {PermissionActivity.HEARTBEAT_PERMISSIONS_REQUEST, Manifest.permission.READ_PHONE_STATE, StringIds.rationale_heartbeat, null},
        };
        // Each row holds code, permission, rationale text and settings text; a null settings text
        // means no settings dialog is expected.
        for (Object[] code : codes) {
            int requestCode = (Integer) code[0];
            String permission = (String) code[1];

            // With a rationale to show, the first denial must lead to the explanation dialog.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            activity.onRequestPermissionsResult(requestCode, new String[] {permission}, new int[] {PackageManager.PERMISSION_DENIED});
            AlertDialog rationale = latestDialog();
            assertEquals(activity.getString((Integer) code[2]), shadowOf(rationale).getMessage().toString());
            press(rationale, AlertDialog.BUTTON_POSITIVE);
            // The new request is recorded as a startActivityForResult carrying the request code
            // and, in the standard extra, the permission names.
            ShadowActivity.IntentForResult again = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(requestCode, again.requestCode);
            assertEquals(permission, again.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

            // Refused again, with "don't ask again".
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
            // Answers the recorded request as denied, now with no rationale, which leads to the
            // settings dialog.
            TelefonesUteisActivityTest.answer(shadowOf(activity), again.intent, PackageManager.PERMISSION_DENIED);
            AlertDialog settings = latestDialog();
            if (code[3] == null) {
                assertNull(settings);
                continue;
            }
            assertEquals(activity.getString((Integer) code[3]), shadowOf(settings).getMessage().toString());
            press(settings, AlertDialog.BUTTON_POSITIVE);
            // The positive button opens the application details settings for this package, through
            // a package: URI.
            Intent appSettings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
            assertEquals("package:" + activity.getPackageName(), appSettings.getData().toString());
        }
    }
}
