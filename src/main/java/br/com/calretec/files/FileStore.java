package br.com.calretec.files;

import android.content.Context;

/**
 * The SDK's files on this device. Only constructed in this build: nothing calls it yet.
 */
public class FileStore {

	public FileStore(Context context) {
	}
}
