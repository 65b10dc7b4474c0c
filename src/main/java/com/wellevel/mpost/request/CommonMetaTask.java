/*
 * Downloads common metadata changed since the stored update date and hands it to the caller
 * through params. executeRequest decrypts the body and parses it as a single JSON object into
 * commonData. parseResult then publishes commonData under the Common key, so the two calls must
 * run in that order.
 */
package com.wellevel.mpost.request;

import android.content.ContentValues;
import android.content.Context;

import com.wellevel.mpost.common.util.Logger;
import com.wellevel.mpost.control.network.HttpClientManager;
import com.wellevel.mpost.control.network.HttpClientManager.ConnManagerType;
import com.wellevel.mpost.config.PreferenceStore;

import java.net.HttpURLConnection;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

class CommonMetaTask extends ServerRequest {

	CommonMetaTask(Context context, RequestType requestType) {
		super(context, requestType);
	}

	@Override
	String getUrlPath() {
		return appendQuery("/MPost/commeta/commonMeta.sp", "enc=Y");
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
		String commonUpdateDate = PreferenceStore.getInstance(context).getCommonUpdateDate();
		// Both header values are encrypted: the update date comes from PreferenceStore, and the
		// vendor code is the fixed "000".
		request.setHeader("UPDATE_DATE", encryptField(commonUpdateDate));
		request.setHeader("VENDOR", encryptField("000"));
	}

	/**
	 * Stays null unless a 200 response is fully read, decrypted and parsed.
	 */
	ContentValues commonData;

	/**
	 * Lets the checked exceptions from reading and JSON parsing leave executeRequest without being
	 * declared.
	 */
	@SneakyThrows
	@Override
	void executeRequest() {
		DefaultHttpClient httpClient = HttpClientManager.getInstance(context).createClient(ConnManagerType.Single);

		try {
			HttpResponse response = NetUtil.executeGet(httpClient, this);
			checkResponse(response);

			// Only the HTTP status decides failure here. resultCode is logged but does not stop
			// parsing of a 200 response.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				Logger.logErrorIfDebug("MPostNet", String.format("Common data request fail statusCode=%d resultCode=%d", response.getStatusLine().getStatusCode(), resultCode));
				return;
			}

			String decryptedBody = decryptField(NetUtil.readStream(response.getEntity().getContent()));

			JSONObject json = new JSONObject(decryptedBody);
			commonData = NetUtil.toContentValues(json);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

	}

	/**
	 * Stores null under the Common key when executeRequest returned before parsing.
	 */
	@Override
	void parseResult() {
		// set result
		params.put(RequestType.Common.toString(), commonData);
	}

}
