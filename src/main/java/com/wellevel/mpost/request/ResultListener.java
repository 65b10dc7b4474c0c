/*
 * Callback that receives a finished request's type, result code and request object.
 */
package com.wellevel.mpost.request;

public interface ResultListener {
	void onResult(ServerRequest.RequestType type, int resultCode, ServerRequest request);
}
