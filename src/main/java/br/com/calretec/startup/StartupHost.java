package br.com.calretec.startup;

/**
 * The owner of a StartupEngine; the engine tells it when it is ready and when it shuts down.
 */
public interface StartupHost {

	void onReady();

	void onShutdown();

	/**
	 * What the host drives: the engine.
	 */
	interface Controller {

		void start();

		void stop();

		void handleMessage(String message);
	}
}
