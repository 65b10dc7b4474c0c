/*
 * Checked exception that holds an HTTP status code, shown in its message, and a response body.
 */
package com.wellevel.mpost.alime.e.error;

public class HttpStatusException extends Exception {

	int statusCode;
	String body;
	
	public HttpStatusException(int statusCode, String body) {
		super("Http Status Error : " + statusCode);
		this.statusCode = statusCode;
		this.body = body;
	}

}
