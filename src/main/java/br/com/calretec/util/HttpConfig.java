package br.com.calretec.util;

import java.net.HttpURLConnection;

/**
 * Which HTTP statuses HttpFetcher takes: 2xx carries a new body, 304 (not modified) is readable
 * but keeps the stored tag.
 */
public class HttpConfig {

	public boolean isSuccessful(int code) {
		return code >= 200 && code < 300;
	}

	public boolean isReadable(int code) {
		return code == HttpURLConnection.HTTP_NOT_MODIFIED;
	}
}
