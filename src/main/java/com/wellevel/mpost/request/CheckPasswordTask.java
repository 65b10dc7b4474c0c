/*
 * Sends the member's name, id, auth code and birthday, each encrypted as a header, to the
 * password-renewal check endpoint. The first entry of rows supplies all four values, so rows must
 * be non-empty. Apart from a debug log on failure, this class stores nothing from the response.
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

class CheckPasswordTask extends ServerRequest {

	CheckPasswordTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/joinmember/renewPwdCheck2.sp", "enc=Y");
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

		// Only the name is URL-encoded as UTF-8 before encryption. The birthday header reads the
		// M_BIRTH key.
		request.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(row.getAsString("M_NAME"), "UTF-8")));
		request.setHeader("M_ID", encryptField(row.getAsString("M_ID")));
		request.setHeader("AUTH_CODE", encryptField(row.getAsString("AUTH_CODE")));
		request.setHeader("M_BIRTHDAY", encryptField(row.getAsString("M_BIRTH")));
	}

	@Override
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);

		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			checkResponse(response);

			// A non-200 status or nonzero resultCode only logs. The early return still runs the
			// finally block that shuts down the client.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK || resultCode != 0) {
				Logger.logErrorIfDebug("MPostNet", String.format("Check Password request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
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
