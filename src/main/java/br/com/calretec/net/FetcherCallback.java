package br.com.calretec.net;

/**
 * onSuccess for a successful body, onResponse for another readable one, onFailure otherwise.
 */
public interface FetcherCallback {

	void onFailure();

	void onResponse(byte[] data);

	void onSuccess(byte[] data);
}
