package br.com.calretec.net;

/**
 * Receives the body of a successful fetch of the list file.
 */
public interface UrlsWlsCallback {

	void onReceived(byte[] data);
}
