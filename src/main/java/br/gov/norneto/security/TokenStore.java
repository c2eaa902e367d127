/*
 * Saves, loads and deletes two named tokens through DeviceIdStore's keystore-protected storage.
 * Loading first checks an older SharedPreferences file. A token found there is decrypted with
 * fixed key and IV text, moved into DeviceIdStore and removed from that file, so later loads read
 * only the new storage.
 */
package br.gov.norneto.security;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    private static String aesKeyMaterial = "AES_KEY_PLACEHOLDER";
    private static String aesIvMaterial = "AES_IV_PLACEHOLDER";

    private void saveToken(Context context, String token, String chave) {
        new DeviceIdStore(context).storeEncrypted(chave, token);
    }

    private String loadToken(Context context, String chave) {
        String token = "";
        String tokenEncriptado = "";
        SharedPreferences sharedPref
            = context.getSharedPreferences("TokenPersistence", Context.MODE_PRIVATE);
        // A missing entry defaults to an empty string, and blank entries count as absent, so only
        // a non-blank old value starts a migration.
        tokenEncriptado = sharedPref.getString(chave, "");
        // Migrates a token from the old preferences storage to the secure storage
        if (!tokenEncriptado.trim().equals("")) {
            token = CryptoHelper.decryptAes(tokenEncriptado, aesKeyMaterial, aesIvMaterial);
            new DeviceIdStore(context).storeEncrypted(chave, token);
            // The old entry is removed only after the token is stored again, so if storing throws,
            // the entry is still there for the next load.
            sharedPref.edit().remove(chave).apply();
            return token;
        }

        return new DeviceIdStore(context).decryptValue(chave);
    }

    private void deleteToken(Context context, String chave) {
        new DeviceIdStore(context).removeValue(chave);
    }

    public String getSecretKeyToken(Context context) {
        return loadToken(context, "secreteKeyToken");
    }

    public String getTimeDifference(Context context) {
        return loadToken(context, "diferencaTempo");
    }

    public void clearSecretKeyToken(Context context) {
        deleteToken(context, "secreteKeyToken");
    }

    public void saveSecretKeyToken(Context context, String token) {
        saveToken(context, token, "secreteKeyToken");
    }

    public void saveTimeDifference(Context context, String diferencaTempo) {
        saveToken(context, diferencaTempo, "diferencaTempo");
    }
}
