/*
 * Holds one shared RSA encrypter that encrypts a single block with the given key, using PKCS#1
 * v1.5 padding, and returns it as Base64 without line breaks.
 */
package com.ca.mdo.security;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding, which takes 11 bytes of each block.
 */
public class RSAEncrypter implements Encrypter {
    private static final RSAEncrypter instance = new RSAEncrypter();

    public static RSAEncrypter getInstance() {
        return instance;
    }

    @Override
    public int getPaddingBytes() {
        // With a 2048-bit key a block is 256 bytes, so at most 256 - 11 = 245 bytes of data fit in
        // one encryptData call; doFinal encrypts one block only.
        return 11;
    }

    @Override
    public String encryptData(byte[] data, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }
}
