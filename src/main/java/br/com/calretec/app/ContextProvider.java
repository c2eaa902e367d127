/*
 * Holds the single AppContext, built once when the class loads, and hands out that same instance
 * on each call.
 */
package br.com.calretec.app;

public class ContextProvider {

	private static final AppContext INSTANCE = new AppContext();

	public static AppContext get() {
		return INSTANCE;
	}
}
