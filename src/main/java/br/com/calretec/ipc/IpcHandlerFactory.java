/*
 * Hands out a fresh IpcHandler on each create call.
 */
package br.com.calretec.ipc;

import android.content.Context;

public class IpcHandlerFactory {

	public IpcHandler create(Context context) {
		return new IpcHandler();
	}
}
