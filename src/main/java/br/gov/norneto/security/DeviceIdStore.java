/*
 * Keeps named values AES-encrypted in the same preference-and-file pair that CryptoHelper uses,
 * each entry named by the MD5 hex of the variable name. Values are written either with the
 * keystore-protected AES key (storeEncrypted, decryptValue) or with key and IV text from the
 * caller (storeEncryptedWithKeys, decryptWithKeys). A value must be read back the same way it was
 * written.
 */
package br.gov.norneto.security;

import android.content.Context;

import br.gov.norneto.util.FileStorage;
import br.gov.norneto.util.SessionPrefs;

public class DeviceIdStore {

    private Context appContext;
    
    public DeviceIdStore(Context appContext) {
        this.appContext = appContext;
    }
    
    // Reads from the preferences, falling back to the internal file
    private String readSecureValue(String chaveVariavel) {
        SessionPrefs securePref = getSecurePrefs();
        String retorno = null;
        
        retorno = securePref.getPrefValue(Md5Hasher.md5Hex( chaveVariavel ), "SCRDTFL");
        
        if( retorno == null ) {
        	String chaveArquivo = "SCRDTFL" + Md5Hasher.md5Hex( chaveVariavel );
        	retorno = FileStorage.readInternalString(this.appContext, chaveArquivo, "SCRDTDR");
        }
        
        return retorno;
    }
    
    private SessionPrefs getSecurePrefs() {
        return SessionPrefs.getInstance(this.appContext);
    }
    
    /**
     * A name with no stored entry reaches decryptStored as null, which then returns null after
     * making sure the keys exist.
     */
    public String decryptValue(String chaveVariavel) {
    	CryptoHelper helper = new CryptoHelper( this.appContext );
    	return helper.decryptStored(readSecureValue(chaveVariavel));                
    }

	/**
	 * Returns null when nothing is stored. Otherwise it decrypts with the given key and IV text
	 * through CryptoHelper.decryptAes, which also returns null when a wrong key breaks the
	 * padding.
	 */
	public String decryptWithKeys(String chaveVariavel,
								  String chave,
								  String iv,
								  Context contexto) {

		String storedValue = readSecureValue(chaveVariavel);

		if( storedValue == null ) {
			return null;
		}

		CryptoHelper helper = new CryptoHelper( this.appContext );
		return helper.decryptAes(storedValue,chave,iv);
	}
    
    public void removeValue(String chaveVariavel) {
    	
        // Saves null to the preference entry and deletes the file copy, covering both places
        // readSecureValue looks.
        getSecurePrefs().savePreference(Md5Hasher.md5Hex( chaveVariavel ), null, "SCRDTFL");
        
        String chaveArquivo = "SCRDTFL" + Md5Hasher.md5Hex( chaveVariavel );
        FileStorage.deleteInternalFile(this.appContext, chaveArquivo, "SCRDTDR");
    }
    
    private void writeSecureValue(String chaveVariavel, String keyResult) {
        
        getSecurePrefs().savePreference(Md5Hasher.md5Hex( chaveVariavel ), keyResult, "SCRDTFL");
        
        String chaveArquivo = "SCRDTFL" + Md5Hasher.md5Hex( chaveVariavel );
        FileStorage.writeInternalString(this.appContext, keyResult, chaveArquivo, "SCRDTDR");
    }

    /**
     * Stores whatever encryptStored returns, so a failed encryption writes null.
     */
    public void storeEncrypted(final String chaveVariavel, final String chaveDecriptada) {
    	CryptoHelper helper = new CryptoHelper( this.appContext );
        writeSecureValue(chaveVariavel, helper.encryptStored(chaveDecriptada));
    }
    
    public void storeEncryptedWithKeys(final String chaveVariavel,
                                          final String chaveDecriptada,
                                          String chave,
                                          String iv) {
        CryptoHelper helper = new CryptoHelper( this.appContext );
        String encryptedDeviceId = helper.encryptAes( chaveDecriptada, chave, iv );
        writeSecureValue(chaveVariavel, encryptedDeviceId );
    }
}
