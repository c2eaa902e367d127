package br.com.calretec.net;

/**
 * Form POSTs and GETs of the SDK.
 */
public interface HttpRequestApi {

	int postForm(String url, String content);

	void get(String url, String auth, boolean cookie, ResultCallback callback);
}
