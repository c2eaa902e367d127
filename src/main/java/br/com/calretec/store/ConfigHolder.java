package br.com.calretec.store;

/**
 * Holds what the server last told the SDK.
 */
public interface ConfigHolder {

	ServerResponse getServerResponse();
}
