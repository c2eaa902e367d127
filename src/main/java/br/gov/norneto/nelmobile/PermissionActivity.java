/*
 * Runs runtime permission checks, requests and follow-up dialogs for the activities that extend
 * it. A subclass starts a request through one of the request methods, each pairing a permission
 * with a fixed request code. When every result is granted, onRequestPermissionsResult calls
 * onRequestPermissionsGranted; otherwise it routes to a rationale dialog that can ask again or a
 * settings dialog that can open the app's system settings. When the user declines, both dialogs
 * end in afterNoPermissionGranted with the same code. The heartbeat flow asks for every missing
 * permission in one batch and falls back to the notification-permission screen when nothing is
 * missing.
 */
package br.gov.norneto.nelmobile;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.calretec.heartbeat.Heartbeat;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity que trata das solicitações de permissões
 * Toda Activity que necessite verificar permissões
 * deve estender esta classe
 *
 * */
public abstract class PermissionActivity extends AppCompatActivity {

    /**
     * Request codes passed to the permission request and echoed back in
     * onRequestPermissionsResult; the dialogs and subclasses switch on them, so each value must
     * stay distinct.
     */
    public static final int READ_PHONE_STATE_REQUEST = 10;
    public static final int CALL_PHONE_REQUEST = 11;
    public static final int CAMERA_REQUEST = 12;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST = 13;
    public static final int ACCESS_FINE_LOCATION_REQUEST = 14;
    public static final int CAMERA_BATER_FOTO_REQUEST = 15;
    public static final int FINGERPRINT_REQUEST = 16;
    public static final int READ_EXTERNAL_STORAGE_REQUEST = 17;
    public static final int HEARTBEAT_PERMISSIONS_REQUEST = 18;
    public static final int CAMERA_PX_QRCODE_SCANNER_REQUEST = 19;
    public static final int CAMERA_BIOMETRIA_REQUEST = 20;
    public static final int CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST = 21;
    public static final int POST_NOTIFICATIONS = 22;

    //Controle das mensagens exibidas ao usuário
    private void showRationaleDialog(String permission, final int requestCode) {
        // Picks the message by request code. Codes with no case, such as FINGERPRINT_REQUEST or
        // CAMERA_BIOMETRIA_REQUEST, keep the empty string, and the dialog is still shown;
        // showSettingsDialog handles an empty message differently.
        String message = "";

        switch (requestCode) {
            case HEARTBEAT_PERMISSIONS_REQUEST:
                message = getString(StringIds.rationale_heartbeat);
                break;
            case READ_PHONE_STATE_REQUEST:
                message = getString(StringIds.rationale_read_phone_state);
                break;
            case CALL_PHONE_REQUEST:
                message = getString(StringIds.rationale_call_phone);
                break;
            case CAMERA_REQUEST:
                message = getString(StringIds.rationale_camera);
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST:
                message = getString(StringIds.rationale_write_external_storage);
                break;
            case ACCESS_FINE_LOCATION_REQUEST:
                message = getString(StringIds.rationale_access_fine_location);
                break;
            case CAMERA_BATER_FOTO_REQUEST:
                message = getString(StringIds.rationale_camera_take_photo);
                break;
            case CAMERA_PX_QRCODE_SCANNER_REQUEST:
                message = getString(StringIds.rationale_pix_qrcode_scanner);
                break;
            case CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST:
                message = getString(StringIds.rationale_pix_qrcode_scanner);
                break;
        }
        // The positive-button listener below captures this copy to re-request the permission.
        final String finalPermission = permission;
        new AlertDialog.Builder(this)
                .setTitle(StringIds.permission_dialog_title)
                .setMessage(message)
                .setNegativeButton(getString(StringIds.permission_dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining ends the flow in the subclass callback with the same request
                        // code.
                        afterNoPermissionGranted(requestCode);
                    }
                })
                .setPositiveButton(getString(StringIds.permission_dialog_allow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The heartbeat code re-runs solicitarPermissoesHeartbeat, which
                        // recomputes the whole missing set. Any other code re-requests only the
                        // single permission passed in.
                        if(requestCode == HEARTBEAT_PERMISSIONS_REQUEST){
                            dialog.dismiss();
                            solicitarPermissoesHeartbeat();
                        } else {
                            dialog.dismiss();
                            requestPermission(finalPermission, requestCode);
                        }
                    }
                }).create().show();
    }

    private void showSettingsDialog(final int requestCode) {
        // Uses the same code-to-message mapping as the rationale dialog, but with settings texts.
        // READ_PHONE_STATE_REQUEST is set to empty on purpose, and codes without a case,
        // HEARTBEAT_PERMISSIONS_REQUEST among them, stay empty too.
        String message = "";

        switch (requestCode) {
            case READ_PHONE_STATE_REQUEST:
                message = "";
                break;
            case CALL_PHONE_REQUEST:
                message = getString(StringIds.settings_call_phone);
                break;
            case CAMERA_REQUEST:
                message = getString(StringIds.settings_camera);
                break;
            case WRITE_EXTERNAL_STORAGE_REQUEST:
                message = getString(StringIds.settings_write_external_storage);
                break;
            case ACCESS_FINE_LOCATION_REQUEST:
                message = getString(StringIds.settings_access_fine_location);
                break;
            case CAMERA_BATER_FOTO_REQUEST:
                message = getString(StringIds.settings_camera_take_photo);
                break;
            case CAMERA_PX_QRCODE_SCANNER_REQUEST:
                message = getString(StringIds.settings_pix_qrcode_scanner);
                break;
            case CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST:
                message = getString(StringIds.rationale_pix_qrcode_scanner);
                break;
        }
        // Example: a denied READ_PHONE_STATE_REQUEST (10) arrives here with an empty message and
        // goes straight to afterNoPermissionGranted(10).
        if("".equals(message)){
            //Não exibe o dialog caso não exista mensagem
            afterNoPermissionGranted(requestCode);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(StringIds.permission_dialog_title)
                .setMessage(message)
                .setNegativeButton(getString(StringIds.permission_dialog_negative), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        afterNoPermissionGranted(requestCode);
                    }
                })
                .setPositiveButton(getString(StringIds.permission_dialog_open_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system details screen for this app's package. This class fires
                        // neither callback afterwards, so the new grant state is seen only by a
                        // later check.
                        if(requestCode != HEARTBEAT_PERMISSIONS_REQUEST) {
                            dialog.dismiss();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                }).create().show();
    }

    /**
     * One permission that still allows a rationale is enough to pick the rationale dialog. The
     * settings dialog appears only when shouldShowRequestPermissionRationale is false for every
     * permission, as when further prompts are blocked.
     */
    private void handleDeniedPermissions(int requestCode, String[] permissions) {
        boolean showRationale = false;
        for(String permission: permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showRationale = true;
            }
        }

        if(showRationale) {
            // Only the first permission of the request is passed on. This covers the
            // single-permission requests, and the heartbeat code ignores it.
            showRationaleDialog(permissions[0], requestCode);
        } else {
            showSettingsDialog(requestCode);
        }
    }

    /**
     * Every single-permission request in this class goes through ActivityCompat here, and the
     * answer returns to onRequestPermissionsResult under the same code.
     */
    private void requestPermission(String permission, Integer requestCode) {
        ActivityCompat.requestPermissions(this, new String[] { permission }, requestCode);
    }

    /**
     * Counts granted entries and compares the count with the length; for example, {GRANTED,
     * DENIED} gives 1 of 2, so false. An empty array would give true, but
     * onRequestPermissionsResult returns before calling this.
     */
    private Boolean allGranted(int[] grantResults) {
        int granted = 0;
        for(int result : grantResults) {
            if(result == PackageManager.PERMISSION_GRANTED) granted++;
        }
        return granted == grantResults.length;
    }

    /**
     * Reads the current grant state without prompting the user; each verification below ends here
     * unless an SDK check returns first.
     */
    private Boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private Boolean isNotificationPermissionGranted() {
        // Below API 33 the permission does not exist, and apps may notify without asking.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return isPermissionGranted(Manifest.permission.POST_NOTIFICATIONS);
    }

    // ----- Abstract -----

    protected abstract void afterNoPermissionGranted(int requestCode);

    /**
     * Called only when every result for requestCode is granted. afterNoPermissionGranted is its
     * counterpart, called when the user declines a dialog or the settings dialog has no message.
     */
    protected abstract void onRequestPermissionsGranted(int requestCode);

    // ----- Verifications -----

    public Boolean isAccessCoarseLocationPermissionGranted() {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public Boolean isAccessFineLocationPermissionGranted() {
        return isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public Boolean isBluetoothPermissionGranted() {
        return isPermissionGranted(Manifest.permission.BLUETOOTH);
    }

    public Boolean isCallPhonePermissionGranted() {
        return isPermissionGranted(Manifest.permission.CALL_PHONE);
    }

    public Boolean isCameraPermissionGranted() {
        return isPermissionGranted(Manifest.permission.CAMERA);
    }

    @RequiresApi
    public Boolean isFingerPrintPermissionGranted() {
        return isPermissionGranted(Manifest.permission.USE_FINGERPRINT);
    }

    public Boolean isGetAccountsPermissionGranted() {
        return isPermissionGranted(Manifest.permission.GET_ACCOUNTS);
    }

    public Boolean isReadContactsPermissionGranted() {
        return isPermissionGranted(Manifest.permission.READ_CONTACTS);
    }

    /**
     * From API 29 (Q) on, this reports granted without checking, so the heartbeat batch leaves out
     * READ_EXTERNAL_STORAGE there. isWriteExternalStoragePermissionGranted follows the same rule.
     */
    public Boolean isReadExternalStoragePermissionGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public Boolean isReadPhoneStatePermissionGranted() {
        return isPermissionGranted(Manifest.permission.READ_PHONE_STATE);
    }

    public Boolean isWriteExternalStoragePermissionGranted() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true;
        return isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ----- Overrides -----

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result, as when the request is interrupted, triggers neither callback.
        if (grantResults.length < 1) return;

        // One denied result among several is enough to take the denial path.
        if (allGranted(grantResults)) {
            onRequestPermissionsGranted(requestCode);
        } else {
            handleDeniedPermissions(requestCode, permissions);
        }
    }

    // ----- Requests ----

    public void requestAccessFineLocationPermission() {
        // Each request method ties one permission to its own code so the callbacks can tell which
        // feature asked; CAMERA alone is requested under five different codes.
        requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, ACCESS_FINE_LOCATION_REQUEST);
    }

    public void requestCallPhonePermission() {
        requestPermission(Manifest.permission.CALL_PHONE, CALL_PHONE_REQUEST);
    }

    public void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA, CAMERA_REQUEST);
    }

    public void requestCameraPermissionToBiometry() {
        requestPermission(Manifest.permission.CAMERA, CAMERA_BIOMETRIA_REQUEST);
    }
    public void requestCameraPermissionToPixQrCodeScanner() {
        requestPermission(Manifest.permission.CAMERA, CAMERA_PX_QRCODE_SCANNER_REQUEST);
    }

    public void requestCameraPermissionToPixQrCodeScannerModernizacao() {
        requestPermission(Manifest.permission.CAMERA, CAMERA_PX_QRCODE_SCANNER_MODERNIZACAO_REQUEST);
    }

    public void requestCameraPermissionToTakePhoto() {
        requestPermission(Manifest.permission.CAMERA, CAMERA_BATER_FOTO_REQUEST);
    }

    @RequiresApi
    public void requestFingerPrintPermission() {
        requestPermission(Manifest.permission.USE_FINGERPRINT, FINGERPRINT_REQUEST);
    }

    public void requestNotificationPermission(Context context) {
        // Makes no runtime permission call. Any exception while reading preferences or starting
        // the screen is logged and swallowed, so the caller never sees a failure.
        try {
            SharedPreferences prefs = this.getSharedPreferences(
                    getString(StringIds.preferences_file_name),
                    Context.MODE_PRIVATE);
            // A missing key counts as accepted, because the default is true.
            final boolean acceptedTerms = prefs.getBoolean(getString(StringIds.pref_key_accepted_terms), true);

            // The context argument is used for the service check and the intent, while this
            // activity starts the screen.
            if (!Heartbeat.isNotificationServiceEnabled(context) && acceptedTerms) {
                //Padrão de notificações não ativas
                Intent intent = new Intent(context, SolicitaPermissaoActivity.class);
                intent.putExtra("TIPO", "NOTIFICACAO");
                this.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("bankapp", "Exceção ao solicitar a permissão de notificação - exceção:", e);
        }
    }

    public void requestReadPhoneStatePermission() {
        requestPermission(Manifest.permission.READ_PHONE_STATE, READ_PHONE_STATE_REQUEST);
    }

    public void requestWriteExternalStoragePermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST);
    }

    /**
     * Collects each listed permission not yet granted and asks for all of them in one call under
     * HEARTBEAT_PERMISSIONS_REQUEST; the answer reaches the subclass through the usual callbacks.
     * When nothing is missing, it moves on to requestNotificationPermission instead.
     */
    @RequiresApi
    protected void solicitarPermissoesHeartbeat() {

        List<String> permissionsToRequest = new ArrayList<>();

        if(!isReadPhoneStatePermissionGranted())
            permissionsToRequest.add(Manifest.permission.READ_PHONE_STATE);
        if(!isAccessCoarseLocationPermissionGranted())
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if(!isAccessFineLocationPermissionGranted())
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if(!isReadExternalStoragePermissionGranted())
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if(!isGetAccountsPermissionGranted())
            permissionsToRequest.add(Manifest.permission.GET_ACCOUNTS);
        if(!isReadContactsPermissionGranted())
            permissionsToRequest.add(Manifest.permission.READ_CONTACTS);
        if(!isBluetoothPermissionGranted())
            permissionsToRequest.add(Manifest.permission.BLUETOOTH);
        // POST_NOTIFICATIONS is added only on API 33 and above, since
        // isNotificationPermissionGranted reports true below that.
        if(!isNotificationPermissionGranted())
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);

        if(!isWriteExternalStoragePermissionGranted())
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Example: on API 30 with only READ_PHONE_STATE and ACCESS_COARSE_LOCATION missing, the
        // array holds those two entries, in the order of the checks above.
        String[] permissionsArray = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);
        if(permissionsToRequest.size() > 0){
            // Calls the activity's own requestPermissions rather than ActivityCompat, unlike
            // requestPermission.
            requestPermissions(permissionsArray, HEARTBEAT_PERMISSIONS_REQUEST);
        } else {
            requestNotificationPermission(this.getApplicationContext());
        }
    }
}
