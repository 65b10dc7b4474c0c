/*
 * Sends a member's name and birthday, encrypted as headers, to the find-id endpoint. Both values
 * come from the first entry of rows, which must therefore exist. This class keeps nothing from the
 * response, and a failure is only logged through logErrorIfDebug.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.HttpClientManager.ConnManagerType;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class FindIdTask extends ServerRequest {

	FindIdTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/joinmember/findIdRequest2.sp", "enc=Y");
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	@Override
	void prepare() {
	}

	@Override
	void addHeaders(HttpGet request) {
		ContentValues row = rows.get(0);

		// The name is URL-encoded as UTF-8 before encryption, and the birthday header is filled
		// from the M_BIRTH key.
		request.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(row.getAsString("M_NAME"), "UTF-8")));
		request.setHeader("M_BIRTHDAY", encryptField(row.getAsString("M_BIRTH")));
	}

	@Override
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);
		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			checkResponse(response);

			// resultCode is tested only after checkResponse has run. The finally block still shuts
			// down the client on this return.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK || resultCode != 0) {
				Logger.logErrorIfDebug("MPostNet", String.format("Find ID request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
				return;
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	void parseResult() {
	}

}
