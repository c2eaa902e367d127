package br.com.calretec.app;

/**
 * The SDK's process-wide context, one per process (ContextProvider.get). Only handed on in this
 * build: nothing calls it yet.
 */
public class AppContext {

	AppContext() {
	}
}
