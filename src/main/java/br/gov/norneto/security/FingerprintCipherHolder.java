package br.gov.norneto.security;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Hands the fingerprint crypto object from the login screen to the web screen, which a Cipher
 * can't cross through an Intent.
 */
public class FingerprintCipherHolder {

    private static final FingerprintCipherHolder instance = new FingerprintCipherHolder();

    private FingerprintManager.CryptoObject cryptoObject;

    public static FingerprintCipherHolder getInstance() {
        return instance;
    }

    public FingerprintManager.CryptoObject getCryptoObject() {
        return cryptoObject;
    }

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }
}
