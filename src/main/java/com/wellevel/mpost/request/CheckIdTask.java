/*
 * Asks the server to verify a member's name, birthday and auth code. On success, it stores the
 * decrypted member id in params under M_ID. addHeaders reads the first entry of rows, so rows must
 * hold at least one row before the request is built. On failure, setErrorMessage turns resultCode
 * into a localized message in resultMessage.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.R;
import com.wellevel.mpost.common.util.DataUtil;
import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.HttpClientManager.ConnManagerType;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class CheckIdTask extends ServerRequest {

	CheckIdTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/joinmember/findIdCheck2.sp", "enc=Y");
	}

	@Override
	boolean needsKeys() {
		return true;
	}

	/**
	 * Maps resultCode to a string resource: 1001 gives the timeout text, 1002 the confirm text,
	 * and any other code the server error text.
	 */
	private void setErrorMessage() {
		switch (resultCode) {
		case 1001:
			resultMessage = context.getResources().getString(R.string.network_timeout_error);
			break;
		case 1002:
			resultMessage = context.getResources().getString(R.string.network_confirm_error);
			break;

		default:
			resultMessage = context.getResources().getString(R.string.network_sever_error);
			break;
		}
	}

	@Override
	void prepare() {
	}

	@Override
	void addHeaders(HttpGet request) {
		ContentValues row = rows.get(0);
		// The name is URL-encoded as UTF-8 before encryption. The birthday header takes its value
		// from the M_BIRTH key, not M_BIRTHDAY.
		request.setHeader("M_NAME", encryptField(NetUtil.encodeUrl(row.getAsString("M_NAME"), "UTF-8")));
		request.setHeader("AUTH_CODE", encryptField(row.getAsString("AUTH_CODE")));
		request.setHeader("M_BIRTHDAY", encryptField(row.getAsString("M_BIRTH")));
	}

	@Override
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);

		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			// checkResponse runs before resultCode is tested below.
			checkResponse(response);

			// A non-200 status or nonzero resultCode sets the message and returns without writing
			// M_ID; the finally block still shuts down the client.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK || resultCode != 0) {
				Logger.logErrorIfDebug("MPostNet", String.format("Check ID request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
				setErrorMessage();
				return;
			}

			// save member id
			params.put("M_ID", decryptField(DataUtil.getHeaderValue(response, "RESULT_M_ID")));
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
