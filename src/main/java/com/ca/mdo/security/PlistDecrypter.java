/*
 * Decrypts a Base64 text, read from a file path or an input stream, using AES in CBC mode with
 * PKCS5 padding. The AES key is derived with PBKDF2 from fixed constants, and the IV is fixed too.
 * Each decryptFile overload reads the whole text through readFile and passes it to decrypt, which
 * derives the key through getRaw. The path overload returns null on any failure, while the stream
 * overload throws.
 */
package com.ca.mdo.security;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PlistDecrypter {

    // Properties for AES Algorithm
    static private final int pswdIterations = 10;
    /**
     * Length in bits, so PBKDF2 yields a 16-byte key, which selects AES-128.
     */
    static private final int keySize = 128;
    static private final String cypherInstance = "AES/CBC/PKCS5Padding";
    static private final String secretKeyInstance = "PBKDF2WithHmacSHA1";
    static private final String plainText = "camdo";
    static private final String AESSalt = "camdoSalt";
    /**
     * Its 16 characters give the 16-byte IV that CBC needs; any other length makes cipher.init
     * throw.
     */
    static private final String initializationVector = "8119745113154120";

    // Methods for decrypting data

    public static String decryptFile(String filePath) throws Exception{
        String strEncrypted = null;
        String strDecrypted = null;
        //READ FILE
        try {
            // A missing file, bad Base64 or a padding mismatch all end up in the catch below: the
            // trace is printed and null is returned.
            strEncrypted = PlistDecrypter.readFile(filePath);

            //DECRYPT STRING
            strDecrypted = PlistDecrypter.decrypt(strEncrypted); //pass encrypted string
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
        return strDecrypted;
    }

    private static String readFile(InputStream inputStream) throws Exception{
        StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                // A newline follows every line, including the last, so the text always ends with
                // '\n' unless the input is empty.
                text.append('\n');
            }

        }

        return text.toString();
    }
    /**
     * Exceptions reach the caller here; the stream is closed when the reader closes at the end of
     * readFile.
     */
    public static String decryptFile(InputStream inputStream) throws Exception{
        String strEncrypted = null;
        String strDecrypted = null;
        //READ FILE
        strEncrypted = PlistDecrypter.readFile(inputStream);

        //DECRYPT STRING
        strDecrypted = PlistDecrypter.decrypt(strEncrypted);

        return strDecrypted;
    }

    private static String readFile(String filePath) throws Exception {
        StringBuilder text = new StringBuilder();
        File file = new File(filePath);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

        }
        return text.toString();
    }

    public static String decrypt(String input) throws Exception {
        byte[] encrypted = Base64.decode(input, Base64.DEFAULT);
        // The key is derived again from the constants on every call; nothing is cached.
        SecretKey key = new SecretKeySpec((getRaw(plainText, AESSalt)), "AES");
        Cipher cipher = Cipher.getInstance(cypherInstance);
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(initializationVector.getBytes());
        cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        // Throws BadPaddingException when the key, IV or data don't match the encryption.
        byte[] decrypted = cipher.doFinal(encrypted);

        return new String(decrypted,"UTF-8");
    }

    private static byte[] getRaw(String plainText, String salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(secretKeyInstance);
            KeySpec spec = new PBEKeySpec(plainText.toCharArray(), salt.getBytes(), pswdIterations, keySize);
            return factory.generateSecret(spec).getEncoded();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // An empty key makes SecretKeySpec throw IllegalArgumentException in decrypt, so a
        // derivation failure still ends as an exception there.
        return new byte[0];
    }
}
