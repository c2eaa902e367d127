package br.com.calretec.heartbeat;

/**
 * Hears, on the main thread, how Heartbeat.start ended: the server's status, or 500 when the
 * server could not be reached.
 */
public interface StartCallback {

	void onFailure(int status);

	void onSuccess(int status);
}
