/*
 * Passes RootGiskWrapper's su-path check straight through. Unlike FridaChecker it catches nothing,
 * so any exception reaches the caller.
 */
package br.com.calretec.protection;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;
import br.com.calretec.heartbeat.wrapper.RootGiskWrapper;
import br.com.calretec.store.ConfigStore;

public class RootChecker {

	private final RootGiskWrapper wrapper;

	public RootChecker(RootGiskWrapper wrapper, ConfigStore configStore, OFDErrorHandler errorHandler) {
		this.wrapper = wrapper;
	}

	public boolean isRooted() {
		return wrapper.isRooted();
	}
}
