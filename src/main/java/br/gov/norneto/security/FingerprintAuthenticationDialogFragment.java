/*
 * Shows a fingerprint dialog that listens while resumed and reports the outcome to a
 * FingerprintAuthListener. The caller sets the crypto object and the listener before the dialog is
 * shown. onCreateView builds a FingerprintUiHelper with this fragment as its callback; onResume
 * starts listening with the crypto object and onPause stops it. Success, error and cancel reach
 * the listener, and success and cancel also dismiss the dialog.
 */
package br.gov.norneto.security;

import android.app.DialogFragment;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.norneto.nelmobile.LayoutIds;
import br.gov.norneto.nelmobile.ViewIds;

import com.ca.android.app.CaMDOView;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements FingerprintHelper.Callback {

    private FingerprintManager.CryptoObject cryptoObject;

    private FingerprintUiHelper helper;
    
    private FingerprintAuthListener listener;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    
    public void setAuthListener(FingerprintAuthListener authListener) {
        this.listener = authListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the crypto object and the listener, which are set only
        // through setters, across configuration changes.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(LayoutIds.fingerprintDialog, container, false);
        // A touch outside does not close the dialog; the cancel button dismisses it and notifies
        // the listener.
        getDialog().setCanceledOnTouchOutside(false);
        Button cancelButton = (Button) v.findViewById(ViewIds.cancelButton);

        CaMDOView.setOnClickListener(cancelButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onCancel();
            }
        });

        helper = new FingerprintUiHelper(
                getActivity().getSystemService(FingerprintManager.class),
                (ImageView) v.findViewById(ViewIds.fingerprintIcon),
                (TextView) v.findViewById(ViewIds.fingerprintStatus),
                this);

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        helper.stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.startListening(cryptoObject);
    }
    
    @Override
    public void onErrorTimeout() {
        // Errors are passed on without dismissing the dialog; closing it is left to the listener.
        this.listener.onAuthError();
    }

    @Override
    public void onAuthSuccess() {
        // The listener runs before dismissal, so it gets the crypto object while the dialog is
        // still up.
        this.listener.onAuthSuccess(this.cryptoObject);
        if (this.getDialog() != null && this.getDialog().isShowing()) {
            this.dismiss();
        }
    }

    public interface FingerprintAuthListener {
        void onAuthSuccess(FingerprintManager.CryptoObject cryptoObject);
        void onAuthError();
        void onCancel();
    }

}
