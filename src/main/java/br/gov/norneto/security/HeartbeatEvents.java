/*
 * Reports account-selection events through the Heartbeat library and reads device information from
 * it. It also saves or recovers a per-user device ID, encrypted with key text from the caller. The
 * two parsing methods split a semicolon-separated string and pass selected fields to
 * enviarEventoSelecaoConta. That method stores them in SessionParams, with the user ID MD5-hashed,
 * and then sends the event.
 */
package br.gov.norneto.security;

import android.content.Context;
import android.util.Log;

import br.com.calretec.heartbeat.Event;
import br.com.calretec.heartbeat.Heartbeat;
import br.gov.norneto.util.SessionParams;
import br.gov.norneto.util.StringUtils;

public abstract class HeartbeatEvents {

	public static void sendAccountSelectionFromData(Context ctx, String s) {
		// A null string throws here, outside the try. Too few fields throw inside it and are only
		// logged, so no event is sent; for example "a;b;c;d;e" has five fields and fails at index
		// 5.
		final String[] valores = s.split(";");
		try {
			final String prefixo = valores[0];
			final String conta = valores[1];
			final String superId = valores[2];
			final String tipoLogin = valores[3];
			final String sessionId = valores[4];
			final String token = valores[5];
			enviarEventoSelecaoConta(ctx, prefixo, conta, superId, tipoLogin,
					sessionId, token);
		} catch (Exception e) {
			Log.e("HEARTBEAT_BNB", "Excecao ao ler os parametros do enviarEventoSelecaoConta: " + e.getLocalizedMessage());
		}
	}
	
	public static void enviarEventoSelecaoConta(Context ctx, String prefixo, String conta, String superId, String tipoLogin, String sessionId, String token) {
		String dados = "enviarEventoSelecaoConta - dados: ag:" + prefixo + " conta:" + conta + " usuario:" + superId + " tipoLogin:" + tipoLogin + " sessionId:" + sessionId;
		
		// The hashed ID, not the raw one, goes into SessionParams and USER_PARAM1.
		superId = Md5Hasher.md5Hex(superId);
		
		SessionParams params = SessionParams.getInstance();
		params.setParams(prefixo, conta, superId, tipoLogin, sessionId, token);
		
		Event event = new Event(ctx);
		event.addParameter("USER_PARAM1", superId);
		event.addParameter("USER_PARAM2", prefixo);
		event.addParameter("USER_PARAM3", conta);
		event.addParameter("USER_PARAM4", tipoLogin);
		event.addParameter("SESSION_ID", sessionId);
		
		try {
			event.sendEvent();
		} catch (Exception e) {
			Log.e("HEARTBEAT_BNB","Excecao ao enviar o evento: " + e.getLocalizedMessage());
		}
	}

	public static void sendAccountSelectionWithId(Context ctx, String s) {
		final String[] valores = s.split(";");
		try {
			// This format skips indexes 0 and 5 and reads up to index 7, so it needs at least
			// eight fields.
			final String prefixo = valores[1];
			final String conta = valores[2];
			final String superId = valores[3];
			final String tipoLogin = valores[4];
			final String sessionId = valores[6];
			final String token = valores[7];
			enviarEventoSelecaoConta(ctx, prefixo, conta, superId, tipoLogin,
					sessionId, token);
		} catch (Exception e) {
			Log.e("HEARTBEAT_BNB", "Excecao ao ler os parametros do enviarEventoSelecaoContaIdentificador: " + e.getLocalizedMessage());
		}
		
	}
	
	public static String getHeartbeatInfo(Context ctx) {
		String heartbeatInfo = Heartbeat.getInfo(ctx, Heartbeat.MACHINE_ID);
		heartbeatInfo = heartbeatInfo.replace("|", "");
		return heartbeatInfo;
	}
	
	public static boolean isDeviceBlocked(Context ctx) {
		String bloqueado = Heartbeat.getInfo(ctx, Heartbeat.BLOCKED);
		// Only the exact string "true" counts as blocked; any other value returns false.
		if( bloqueado.equals("true") ) {
			return true;
		}
		return false;
	}
	
	public static void saveDeviceId(Context ctx, String valor, String usuario, String matricula) {
		
		if( ctx == null || StringUtils.isNullOrEmpty(valor) || StringUtils.isNullOrEmpty(usuario) || StringUtils.isNullOrEmpty(matricula) ) {
			Log.e("bnbmobile", "salvarDeviceId: deviceId nao salvo. Algum dos valores recebidos eh nulo ou vazio.");
			return;
		}
		
		// The storage name depends only on usuario, so saving again for the same user replaces the
		// earlier value.
		String nomeVariavel = "USUARIO_" + usuario;
		
		String valorHM = "AES_IV_PLACEHOLDER";
				
		DeviceIdStore storage = new DeviceIdStore(ctx);
		// matricula serves as the AES key text, cut or padded to 16 bytes by CryptoHelper, so
		// recovery needs the same matricula.
		storage.storeEncryptedWithKeys(nomeVariavel, valor, matricula, valorHM);
	}

	public static String recoverSavedDeviceId(Context ctx, String usuario, String matricula) {

		String deviceId = null;

		if( ctx == null || StringUtils.isNullOrEmpty(usuario) || StringUtils.isNullOrEmpty(matricula) ) {
			Log.e("bnbmobile", "recuperarDeviceIdSalvo: Nao foi possivel recuperar o deviceId salvo. Algum dos valores recebidos eh nulo ou vazio.");
			return deviceId;
		}
		
		String nomeVariavel = "USUARIO_" + usuario;
		
		// Must equal the IV text used in saveDeviceId, or decryption returns null or wrong text.
		String valorHM = "AES_IV_PLACEHOLDER";
				
		DeviceIdStore storage = new DeviceIdStore(ctx);
		deviceId = storage.decryptWithKeys(nomeVariavel, matricula, valorHM, ctx);		
		return deviceId;
	}
	
}
