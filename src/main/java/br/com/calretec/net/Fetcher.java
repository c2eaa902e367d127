/*
 * fetch takes a full URL, and each other method takes a base URL from which the implementation
 * names its file. Most methods report through FetcherCallback. The four list fetches use
 * one-method callbacks that hear only a successful body.
 */
package br.com.calretec.net;

/**
 * Fetches the SDK's configuration files, each named after a base URL.
 */
public interface Fetcher {

	void fetch(String url, FetcherCallback callback);

	void fetchApr(String baseUrl, FetcherCallback callback);

	void fetchBgpList(String baseUrl, FetcherCallback callback);

	void fetchDlr2(String baseUrl, FetcherCallback callback);

	void fetchAsw(String baseUrl, FetcherCallback callback);

	void fetchConfiguration(String baseUrl, FetcherCallback callback);

	void fetchNfl(String baseUrl, FetcherCallback callback);

	void fetchApdw(String baseUrl, FetcherCallback callback);

	void fetchUrlsBls(String baseUrl, UrlsBlsCallback callback);

	void fetchUrlsWls(String baseUrl, UrlsWlsCallback callback);

	void fetchSenderBls(String baseUrl, SenderBlsCallback callback);

	void fetchSenderWls(String baseUrl, SenderWlsCallback callback);
}
