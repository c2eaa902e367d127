/*
 * Encrypts and decrypts text with AES/CBC and PKCS5 padding. The key and IV are either text
 * supplied by the caller or an AES key and IV that are themselves RSA-encrypted and kept in
 * preferences, with a copy in an internal file. On first use, ensureKeysExist creates RSA pairs in
 * the Android KeyStore and generates 16 random bytes each for the key and the IV. It encrypts them
 * with the keyAlias public key and stores them as Base64. encryptStored and decryptStored call
 * ensureKeysExist first, read both values back, RSA-decrypt them with the keyAlias private key and
 * pass the results to the static AES methods.
 */
package br.gov.norneto.security;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;
import android.util.Log;

import br.gov.norneto.util.FileStorage;
import br.gov.norneto.util.SessionPrefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public class CryptoHelper {
    
    /**
     * Provider name of the platform keystore, where generated key pairs are kept and later fetched
     * by alias.
     */
    private final String keyStoreProvider = "AndroidKeyStore";
    
    /**
     * Alias of the RSA pair that both rsaEncryptBase64 and rsaDecryptBase64 use, and also the
     * storage name of the encrypted AES key.
     */
    private final String keyAliasName = "keyAlias";
    
    /**
     * Alias of a second RSA pair created by ensureKeysExist, and also the storage name of the
     * encrypted IV.
     */
    private final String ivAliasName = "ivAlias";

    private Context context;
    
    private KeyStore keyStore; 

    /**
     * Package-private, so classes in this package such as DeviceIdStore create it; the context
     * feeds the key pair spec and the preference and file storage.
     */
    CryptoHelper(Context context) {
        this.context = context;
    }
    
    /**
     * Returns null for null or blank input and when decryption throws a security or IO exception.
     * toKeyBytes cuts or zero-pads the key and IV text to 16 bytes each, so this is AES-128.
     */
    public static String decryptAes(String textoEncriptado, String chave, String iv) {

        String textoDecriptado;

        if (textoEncriptado == null || textoEncriptado.trim().equals("")) {

            return null;
        }

        try {

            byte[] textoDecriptadoBytes = Base64.decode(textoEncriptado,
                    Base64.DEFAULT);

            byte[] key = CryptoHelper.toKeyBytes(chave);
            byte[] ivBytes = CryptoHelper.toKeyBytes(iv);

            textoDecriptadoBytes = CryptoHelper.decryptBytesAes(
                    textoDecriptadoBytes, key, ivBytes);
            // UTF-8 matches the encoding in encryptAes, so a round trip with the same key and IV
            // text returns the original string.
            textoDecriptado = new String(textoDecriptadoBytes, "UTF-8");

        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
            return null;
        }

        return textoDecriptado;
    }

    /**
     * A wrong key or IV normally fails the padding check in doFinal with BadPaddingException,
     * which decryptAes turns into null.
     */
    private static byte[] decryptBytesAes(byte[] textoBytes, byte[] chave, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(chave, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(textoBytes);
    }

    /**
     * Uses the private key of the alias entry and reads the plaintext one byte at a time,
     * collecting it in a list because its length is known only when the stream ends.
     */
    private byte[] rsaDecrypt(byte[] buffer, KeyStore keyStore, String alias)
            throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                alias, null);
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
        CipherInputStream cipherInputStream = new CipherInputStream(
                new ByteArrayInputStream(buffer), cipher);
        ArrayList<Byte> values = new ArrayList<Byte>();
        int nextByte;
        while ((nextByte = cipherInputStream.read()) != -1) {
            values.add((byte) nextByte);
        }

        byte[] bytes = new byte[values.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = values.get(i).byteValue();
        }
        return bytes;
    }

    /**
     * Returns Base64 of the ciphertext, or null. Catching RuntimeException also turns a null text,
     * key or IV into null, since each throws in getBytes. Example: a 5-byte text pads to one
     * 16-byte block, whose Base64 form is 24 characters.
     */
    public static String encryptAes(String textoDecriptado, String chave, String iv) {
        String textoEncriptado = null;

        try {
            byte[] textoEncriptadoBytes = textoDecriptado.getBytes("UTF-8");

            byte[] key = CryptoHelper.toKeyBytes(chave);

            byte[] ivBytes = CryptoHelper.toKeyBytes(iv);

            textoEncriptadoBytes = CryptoHelper.encryptBytesAes(textoEncriptadoBytes, key,
                    ivBytes);

            textoEncriptado = Base64.encodeToString(textoEncriptadoBytes,
                    Base64.DEFAULT);

        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Log.e("BNB_ENCRYPTION",
                    "Erro no metodo encryptWithAES. Excecao: "
                            + e.getLocalizedMessage());
            return null;
        }

        return textoEncriptado;
    }

    /**
     * Must stay in step with decryptBytesAes; CBC needs a 16-byte IV, which toKeyBytes always
     * provides.
     */
    private static byte[] encryptBytesAes(byte[] textoBytes, byte[] chave, byte[] iv)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec keySpec = new SecretKeySpec(chave, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        return cipher.doFinal(textoBytes);
    }

    /**
     * Encrypts with the public key from the alias certificate. Closing the CipherOutputStream runs
     * the final cipher step, so close must come before toByteArray.
     */
    private byte[] rsaEncrypt(byte[] buffer, KeyStore keyStore, String alias)
            throws IOException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        
        KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(
                alias, null);
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(
                outputStream, cipher);
        cipherOutputStream.write(buffer);
        cipherOutputStream.close();
        return outputStream.toByteArray();
    }

    // Copies the UTF-8 bytes of the text into a zero-padded 16-byte array
    private static byte[] toKeyBytes(String chave)
            throws UnsupportedEncodingException {
        // Example: "abc" gives its 3 bytes followed by 13 zeros, while a 20-byte text keeps only
        // its first 16 bytes, so texts that differ only after byte 16 yield the same key.
        byte[] key = new byte[16];
        byte[] chaveBytes = chave.getBytes("UTF-8");
        System.arraycopy(chaveBytes, 0, key, 0,
                Math.min(chaveBytes.length, 16));
        return key;
    }

    /**
     * Returns true when both stored values already exist or were just written. Returns false only
     * when RSA-encrypting a new value yields null, which is also how a keystore failure in
     * createRsaKeyPair reaches the caller.
     */
    public boolean ensureKeysExist() {
 
        createRsaKeyPair(this.context, keyStoreProvider, keyAliasName);
        createRsaKeyPair(this.context, keyStoreProvider, ivAliasName);

        String chave = readStoredValue(keyAliasName);
        String iv = readStoredValue(ivAliasName);

        // AES key and IV are generated once and kept RSA-encrypted
        if (chave == null || iv == null) {
            String novoAESKeyEcripto = rsaEncryptBase64(generateRandomIv());
            String novoIVAESEncripto = rsaEncryptBase64(generateRandomIv());

            if (novoAESKeyEcripto == null || novoIVAESEncripto == null) {
                return false;
            }

            // Both values are written only after both encryptions succeed, so a failure never
            // stores one new value beside an old one.
            storeValue(keyAliasName, novoAESKeyEcripto);
            storeValue(ivAliasName, novoIVAESEncripto);

        }
        
        return true;
    }

    /**
     * Takes the Base64 ciphertext and returns the plaintext, or null when either stored value
     * cannot be RSA-decrypted or the AES step fails; a missing stored value makes rsaDecryptBase64
     * return null.
     */
    public String decryptStored(String chaveVariavel) {

        ensureKeysExist();

        String chaveAES = readStoredValue(keyAliasName);
        String ivAES = readStoredValue(ivAliasName);

        String chaveDecriptada = rsaDecryptBase64(chaveAES);
        String ivDecriptado = rsaDecryptBase64(ivAES);
        if (chaveDecriptada == null || ivDecriptado == null) {
            return null;
        }

        return decryptAes(chaveVariavel, chaveDecriptada, ivDecriptado);
    }

    /**
     * Always decrypts with the keyAlias pair. Any failure, including null input or a keystore that
     * did not load, is logged and returned as null. The bytes become a String in the platform
     * default charset.
     */
    public String rsaDecryptBase64(String encryptedBase64Encoded) {
        String decryptedKey = null;

        final KeyStore keyStore = loadKeyStore(keyStoreProvider);

        try {
            byte[] encryptedBytes = Base64.decode(encryptedBase64Encoded,
                    Base64.DEFAULT);
            byte[] decryptedBytes = rsaDecrypt(encryptedBytes, keyStore,
                    keyAliasName);
            decryptedKey = new String(decryptedBytes);
        } catch (Exception e) {
            Log.e("BNB_ENCRYPTION",
                    "Erro ao decriptar a mensagem. \n Excecao: "
                            + e.getLocalizedMessage());
            return null;
        }
        return decryptedKey;
    }

    /**
     * If either RSA result is null, encryptAes catches the resulting exception, so this method
     * returns null.
     */
    public String encryptStored(String chaveDecriptada) {

        ensureKeysExist();

        String chaveAES = this.readStoredValue(keyAliasName);
        String ivAES = this.readStoredValue(ivAliasName);

        String chaveDecriptadaTemp = this.rsaDecryptBase64(chaveAES);
        String ivDecriptadoTemp = this.rsaDecryptBase64(ivAES);

        String textoEncriptadoFinal = encryptAes(chaveDecriptada,
                chaveDecriptadaTemp, ivDecriptadoTemp);

        return textoEncriptadoFinal;
    }

    /**
     * Always encrypts with the keyAlias public key and returns Base64 with DEFAULT flags, or null
     * after logging a failure.
     */
    public String rsaEncryptBase64(byte[] buffer) {
        final KeyStore keyStore = loadKeyStore(keyStoreProvider);
        try {
            byte[] encryptedBytes = rsaEncrypt(buffer, keyStore, keyAliasName);
            String encryptedBase64Encoded = Base64.encodeToString(encryptedBytes,
                    Base64.DEFAULT);
            return encryptedBase64Encoded;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BNB_ENCRYPTION",
                    "Erro ao encriptar o texto. " + e.getLocalizedMessage());
            return null;
        }
    }

    public byte[] generateRandomIv() {
        byte[] bytes = new byte[16];
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Generates a pair only when the alias is missing, so repeated calls keep the existing keys
     * and the values encrypted under them stay readable. The certificate has subject CN=alias,
     * serial number 10, and runs 30 years from now.
     */
    public boolean createRsaKeyPair(Context context, String keyStoreProvider,
            String keyName) {

        KeyStore ks = loadKeyStore(keyStoreProvider);

        if (ks == null) {
            Log.e("BNB_ENCRYPTION",
                    "Nao foi possivel gerar as chaves RSA porque houve um erro ao ler a Keystore.");
            return false;
        } else {
            this.keyStore = ks;
        }

        try {
            if (!this.keyStore.containsAlias(keyName)) {
                Calendar before = Calendar.getInstance();
                Calendar after = Calendar.getInstance();
                after.add(Calendar.YEAR, 30);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(keyName)
                        .setSubject(new X500Principal("CN=" + keyName))
                        .setSerialNumber(BigInteger.TEN)
                        .setStartDate(before.getTime())
                        .setEndDate(after.getTime())
                        .build();
                // With the keystore provider, generateKeyPair saves the pair in that keystore
                // under the spec alias, so the returned pair need not be kept here.
                KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                        "RSA", keyStoreProvider);

                keyPairGenerator.initialize(spec);
                keyPairGenerator.generateKeyPair();
            }

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            Log.e("BNB_ENCRYPTION",
                    "Erro ao ler ao gerar as chaves RSA: "
                            + e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * AndroidKeyStore is opened by loading with a null parameter. On failure this logs and returns
     * null; createRsaKeyPair checks for that null, and in the RSA wrappers it leads to an
     * exception they catch.
     */
    private KeyStore loadKeyStore(String keyStoreProvider) {

        try {
            this.keyStore = KeyStore.getInstance(keyStoreProvider);
            this.keyStore.load(null);

        } catch (KeyStoreException | CertificateException | IOException
                | NoSuchAlgorithmException e) {
            Log.e("BNB_ENCRYPTION",
                    "Erro ao ler a Keystore: " + e.getLocalizedMessage());
            return null;
        }
        return this.keyStore;
    }

    // Stores the value both in the preferences and in an internal file
    private void storeValue(String keyName, String keyResult) {

        // The preference key is the MD5 hex of the name, and the file name adds the same hash;
        // DeviceIdStore reads and writes by this same scheme.
        getSecurePrefs().savePreference(Md5Hasher.md5Hex(keyName),
                keyResult, "SCRDTFL");
        
        String fileName = "SCRDTFL"
                + Md5Hasher.md5Hex(keyName);
        FileStorage.writeInternalString(this.context, keyResult, fileName,
                "SCRDTDR");
    }

    private SessionPrefs getSecurePrefs() {
        return SessionPrefs.getInstance(this.context);
    }

    // Reads from the preferences, falling back to the internal file
    private String readStoredValue(String keyName) {
        SessionPrefs securePref = getSecurePrefs();
        String value = null;

        value = securePref.getPrefValue(Md5Hasher.md5Hex(keyName),
                "SCRDTFL");

        // The file copy is read only when the preference has no value.
        if (value == null) {
            String fileName = "SCRDTFL"
                    + Md5Hasher.md5Hex(keyName);
            value = FileStorage.readInternalString(this.context, fileName,
                    "SCRDTDR");
        }

        return value;
    }
}
