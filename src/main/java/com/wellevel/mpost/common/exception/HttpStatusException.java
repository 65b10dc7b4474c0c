/*
 * Checked exception holding an HTTP status code and response body; the message shows only the
 * code.
 */
package com.wellevel.mpost.common.exception;

public class HttpStatusException extends Exception {
	int statusCode;
	String body;
	
	public HttpStatusException(int statusCode, String body) {
		super("Http Status Error : " + statusCode);
		this.statusCode = statusCode;
		this.body = body;
	}
}
