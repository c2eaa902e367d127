package br.com.calretec.startup;

import br.com.calretec.event.EventSender;
import br.com.calretec.net.FetcherCallback;
import br.com.calretec.net.HttpFetcher;
import br.com.calretec.store.PreferenceAccess;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fetches the configuration file from the endpoint and keeps it. A 304 keeps the stored one.
 */
public class Downloader {

	private final HttpFetcher fetcher;
	private final PreferenceAccess preferenceAccess;

	public Downloader(HttpFetcher fetcher, PreferenceAccess preferenceAccess, EventSender eventSender) {
		this.fetcher = fetcher;
		this.preferenceAccess = preferenceAccess;
	}

	/**
	 * Blocks until the fetch ends; true when the server answered with a file or a 304.
	 */
	public boolean download() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		boolean[] answered = new boolean[1];
		fetcher.fetchConfiguration(preferenceAccess.getEndpoint(), new FetcherCallback() {

			@Override
			public void onFailure() {
				done.countDown();
			}

			@Override
			public void onResponse(byte[] data) {
				answered[0] = true;
				done.countDown();
			}

			@Override
			public void onSuccess(byte[] data) {
				preferenceAccess.putString(PreferenceAccess.CONFIGURATION,
						new String(data, StandardCharsets.UTF_8));
				answered[0] = true;
				done.countDown();
			}
		});
		// HttpFetcher's connect and read time out after 10 s each.
		done.await(30, TimeUnit.SECONDS);
		return answered[0];
	}
}
