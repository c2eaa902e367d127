package br.com.calretec.net;

/**
 * Receives the body of a successful fetch of the list file.
 */
public interface SenderBlsCallback {

	void onReceived(byte[] data);
}
