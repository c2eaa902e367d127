package com.ca.android.app;

import com.ca.mdo.AppDeviceData;
import com.ca.mdo.CAMobileDevOps;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This class is a OKHTTP Interceptor used for tracing the network calls 
 *
 */
public class MAAInterceptor implements Interceptor {

	@Override
	/**
	 * Proceeds the okhttp3 network call and records its performance data 
	 */
	public Response intercept(Interceptor.Chain chain) throws IOException {
	        long bytesIn = 0l;
			long bytesOut = 0l;
			String apmbah = null;
	
			// Timing starts before the request is measured and sent, so the duration spans the
			// whole rest of the chain.
			long startTime = System.currentTimeMillis(), endTime = 0L;
			
			// To capture the request byte size
			long size = 0L;
			Request request = chain.request();
			if (request != null && request.url() != null)
			{
				String url = request.url().toString();
				// The size is the URL length plus the body length, so headers are not counted.
				// contentLength() returns -1 when unknown, which counts as 0.
				size = url.length();
				
				if (request.body() != null)
					size += Math.max(request.body().contentLength(), 0);
			}
			bytesOut = size;
	
			// Add the x-apm-bt header.
			if ( CAMobileDevOps.sendAPMHeader()) {
				// This replaces the request with a copy carrying the header. bytesOut was measured
				// earlier and does not include it.
				request = request.newBuilder().header("x-apm-bt", AppDeviceData.getAPMHeaderAscii()).build();
			}
	
	
			// If this throws, the IOException propagates and nothing is recorded.
			Response response = chain.proceed(request);
				
			int respCode = 0;
	
			// Get the status code from network response
			if ( response != null )
				respCode = response.code();
			// To capture the response byte size from network response
	
			size = 0L;
	
			if (response != null && response.body() != null)
	                    size = response.body().contentLength();
			// Can be -1 when the length is unknown; Math.max turns it into 0 when recording.
			bytesIn = size;
	
			endTime = System.currentTimeMillis();
	
			String url = null;
	
			if (request != null && request.url() != null)
				url = request.url().toString();
	
			// Calls without a URL are returned without being recorded.
			if (url != null) {
	
				// Any exception here is ignored, so the call is still recorded with apmbah null or
				// partly built.
				try {
	
					// Check the header from network response.
					List<String> apmbahlist = response.headers("x-apm-ba-response-bt");
	
					List<String> cookieList = response.headers("Set-Cookie");
	
					// Header found in network response.
					if (apmbahlist.size() > 0) {
						apmbah = "";
	
						for (String str : apmbahlist) {
							if (!apmbah.isEmpty())
								apmbah += ",";
							// Multiple header values are joined with commas, e.g. ["a","b"]
							// becomes "a,b".
							apmbah += str;
						}
					}
					else
					if (cookieList.size() > 0) {
						for (String str : cookieList) {
							// As a fallback, the first matching Set-Cookie line is kept whole, not
							// just its value.
							if ( str.startsWith("x-apm-brtm-response-bt") ) {
								apmbah = str;
								break;
							}
						}
					}
						
				} catch (Exception e) {
				}
	
				// Record the network call performance.
				CAMobileDevOps.recordOkHttpPerformance(endTime - startTime, bytesOut, Math.max(bytesIn, 0), apmbah, url, respCode);
			}
	
			return response;
	}	
}
