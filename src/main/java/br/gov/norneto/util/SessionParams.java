/*
 * Holds one process-wide set of six session strings in a singleton. setParams writes them together
 * and getParams reads them back as a map keyed USER_PARAM1 to USER_PARAM4, SESSION_ID and
 * TRANSACTION_ID. Both methods synchronize on the instance, so a reader sees either all old or all
 * new values.
 */
package br.gov.norneto.util;

import java.util.HashMap;

/**
 * Classe utilitária para gerenciar os parâmetros de uma sessão.
 */
public final class SessionParams {

	private String userParam2 = "";

	private String userParam3 = "";

	private String userParam1 = "";

	private String userParam4 = "";

	private static final SessionParams instance = new SessionParams();

	private String sessionId = "";

	private String transactionId = "";

	private SessionParams() {
	}

	public static SessionParams getInstance() {

		return SessionParams.instance;
	}

	/**
	 * Builds a new map on each call, so edits to the returned map leave the stored fields
	 * untouched.
	 */
	public synchronized HashMap getParams() {

		HashMap params = new HashMap<String, String>();
		params.put("USER_PARAM1", userParam1);
		params.put("USER_PARAM2", userParam2);
		params.put("USER_PARAM3", userParam3);
		params.put("USER_PARAM4", userParam4);
		params.put("SESSION_ID", sessionId);
		params.put("TRANSACTION_ID", transactionId);
		return params;

	}

	/**
	 * Arguments start with userParam2, not userParam1, so callers must follow this order. A null
	 * is stored as an empty string, so getParams never returns null values.
	 */
	public synchronized void setParams(String userParam2, String userParam3, String userParam1, String userParam4,
			String sessionId, String transactionId) {

		this.userParam2 = userParam2 != null ? userParam2 : "";
		this.userParam3 = userParam3 != null ? userParam3 : "";
		this.userParam1 = userParam1 != null ? userParam1 : "";
		this.userParam4 = userParam4 != null ? userParam4 : "";
		this.sessionId = sessionId != null ? sessionId : "";
		this.transactionId = transactionId != null ? transactionId : "";

		StringBuilder sb = new StringBuilder();

		sb.append("valores: ").append(getParams().toString());

	}
}
