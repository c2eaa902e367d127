package br.com.calretec.config;

/**
 * Which HTTP statuses HttpRequester counts as success.
 */
public class HttpConfig {

	public boolean isSuccessCode(int code) {
		return code >= 200 && code < 300;
	}
}
