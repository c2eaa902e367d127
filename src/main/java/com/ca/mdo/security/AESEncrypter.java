/*
 * Holds one shared instance that generates 256-bit AES keys and encrypts byte arrays. encryptData
 * draws a new random IV on each call, encrypts with the given key, and puts the IV in front of the
 * cipher text before Base64 encoding without line breaks. A reader must take the first 16 decoded
 * bytes as the IV.
 */
package com.ca.mdo.security;

import android.util.Base64;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES-256 in CBC mode with PKCS#5 padding; the output is Base64 of a fresh 16-byte IV followed by
 * the cipher text.
 */
public class AESEncrypter {
    private static final AESEncrypter instance = new AESEncrypter();

    public static AESEncrypter getInstance() {
        return instance;
    }

    public SecretKey generateSymmetricKey() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            return generator.generateKey();
        } catch (NoSuchAlgorithmException e) {
            // A missing AES provider becomes an unchecked exception, so callers of
            // generateSymmetricKey handle no checked exception.
            throw new IllegalStateException(e);
        }
    }

    public String encryptData(byte[] data, Key key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        // The output is 16 bytes plus the padded length; for example, 20 bytes of data pad to 32,
        // giving 48 bytes before Base64.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }
}
