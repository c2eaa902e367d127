package br.com.calretec.device;

import android.content.Context;

import br.com.calretec.heartbeat.utils.OFDErrorHandler;

/**
 * Information about the installed app. Only constructed in this build: nothing calls it yet.
 */
public class AppInfo {

	public AppInfo(Context context, OFDErrorHandler errorHandler) {
	}
}
