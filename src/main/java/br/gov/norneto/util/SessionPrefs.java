package br.gov.norneto.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Classe para manipulação dos dados do SharedPreferences para a sessão da
 * aplicação.
 */
public class SessionPrefs {

	private static SessionPrefs instance;
	private Context context;
	private SharedPreferences prefs;

	private SessionPrefs(final Context context) {
		this.context = context;
		this.prefs = this.context.getSharedPreferences("BNB_PREFS",
				Context.MODE_PRIVATE);
	}

	/**
	 * Lazy singleton without synchronization. The context passed on the first call is kept and
	 * used for every later call; contexts passed afterwards are ignored.
	 */
	public static SessionPrefs getInstance(final Context context) {

		if (instance == null) {
			instance = new SessionPrefs(context);
		}

		return instance;
	}

	public String getEncryptedToken() {
		return prefs.getString("TOKEN_ENCRYPTED", null);
	}

	public String getIvDecrypt() {
		return prefs.getString("IV_DECRYPT", null);
	}

	/**
	 * Método para resgatar uma chave setada nas preferências
	 */
	public String getPrefValue(final String key, final String prefs) {

		final Context context = this.context;
		SharedPreferences settings = context.getSharedPreferences(prefs,
				Context.MODE_PRIVATE);

		return settings.getString(key, null);
	}

	/**
	 * Método para obter o usuário logado.
	 */
	public String getUserName() {
		// The default is "" rather than null, so setUserName can call isEmpty() safely.
		return prefs.getString("usuario", "");
	}

	/**
	 * Método para salvar qualquer preferencia em qualquer arquivo de
	 * SharedPreferences.
	 */
	public void savePreference(final String key, final String value,
			final String arquivo) {
		final Context context = this.context;
		SharedPreferences settings = context.getSharedPreferences(arquivo,
				Context.MODE_PRIVATE);
		settings.edit().putString(key, value).apply();
	}

	/**
	 * Método para remover uma preferência salva.
	 */
	public void removePreference(final String key) {
		// Removes only from "BNB_PREFS".
		prefs.edit().remove(key).apply();
	}

	/**
	 * Método para limpar a sessão.
	 */
	public void clearSession() {
		// putString with a null value removes the key, so both getters return null afterwards. The
		// stored user name is kept.
		setEncryptedToken(null);
		setIvDecrypt(null);
	}

	public void setIvDecrypt(final String tokenIV) {
		prefs.edit().putString("IV_DECRYPT", tokenIV).apply();
	}

	public void setEncryptedToken(final String token) {
		prefs.edit().putString("TOKEN_ENCRYPTED", token).apply();
	}

	/**
	 * Método para salvar o usuário que está logado.
	 */
	public void setUserName(final String usuario) {
		// Writes only when the stored name differs. A null usuario removes the key, and
		// getUserName then returns "".
		if (getUserName().isEmpty() || !getUserName().equals(usuario)) {
			prefs.edit().putString("usuario", usuario).apply();
		}
	}
}
