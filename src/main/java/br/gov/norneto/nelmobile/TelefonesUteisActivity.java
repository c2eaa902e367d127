/*
 * Shows a list of service phone numbers and a map entry, all handled by one click listener. A
 * number button opens a confirmation dialog. On OK, the number is dialed with ACTION_CALL if
 * CALL_PHONE is granted; otherwise it waits in pendingNumber while the permission is requested,
 * and onRequestPermissionsGranted dials it later. The map button needs fine location, requested
 * the same way, then shows connectivity warnings and opens MapMainActivity. Refusals come back
 * from PermissionActivity's dialogs to afterNoPermissionGranted.
 */
package br.gov.norneto.nelmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.gov.norneto.util.ConnectivityChecker;

/**
 * Registers itself as the listener for every button in onCreate and tells the buttons apart by
 * view id.
 */
public class TelefonesUteisActivity extends PermissionActivity implements View.OnClickListener {

    /**
     * Set by confirmCall before the dialog opens, and read by onRequestPermissionsGranted once
     * CALL_PHONE is granted. onCreate does not restore it, so it starts null in a recreated
     * activity.
     */
    private String pendingNumber;

    /**
     * Created on first use by getServicesChecker; read it only through that getter, since the
     * field may still be null.
     */
    private ConnectivityChecker servicesChecker;

    private void openMap() {
        // The checks only show toasts; the map opens whatever they find.
        checkServicesAndWarn();

        Intent mapIntent = new Intent(this, MapMainActivity.class);
        startActivity(mapIntent);
    }

    /**
     * Example: GPS on with no connection and no Wi-Fi shows msg_no_connection and then
     * msg_no_wifi_or_mobile_data. GPS off with a connection shows only msg_gps_disabled. GPS off
     * with no connection skips the first pair and shows only the last toast, if Wi-Fi is also
     * down.
     */
    private void checkServicesAndWarn() {
        boolean gpsEnabled = getServicesChecker().isGpsEnabled();
        boolean connectionAvailable = getServicesChecker().isWifiOrMobileConnected();
        boolean connectWiFi = getServicesChecker().isWifiConnected();

        if (!gpsEnabled && connectionAvailable) {
            getServicesChecker().showToast(StringIds.msg_gps_disabled);
        } else if (gpsEnabled && !connectionAvailable) {
            getServicesChecker().showToast(StringIds.msg_no_connection);
        }

        if (!connectionAvailable && !connectWiFi) {
            getServicesChecker().showToast(StringIds.msg_no_wifi_or_mobile_data);
        }
    }

    /**
     * ORs the underline flag into the current paint flags so other flags survive. Each id must
     * exist in the current layout, so this runs after setContentView.
     */
    private void underlineLinks() {
        TextView phoneTextView = findViewById(ViewIds.txt_map);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_customer_consultation);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_customer_consultation_0800);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_sac_0800);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_credit_card_service);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_credit_card_service_0800);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_sac_credit_card_service);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_pcd_service);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);

        phoneTextView = findViewById(ViewIds.txt_ombudsman);
        phoneTextView.setPaintFlags(phoneTextView.getPaintFlags() |
                Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE, so callers check or request it
     * first. Inner spaces stay in the tel: URI, because callers trim only the ends.
     */
    private void dialNumber(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+number));
        startActivity(callIntent);
    }

    private void confirmCall(final String number) {
        // The number is stored before the dialog so that a later permission grant can still dial
        // it.
        this.pendingNumber = number;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.dialog_title_confirm_call);
        // The number fills the format placeholder in the confirm-call message.
        builder.setMessage(String.format(getResources().getString(StringIds.dialog_msg_confirm_call), number));
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        builder.setPositiveButton(StringIds.dialog_title_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dials at once if allowed; otherwise the request result reaches
                // onRequestPermissionsGranted, which dials pendingNumber.
                if (isCallPhonePermissionGranted()) {
                    dialNumber(number);
                } else {
                    requestCallPhonePermission();
                }
            }
        });
        builder.setNegativeButton(StringIds.dialog_msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private ConnectivityChecker getServicesChecker() {
        if (servicesChecker == null) servicesChecker = new ConnectivityChecker(this);
        return servicesChecker;
    }

    // ----- Overrides -----

    @Override
    protected void afterNoPermissionGranted(int requestCode) {
        // Only a refused call permission is reported; a refused location request ends silently.
        if (requestCode == CALL_PHONE_REQUEST) {
            Toast.makeText(this, getString(StringIds.msg_permission_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == ViewIds.btn_map) {
            // The map opens at once when location is already granted, else once the request is
            // granted (onRequestPermissionsGranted).
            if (isAccessFineLocationPermissionGranted()) {
                openMap();
            } else {
                requestAccessFineLocationPermission();
            }
        } else if (viewId == ViewIds.btn_customer_consultation) {
            confirmCall(ServicePhone.CUSTOMER_CONSULTATION.getNumber().trim());
        } else if (viewId == ViewIds.btn_customer_consultation_0800) {
            confirmCall(ServicePhone.CUSTOMER_CONSULTATION_0800.getNumber().trim());
        } else if (viewId == ViewIds.btn_sac_0800) {
            confirmCall(ServicePhone.SAC_0800.getNumber().trim());
        } else if (viewId == ViewIds.btn_credit_card_service) {
            confirmCall(ServicePhone.CREDIT_CARD_SERVICE.getNumber().trim());
        } else if (viewId == ViewIds.btn_credit_card_service_0800) {
            confirmCall(ServicePhone.CREDIT_CARD_SERVICE_0800.getNumber().trim());
        } else if (viewId == ViewIds.btn_sac_credit_card_service) {
            confirmCall(ServicePhone.SAC_CREDIT_CARD_SERVICE.getNumber().trim());
        } else if (viewId == ViewIds.btn_pcd_service) {
            confirmCall(ServicePhone.PCD_SERVICE.getNumber().trim());
        } else { // ViewIds.btn_ombudsman
            // Any id not matched above lands here, so a new button wired to this listener without
            // its own branch would dial the OMBUDSMAN number.
            confirmCall(ServicePhone.OMBUDSMAN.getNumber().trim());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below and before underlineLinks.
        setContentView(LayoutIds.activity_telefones_uteis);

        findViewById(ViewIds.btn_map).setOnClickListener(this);
        findViewById(ViewIds.btn_customer_consultation).setOnClickListener(this);
        findViewById(ViewIds.btn_customer_consultation_0800).setOnClickListener(this);
        findViewById(ViewIds.btn_sac_0800).setOnClickListener(this);
        findViewById(ViewIds.btn_credit_card_service).setOnClickListener(this);
        findViewById(ViewIds.btn_credit_card_service_0800).setOnClickListener(this);
        findViewById(ViewIds.btn_sac_credit_card_service).setOnClickListener(this);
        findViewById(ViewIds.btn_pcd_service).setOnClickListener(this);
        findViewById(ViewIds.btn_ombudsman).setOnClickListener(this);

        underlineLinks();
    }

    @Override
    protected void onRequestPermissionsGranted(int requestCode) {
        // CALL_PHONE_REQUEST and ACCESS_FINE_LOCATION_REQUEST are the only codes this screen
        // requests itself; any other granted code shows the not-granted toast.
        if (requestCode == CALL_PHONE_REQUEST) {
            dialNumber(this.pendingNumber);
        } else if (requestCode == ACCESS_FINE_LOCATION_REQUEST) {
            openMap();
        } else {
            Toast.makeText(this, getString(StringIds.msg_permission_not_granted), Toast.LENGTH_LONG).show();
        }
    }

    // ----- Buttons -----

    public void onBtnVoltarClick(View view) {
        onBackPressed();
    }
}
