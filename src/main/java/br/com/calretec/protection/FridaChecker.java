/*
 * Gives StartupEngine a Frida answer that cannot throw, by wrapping FridaWrapper's scan of
 * /proc/self/maps.
 */
package br.com.calretec.protection;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.heartbeat.wrapper.FridaWrapper;
import br.com.calretec.store.ConfigStore;

/**
 * A failed look counts as not found, and is reported.
 */
public class FridaChecker {

	private final FridaWrapper wrapper;
	private final OFDErrorHandler errorHandler;

	public FridaChecker(FridaWrapper wrapper, ConfigStore configStore, OFDErrorHandler errorHandler) {
		this.wrapper = wrapper;
		this.errorHandler = errorHandler;
	}

	public boolean isFridaLoaded() {
		try {
			return wrapper.isFridaLoaded();
		} catch (Exception e) {
			// OFDHB:031 tags this failure in the log that OFDErrorHandler.report writes.
			errorHandler.report(e, "OFDHB:031");
			return false;
		}
	}
}
