package br.com.calretec.device;

import android.content.Context;

import br.com.calretec.heartbeat.utils.OFDException;

/**
 * Information about the installed app. Only constructed in this build: nothing calls it yet.
 */
public class AppInfo {

	public AppInfo(Context context, OFDException errorHandler) {
	}
}
