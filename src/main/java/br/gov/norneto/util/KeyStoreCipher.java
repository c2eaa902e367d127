/*
 * Encrypts a string with an AES/CBC key kept in the Android keystore under one alias, and stores
 * the ciphertext and IV in SessionPrefs as Base64. createEncryptCipher generates the key anew and
 * returns a cipher ready to encrypt. That cipher is then passed to encryptAndSave, which writes
 * the token and the IV the cipher chose. Later, createDecryptCipher loads the same alias and the
 * saved IV to build the matching decrypt cipher. The key requires user authentication, so the
 * keystore allows these ciphers to work only once the user has authenticated.
 */
package br.gov.norneto.util;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * The fingerprint login's cipher: an AES key in the Android keystore, usable only after the user
 * authenticates. The session token it encrypts and its IV are kept in SessionPrefs, where
 * FingerprintHelper.decryptStoredKey reads them back.
 */
public class KeyStoreCipher {

    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * The single alias both create methods use. Generating a key under it replaces the old key, so
     * a token encrypted earlier can no longer be decrypted.
     */
    private static final String KEY_ALIAS = "fingerprintKey";
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private final Context context;

    public KeyStoreCipher(Context context) {
        this.context = context;
    }

    /**
     * Enrolls a new key, replacing the earlier one.
     */
    public Cipher createEncryptCipher() {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so the cipher picks a fresh random one; encryptAndSave reads it
            // back with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, keyGenerator.generateKey());
            return cipher;
        } catch (GeneralSecurityException e) {
            // Checked key and cipher errors are rethrown unchecked, so callers see
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws when no key or IV is stored, or the key was invalidated.
     */
    public Cipher createDecryptCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android keystore must be loaded, with a null parameter, before getKey can read
            // entries.
            keyStore.load(null);
            // getKey returns null when no key was ever generated under the alias; init then fails,
            // and the failure surfaces as IllegalStateException.
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            byte[] iv = Base64.decode(SessionPrefs.getInstance(context).getIvDecrypt(), Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void encryptAndSave(String value, Cipher cipher) throws GeneralSecurityException {
        // Expects the cipher returned by createEncryptCipher; doFinal finishes the encryption in
        // one step.
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        SessionPrefs prefs = SessionPrefs.getInstance(context);
        prefs.setEncryptedToken(Base64.encodeToString(encrypted, Base64.DEFAULT));
        // The IV is saved next to the token, with the same DEFAULT Base64 flags that
        // createDecryptCipher decodes with; CBC decryption cannot start without it.
        prefs.setIvDecrypt(Base64.encodeToString(cipher.getIV(), Base64.DEFAULT));
    }
}
