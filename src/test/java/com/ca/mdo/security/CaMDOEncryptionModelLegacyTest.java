/*
 * Checks that CaMDOEncryptionModelLegacy's output decrypts back to the event's JSON using the
 * private half of a fresh RSA key pair. The constructor creates the pair and gives the model only
 * the public key, through MDOSecurityManagerModel. A small event comes back as RSA ciphertext in
 * "v". A large one comes back as an RSA-encrypted AES key in "k" plus AES ciphertext in "v", whose
 * first 16 bytes are the IV.
 */
package com.ca.mdo.security;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;

public class CaMDOEncryptionModelLegacyTest {

    private final KeyPair keys;
    private final CaMDOEncryptionModelLegacy model;

    public CaMDOEncryptionModelLegacyTest() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // The key length matches mKeySize below.
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        MDOSecurityManagerModel settings = new MDOSecurityManagerModel();
        settings.mSecureMode = true;
        settings.mEncryptionAlgorithm = "RSA";
        settings.mKeySize = 2048;
        settings.mEncryptionKey = keys.getPublic();
        model = new CaMDOEncryptionModelLegacy(settings);
    }

    private byte[] rsaDecrypt(String base64) throws Exception {
        // The padding must match the padding the model encrypts with, or doFinal throws.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return cipher.doFinal(Base64.decode(base64, Base64.DEFAULT));
    }

    private static CaMDOEncrypterDTO event(String data) throws Exception {
        CaMDOEncrypterDTO dto = new CaMDOEncrypterDTO();
        dto.setEventData(new JSONObject().put("data", data));
        dto.setType("evt");
        return dto;
    }

    @Test
    public void smallEventDecryptsWithThePrivateKey() throws Exception {
        CaMDOEncrypterDTO dto = event("login");
        // The expected text is taken before encrypt runs, so any change encrypt made to the event
        // data would show up.
        String plain = dto.getEventData().toString();

        JSONObject out = new JSONObject(model.encrypt(dto));

        assertEquals(plain, new String(rsaDecrypt(out.getString("v")), StandardCharsets.UTF_8));
    }

    @Test
    public void largeEventDecryptsWithTheAesKeyItCarries() throws Exception {
        // The JSON becomes 411 bytes, more than the 245 that one RSA-2048 block with PKCS#1 v1.5
        // padding can hold (256 minus 11), so this event must take the AES path.
        char[] big = new char[400];
        Arrays.fill(big, 'x');
        CaMDOEncrypterDTO dto = event(new String(big));
        String plain = dto.getEventData().toString();

        JSONObject out = new JSONObject(model.encrypt(dto));

        byte[] aesKey = rsaDecrypt(out.getString("k"));
        byte[] v = Base64.decode(out.getString("v"), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the first 16 bytes of v, one AES block.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(v, 0, 16));
        // The ciphertext is the remaining v.length minus 16 bytes.
        assertEquals(plain, new String(cipher.doFinal(v, 16, v.length - 16), StandardCharsets.UTF_8));
    }
}
