package br.com.calretec.state;

/**
 * The SDK's process-wide state, one per process. Only handed on in this build: nothing calls it yet.
 */
public class AppState {

	private static final AppState INSTANCE = new AppState();

	public static AppState getInstance() {
		return INSTANCE;
	}
}
