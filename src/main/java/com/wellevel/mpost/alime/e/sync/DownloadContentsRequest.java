/*
 * Downloads messages on a worker thread. It sends device identifiers encrypted with the task's
 * one-time key, decrypts the reply with the same key and stores the resulting JSON array through
 * MessageStore. SyncTask calls prepare, execute and the empty finish once each. It then broadcasts
 * the stored row count with the sequence and server context set in prepare.
 */
package com.wellevel.mpost.alime.e.sync;

import android.content.Context;
import android.util.Log;

import com.wellevel.mpost.alime.badge.MessageStore;
import com.wellevel.mpost.alime.e.network.HttpClientHelper;
import com.wellevel.mpost.alime.storage.DeviceUtil;
import com.wellevel.mpost.prefs.RegisterPrefs;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadContentsRequest extends SyncTask {

	private String messageId;

	private String messageSeqValue;

	private String serverContextValue;

	DownloadContentsRequest(Context context, SyncType syncType,
			String messageId, String messageSeqValue, String serverContextValue) {
		super(context, syncType);
		this.messageId = messageId;
		this.messageSeqValue = messageSeqValue;
		this.serverContextValue = serverContextValue;
	}

	/**
	 * Returns 0 when the decrypted text is not a JSON array, because the JSONException is only
	 * printed.
	 */
	private int parseResponse(String resultBody) {
		int rowCount = 0;
		String decrypted = super.decrypt(resultBody);
		try {
			JSONArray object = new JSONArray(decrypted.toString());
			rowCount = MessageStore.insertMessages(context, object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowCount;
	}

	@Override
	void setRequestHeaders(HttpGet rq) {
		RegisterPrefs utilDb = RegisterPrefs.getInstance(context);
		rq.setHeader("mobileNo", super.encrypt(DeviceUtil.getPhoneNumber(context)));
		// An empty registration id is sent as is, and any other value is encrypted with the
		// temporary key. The BCP id below follows the same rule.
		rq.setHeader("mobileDeviceId",
				utilDb.getGcmRegistrationId()
						.equals("") ? utilDb
						.getGcmRegistrationId()
						: super.encrypt(utilDb
								.getGcmRegistrationId()));
		rq.setHeader("mobileDeviceBCPId",
				utilDb.getBcpRegistrationId()
						.equals("") ? utilDb
						.getBcpRegistrationId()
						: super.encrypt(utilDb
								.getBcpRegistrationId()));
		rq.setHeader(
				"appId",
				super.encrypt(RegisterPrefs.getInstance(super.context).getAppIdImp()));
	}

	@Override
	String getUrl() {
		return "/imp/bcp/sendMessage2.sp";
	}

	/**
	 * Returning true makes SyncTask run initKeys first, creating the tmpKey that encrypt and
	 * decrypt depend on.
	 */
	@Override
	boolean requiresKey() {
		return true;
	}

	@Override
	void prepare() {
		// Copying these into the base fields puts them in the RESULT_MESSAGESEQ and
		// RESULT_SERVERCONTEXT broadcast extras.
		super.setMessageSeq(messageSeqValue);
		super.setServerContext(serverContextValue);
	}

	@Override
	void execute() throws Exception {

		// Http Connection Pool 생성
		DefaultHttpClient client = HttpClientHelper.getInstance(context)
				.createClient(HttpClientHelper.ConnManagerType.Single);

		try {
			// HTTP 요청 실행
			HttpResponse res = HttpHelper.executeRequest(client, this);

			super.handleResponse(res);

			// Only the HTTP status gates parsing. A 200 response whose RESULT_CODE header is
			// non-zero still stores rows, while resultCode stays non-zero and finish is skipped.
			if (res.getStatusLine().getStatusCode() != 200) {

				Log.d("MPostNetDownloadContents",
						String.format(
								"Common data request fail statusCode=%d resultCode=%d",
								res.getStatusLine().getStatusCode(), resultCode));

				return;
			}
			int rowCount = parseResponse(HttpHelper.readStream(res.getEntity()
					.getContent()));

			// For example, three inserted rows give the result value "3".
			super.setResultValue(rowCount + "");
		} finally {
			// HTTP 요청 Resource 해제
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	void finish() {
	}
}
