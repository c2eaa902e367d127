/*
 * Shows fingerprint status as text in a TextView instead of toasts, starting with a hint, while
 * FingerprintHelper handles listening and callbacks. The icon view serves as the helper's view for
 * the context and for posting.
 */
package br.gov.norneto.security;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;
import android.widget.TextView;

import br.gov.norneto.nelmobile.StringIds;

public class FingerprintUiHelper extends FingerprintHelper {

    private final TextView messageView;

    public FingerprintUiHelper(FingerprintManager fingerprintManager,
            ImageView icon, TextView errorTextView, Callback callback) {

        super(icon, fingerprintManager, callback);
        this.messageView = errorTextView;

        showStringRes(StringIds.fingerprintHint);
    }

    @Override
    protected void showMessage(CharSequence s) {
        setMessage(s.toString());
    }

    protected void showStringRes(int stringId) {

        setMessage(messageView.getContext().getString(stringId));
    }

    protected void setMessage(String s) {
        messageView.setText(s);
    }

    @Override
    public void onAuthenticationFailed() {

        showStringRes(StringIds.fingerprintNotRecognized);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        setMessage(helpString.toString());
    }
}
