/*
 * Wraps fingerprint authentication. startListening begins an authenticate call with a fresh
 * CancellationSignal and stopListening cancels it. Framework callbacks become messages, and
 * Callback calls are posted through the supplied view. Success and errors not caused by this
 * helper reach the Callback; help and failed attempts only show a message, a toast here.
 * decryptStoredKey runs an already initialised cipher from the caller over the Base64 token read
 * from SessionPrefs.
 */
package br.gov.norneto.security;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import br.gov.norneto.nelmobile.StringIds;
import br.gov.norneto.util.SessionPrefs;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class FingerprintHelper extends FingerprintManager.AuthenticationCallback { 

    private final FingerprintManager fingerprintManager;

    /**
     * Receives onAuthSuccess and onErrorTimeout through runnables posted to the view, so they run
     * on the view's thread.
     */
    protected final Callback callback;

    /**
     * Supplies the context for messages and the queue that success and error callbacks are posted
     * to.
     */
    private final View view;

    private CancellationSignal cancellationSignal;

    // Set when the listening was cancelled by this helper, so the resulting error is ignored
    private boolean selfCancelled;

    public FingerprintHelper(View fingerprintView, FingerprintManager fingerprintManager, Callback callback) {
        this.view = fingerprintView;
        this.fingerprintManager = fingerprintManager;
        this.callback = callback;
    }

    /**
     * Expects a cipher already initialised for decryption. Failures from doFinal or the UTF-8
     * conversion are rethrown unchecked, so callers get a RuntimeException rather than null.
     */
    public String decryptStoredKey(Cipher cipher) {
        byte[] sharedKey = null;
        try {
            String encryptedKey = SessionPrefs.getInstance(this.view.getContext()).getEncryptedToken();
            sharedKey = cipher.doFinal(Base64.decode(encryptedKey, Base64.DEFAULT));
            return new String(sharedKey, "UTF-8");
        } catch (IllegalBlockSizeException | BadPaddingException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean isFingerprintAvailable() {

        if (fingerprintManager == null) {
            return false;
        }

        // Needs both hardware and at least one enrolled fingerprint; otherwise startListening
        // returns without starting and no callback arrives.
        return this.fingerprintManager.isHardwareDetected()
                && this.fingerprintManager.hasEnrolledFingerprints();
    }

    protected void showMessage(CharSequence s) {
        Context context = view.getContext();
        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!this.isFingerprintAvailable()) {
            return;
        }
        cancellationSignal = new CancellationSignal();
        // Reset before authenticate so that errors from this new session are reported.
        selfCancelled = false;
        this.fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0 , this, null);
    }


    public void stopListening() {
        if (cancellationSignal != null) {
            // Set before cancel because cancelling makes the framework report an error, which
            // onAuthenticationError must then ignore.
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (!selfCancelled) {
            this.showMessage(errString);
            // The callback waits 1600 ms so the error message stays visible before the caller
            // reacts.
            this.view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onErrorTimeout();
                }
            }, 1600);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.showMessage(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onAuthSuccess();
            }
        });
    }

    @Override
    public void onAuthenticationFailed() {
        this.showMessage(this.view.getContext().getString(StringIds.fingerprintNotRecognized));
    }

    public interface Callback {

        void onErrorTimeout();

        void onAuthSuccess();
    }
}
