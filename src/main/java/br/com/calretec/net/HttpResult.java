/*
 * Plain holder filled by setters: the status reads 0, and the body and ETag read null, until they
 * are set.
 */
package br.com.calretec.net;

/**
 * Status, body and ETag of one HttpClient2 request.
 */
public class HttpResult {

	private int statusCode;
	private byte[] body;
	private String eTag;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public byte[] getBody() {
		return body;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public String getETag() {
		return eTag;
	}

	public void setETag(String eTag) {
		this.eTag = eTag;
	}
}
