/*
 * Robolectric tests check that secrets written by the storage helpers are stored in a form other
 * than the plain value and come back through a matching reader. A session cookie goes through
 * KeyStoreCipher and FingerprintHelper, and a secret token through TokenStore and DeviceIdStore. A
 * device id is stored by DeviceIdStore and read from its internal file once the preference is
 * gone.
 */
package br.gov.norneto.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import androidkeystore.AndroidKeyStoreProvider;

import br.gov.norneto.util.KeyStoreCipher;
import br.gov.norneto.util.SessionPrefs;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecretStorageTest {

    private Context context;

    @Before
    public void installDeviceKeystore() {
        // This runs before every test, so the keystore provider is in place before any cipher is
        // made.
        AndroidKeyStoreProvider.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void fingerprintCipherEncryptsTheSessionAndTheHelperDecryptsIt() throws Exception {
        KeyStoreCipher keyStoreCipher = new KeyStoreCipher(context);
        keyStoreCipher.encryptAndSave("JSESSIONID=abc123", keyStoreCipher.createEncryptCipher());
        // Proves the saved token is not the plain cookie before it is read back.
        assertNotEquals("JSESSIONID=abc123", SessionPrefs.getInstance(context).getEncryptedToken());

        Cipher decrypt = keyStoreCipher.createDecryptCipher();
        // Only decryptStoredKey is used, so the helper gets null for its other collaborators.
        FingerprintHelper helper = new FingerprintHelper(new View(context), null, null);

        assertEquals("JSESSIONID=abc123", helper.decryptStoredKey(decrypt));
    }

    @Test
    public void tokenStoreKeepsTheSecretEncryptedReadsItBackAndClearsIt() {
        TokenStore tokenStore = new TokenStore();
        tokenStore.saveSecretKeyToken(context, "segredo-123");

        String stored = context.getSharedPreferences("SCRDTFL", Context.MODE_PRIVATE)
                .getString(Md5Hasher.md5Hex("secreteKeyToken"), null);
        assertNotEquals("segredo-123", stored);
        assertEquals("segredo-123", tokenStore.getSecretKeyToken(context));
        // DeviceIdStore reads the same entry by its plain name, so the two classes share one
        // preferences file and key scheme.
        assertEquals("segredo-123", new DeviceIdStore(context).decryptValue("secreteKeyToken"));

        tokenStore.clearSecretKeyToken(context);
        assertNull(tokenStore.getSecretKeyToken(context));
    }

    @Test
    public void deviceIdStoreReadsTheInternalFileWhenThePreferenceIsGone() {
        DeviceIdStore store = new DeviceIdStore(context);
        store.storeEncryptedWithKeys("deviceId", "device-42", "chave", "vetor");
        // commit writes the emptied preferences at once, so the read below cannot find the value
        // there.
        context.getSharedPreferences("SCRDTFL", Context.MODE_PRIVATE).edit().clear().commit();

        assertEquals("device-42", store.decryptWithKeys("deviceId", "chave", "vetor", context));
        // A name that was never stored gives null, not an exception.
        assertNull(store.decryptWithKeys("outro", "chave", "vetor", context));
    }
}
