/*
 * Wraps the Downloader that StartupEngine's start task runs between the device checks and the
 * beat.
 */
package br.com.calretec.heartbeat.sync;

import br.com.calretec.app.AppContext;
import br.com.calretec.device.AppInfo;
import br.com.calretec.event.EventSender;
import br.com.calretec.heartbeat.crypto.FileDecryption;
import br.com.calretec.heartbeat.crypto.MidCryptImpl;
import br.com.calretec.net.HttpClient2;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.prefs.PreferenceHelper;
import br.com.calretec.startup.Downloader;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.store.PreferenceAccess;
import br.com.calretec.tracking.SyncTask;
import br.com.calretec.util.DefaultConfig;

/**
 * The start's sync with the server: brings the configuration files up to date.
 */
public class HeartbeatTask {

	private final Downloader downloader;

	public HeartbeatTask(AppContext appContext, DefaultConfig config, HttpFetcher fetcher,
			FileDecryption fileDecryption, EventSender eventSender, Downloader downloader,
			ConfigStore configStore, HttpClient2 httpClient, MidCryptImpl midCrypt, AppInfo appInfo,
			PreferenceAccess preferenceAccess, PreferenceHelper preferenceHelper, SyncTask syncTask) {
		this.downloader = downloader;
	}

	public boolean run() throws InterruptedException {
		// Blocks the calling thread until the configuration fetch ends or Downloader's 30-second
		// wait runs out. True means the server answered; false means a failure or a timeout. An
		// interrupt while waiting is thrown on to the caller, where StartupEngine turns it into
		// status 500.
		return downloader.download();
	}
}
