/*
 * Reports whether an HttpRequestApi.get ended in success or failure.
 */
package br.com.calretec.net;

public interface ResultCallback {

	void onSuccess();

	void onFailure();
}
