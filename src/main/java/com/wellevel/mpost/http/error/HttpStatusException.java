/*
 * Checked exception carrying an HTTP status code and response body; its message names the code.
 */
package com.wellevel.mpost.http.error;

public class HttpStatusException extends Exception {

	int statusCode;
	String body;

	public HttpStatusException(int statusCode, String body) {
		super("Http Status Error : " + statusCode);
		this.statusCode = statusCode;
		this.body = body;
	}
}
