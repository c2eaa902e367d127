package br.com.calretec.prefs;

import br.com.calretec.cipher.Cipher2;
import br.com.calretec.store.PreferenceAccess;

/**
 * Ciphered access to the SDK's preferences. Only constructed in this build: nothing calls it yet.
 */
public class PreferenceHelper {

	public PreferenceHelper(PreferenceAccess preferenceAccess, Cipher2 cipher) {
	}
}
