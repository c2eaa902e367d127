/*
 * Downloads named JSON resources on a new thread per request and reports each result through a
 * FetcherCallback, calling onSuccess, onResponse or onFailure. Each public fetchX method appends a
 * fixed file name to the base URL and goes through fetch, then fetchAsync, then the private fetch
 * that does the request. An ETag is kept in storage under a key made from the file name: it is
 * sent as If-None-Match and replaced after each success. Four methods wrap the callback so that
 * only a success reaches their typed callback.
 */
package br.com.calretec.net;

import br.com.calretec.heartbeat.data.PreferenceStorage;
import br.com.calretec.store.ConfigStore;
import br.com.calretec.util.HttpConfig;

import com.ca.android.app.CaMDOHTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpFetcher implements Fetcher {

	/**
	 * Holds one ETag per key: it is read before each request and written only after a success.
	 */
	private final PreferenceStorage storage;
	private final HttpConfig httpConfig;

	/**
	 * The ConfigStore given here is kept as the PreferenceStorage used for ETags.
	 */
	public HttpFetcher(ConfigStore storage) {
		this.storage = storage;
		this.httpConfig = new HttpConfig();
	}

	@Override
	public void fetch(String url, FetcherCallback callback) {
		// The key is worked out on the caller's thread, before the worker thread starts.
		fetchAsync(url, callback, etagKey(url));
	}

	@Override
	public void fetchApr(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "apr.json";
		fetch(url, callback);
	}

	@Override
	public void fetchBgpList(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "bgpList.json";
		fetch(url, callback);
	}

	@Override
	public void fetchDlr2(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "dlr2.json";
		fetch(url, callback);
	}

	@Override
	public void fetchAsw(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "asw.json";
		fetch(url, callback);
	}

	@Override
	public void fetchConfiguration(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "configuration.json";
		fetch(url, callback);
	}

	@Override
	public void fetchNfl(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "nfl.json";
		fetch(url, callback);
	}

	@Override
	public void fetchApdw(String baseUrl, FetcherCallback callback) {
		String url = baseUrl + "apdw.json";
		fetch(url, callback);
	}

	@Override
	public void fetchUrlsBls(String baseUrl, final UrlsBlsCallback callback) {
		String url = baseUrl + "urlsBLS.json";
		// Only onSuccess is forwarded, so a failure or a readable non-success response makes no
		// call on the UrlsBls callback.
		fetch(url, new FetcherCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onResponse(byte[] data) {
			}

			@Override
			public void onSuccess(byte[] data) {
				callback.onReceived(data);
			}
		});
	}

	@Override
	public void fetchUrlsWls(String baseUrl, final UrlsWlsCallback callback) {
		String url = baseUrl + "urlsWLS.json";
		fetch(url, new FetcherCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onResponse(byte[] data) {
			}

			@Override
			public void onSuccess(byte[] data) {
				callback.onReceived(data);
			}
		});
	}

	@Override
	public void fetchSenderBls(String baseUrl, final SenderBlsCallback callback) {
		String url = baseUrl + "senderBLS.json";
		fetch(url, new FetcherCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onResponse(byte[] data) {
			}

			@Override
			public void onSuccess(byte[] data) {
				callback.onReceived(data);
			}
		});
	}

	@Override
	public void fetchSenderWls(String baseUrl, final SenderWlsCallback callback) {
		String url = baseUrl + "senderWLS.json";
		fetch(url, new FetcherCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onResponse(byte[] data) {
			}

			@Override
			public void onSuccess(byte[] data) {
				callback.onReceived(data);
			}
		});
	}

	private String etagKey(String url) {
		String key;
		try {
			URI uri = new URI(url);
			String path = uri.getPath();
			key = "etag_" + path.substring(path.lastIndexOf('/') + 1);
		} catch (URISyntaxException e) {
			// A URL that URI cannot parse is used whole as its own key.
			key = url;
		}
		return key;
	}

	private void fetchAsync(String url, FetcherCallback callback,
			String eTagKey) {
		// Every call starts its own thread, so all callbacks run on that background thread and not
		// on the caller's.
		Thread thread = new Thread(() -> fetch(url, eTagKey, callback));
		thread.start();
	}

	private void fetch(String url, String eTagKey, FetcherCallback callback) {
		HttpURLConnection connection = null;
		try {
			URL dUrl = new URL(url);
			// Both branches open the connection through CaMDOHTTPClient and differ only in the
			// cast.
			if (dUrl.getProtocol().equals("https")) {
				connection = (HttpsURLConnection) CaMDOHTTPClient
						.openConnection(dUrl);
			} else {
				connection = (HttpURLConnection) CaMDOHTTPClient
						.openConnection(dUrl);
			}
			// If reading the stored tag throws, the request still goes out without If-None-Match.
			try {
				connection.setRequestProperty("If-None-Match",
						storage.getString(eTagKey));
			} catch (Exception ex) {
				// nothing to do here
			}
			// Connect and read are each limited to 10 seconds, and a timeout ends in the catch
			// below as onFailure.
			connection.setReadTimeout(10000);
			connection.setConnectTimeout(10000);
			CaMDOHTTPClient.setRequestMethod(connection, "GET");
			CaMDOHTTPClient.connect(connection);
			// isSuccessful is checked first, so a code it accepts never reaches isReadable, and a
			// readable-only response gets its body through onResponse with the stored ETag left as
			// it was.
			if (httpConfig.isSuccessful(CaMDOHTTPClient.getResponseCode(connection))) {
				byte[] data = readStream(connection.getInputStream());
				// The tag is overwritten on every success, once the body is read whole, with the
				// header value, which is null when the response sends no ETag.
				storage.putString(eTagKey, connection.getHeaderField("ETag"));
				callback.onSuccess(data);
			} else if (httpConfig.isReadable(CaMDOHTTPClient.getResponseCode(connection))) {
				callback.onResponse(readStream(connection.getInputStream()));
			} else {
				callback.onFailure();
			}
		} catch (Exception ex) {
			// A malformed URL, a failed connect, a timeout or a read error all end here as
			// onFailure.
			callback.onFailure();
		} finally {
			if (connection != null) {
				// This runs on every path, success or failure, so the connection is always
				// released.
				connection.disconnect();
			}
		}
	}

	/**
	 * Reads one byte at a time. An IOException reaches the caller, which reports a failure.
	 */
	private byte[] readStream(InputStream inputStream) throws IOException {
		int c;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The whole body is kept in memory until the stream returns -1.
		while ((c = inputStream.read()) != -1) {
			outputStream.write(c);
		}
		return outputStream.toByteArray();
	}
}
